/*
 * Shows a grid of wallpaper thumbnails in pages of ten, copied from full lists given to the
 * constructor, and turns any null entry in the shown list into a native ad cell. The scroll
 * listener added by setRecyclerView calls onLoadMore near the end of the grid. After 1.5 seconds,
 * onLoadMore appends the next page from the full lists and either re-arms paging or stops it
 * through isMoreLoading. Tapping a thumbnail records the view and position and runs a ping-based
 * connectivity check. On success it opens the slide screen with the full image and category
 * arrays; on failure it restarts the main activity and zeroes global flags.
 */
package com.rentalin.owlwallpaper.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivitySlideImage;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.utilities.Pojo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Shown prefix of itemsTotal; allListImage and allListImageCatName grow alongside it so equal
     * indexes describe the same wallpaper.
     */
    private List<Pojo> items = new ArrayList<>();
    private List<String> allListImageCatName = new ArrayList<>();
    private List<String> allListImage = new ArrayList<>();
    private Context ctx;
    /**
     * Only the first ad holder ever bound loads its ad in onBindViewHolder; after that, ads reload
     * only when detached.
     */
    private int adfirst = 0;
    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    /**
     * While true the scroll listener does nothing; it stays true for good once the last page has
     * been copied.
     */
    private boolean isMoreLoading = false;
    private int visibleItemCount, totalItemCount, firstVisibleItem, visibleThreshold = 1;
    /**
     * References to the caller's full lists, kept rather than copied, from which every page is
     * taken.
     */
    private List<Pojo> itemsTotal;
    private List<String> allListImageTotal, allListImageCatNameTotal;
    /**
     * Page size used by the constructor and by each onLoadMore step.
     */
    private final int CANT_MORE = 10;
    private MainActivity activity;

    ProgressBar progressBarMore;

    /**
     * Written by each click and read when the connectivity check finishes; a second click before
     * then overwrites them.
     */
    View clickedView;
    int clickedPosition;
    ProgressDialog pDialog;


    public interface OnItemClickListener {
        void onItemClick(View view, Pojo obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setGridLayoutManager(GridLayoutManager GridLayoutManager) {
        this.mGridLayoutManager = GridLayoutManager;
    }

    public void setRecyclerView(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                // mGridLayoutManager must have been set with setGridLayoutManager before the first
                // scroll event reaches this line.
                totalItemCount = mGridLayoutManager.getItemCount();
                firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
                // Example: 10 items, 6 children on screen, first visible 3 gives 10-6=4 <= 3+1, so
                // a load starts. The flag is set after onLoadMore returns, which only posts
                // delayed work, so later scroll events cannot start a second load during the
                // delay.
                if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    onLoadMore();
                    isMoreLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null Pojo marks an ad slot; any other entry is a wallpaper.
        return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }

    /**
     * Replaces only the shown items; the parallel image lists and the full lists are left as they
     * are.
     */
    public void addAll(List<Pojo> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Reads the first lst.size() entries of both string lists, so each must be at least that long.
     */
    public void addItemMore(List<Pojo> lst, ArrayList<String> allListImage, ArrayList<String> allListImageCatName) {
        this.items.addAll(lst);
        for (int i = 0; i < lst.size(); i++) {
            this.allListImage.add(allListImage.get(i));
            this.allListImageCatName.add(allListImageCatName.get(i));
        }
        // Example: 10 items before and 5 added gives an inserted range starting at 10 with count
        // 5.
        notifyItemRangeInserted(items.size() - lst.size(), lst.size());
    }

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        public ImageView image;
        public MaterialRippleLayout lyt_parent;

        public ViewHolderNormal(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Copies the first min(CANT_MORE, size) entries of each full list as the first page; both
     * string lists must have at least as many entries as items.
     */
    public AdapterFavorite(Context ctx, List<Pojo> items, ArrayList<String> allListImage, ArrayList<String> allListImageCatName, MainActivity activity, ProgressBar progressBarMore) {
        this.ctx = ctx;
        this.itemsTotal = items;
        this.allListImageTotal = allListImage;
        this.allListImageCatNameTotal = allListImageCatName;
        this.activity = activity;
        //add first page posts in list
        this.progressBarMore = progressBarMore;
        // Example: 23 items copies indexes 0 to 9; 4 items copies all 4.
        if (itemsTotal.size() >= CANT_MORE) {
            for (int i = 0; i < CANT_MORE; i++) {
                this.items.add(itemsTotal.get(i));
                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }
        } else {
            for (int i = 0; i < itemsTotal.size(); i++) {
                this.items.add(itemsTotal.get(i));
                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_grid_wallpaper, parent, false);
            vh = new ViewHolderNormal(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nativeads, parent, false);
            vh = new NativeAdsViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            // Both the item and the bound position are captured by the click listener below.
            final Pojo p = items.get(position);

            Picasso.with(ctx)
                    .load("http://images.example//upload/thumbs/" + p.getImageurl())
                    .placeholder(R.drawable.ic_thumbnail_)
                    .into(((ViewHolderNormal) holder).image);

            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, p, position);
                    }
                    clickedView = view;
                    clickedPosition = position;
                    // The external listener runs first, then the check, whose dialog blocks input
                    // until it ends.
                    new TestInternet().execute();
                }
            });

        } else if (holder instanceof NativeAdsViewHolder) {
            // adfirst is shared across all holders, so ad cells bound after the first one wait for
            // a detach to load.
            if (adfirst == 0) {
                ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
                adfirst = 1;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Requesting again on detach gives the ad fresh content the next time its cell is bound.
        if (holder instanceof NativeAdsViewHolder) {
            final NativeAdsViewHolder vh = (NativeAdsViewHolder) holder;
            vh.nativeads.loadAd(vh.adRequestnative);

        }
    }

    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so the same wallpaper gets a new id if it moves.
        return position;
    }

    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        /**
         * One request is built per holder and reused for every load of that holder's ad.
         */
        public AdRequest adRequestnative = new AdRequest.Builder().build();
        public NativeExpressAdView nativeads;

        public NativeAdsViewHolder(View v) {
            super(v);
            nativeads = (NativeExpressAdView) v.findViewById(R.id.nativeAd);
            nativeads.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    nativeads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Each failure immediately starts another request, so a failing ad keeps
                    // retrying.
                    nativeads.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

        }
    }

    public void setProgressMore(final boolean isProgress) {
        if (isProgress) {
            // Showing is posted to the current thread's looper, while hiding happens at once.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    progressBarMore.setVisibility(View.VISIBLE);
                }
            });

        } else {
            progressBarMore.setVisibility(View.GONE);
        }
    }

    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressMore(true);
        // The page is appended only after 1500 ms; the progress bar is hidden first inside the
        // delayed task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
                // Example with 23 in total: start 10, end 20 <= 23 copies 10 to 19 and re-arms
                // paging; next time start 20, end 30 > 23 copies 20 to 22 and keeps isMoreLoading
                // true so no further loads run.
                int start = getItemCount();
                int end = start + CANT_MORE;
                if (end <= itemsTotal.size()) {
                    for (int i = start; i < end; i++) {
                        items.add(itemsTotal.get(i));
                        allListImage.add(allListImageTotal.get(i));
                        allListImageCatName.add(allListImageCatNameTotal.get(i));
                    }

                    setMoreLoading(false);
                } else {
                    for (int i = start; i < itemsTotal.size(); i++) {
                        items.add(itemsTotal.get(i));
                        allListImage.add(allListImageTotal.get(i));
                        allListImageCatName.add(allListImageCatNameTotal.get(i));
                    }

                    setMoreLoading(true);
                }
                // The count can be zero when the full list was already used up.
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 1500);
    }

    /**
     * Shows a non-cancellable dialog on the UI thread, pings from a background thread, then routes
     * the click on the UI thread by the result.
     */
    private class TestInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage(ctx.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b = false;
            try {
                // An exit status of 0 means a reply arrived; any exception leaves the result
                // false.
                Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
                int returnVal = p.waitFor();
                // The process is destroyed only after waitFor has returned its status.
                p.destroy();
                b = (returnVal == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // The slide screen gets the full lists, not just the loaded page. clickedPosition stays
            // valid against them because the shown items are a prefix of the full list.
            String[] allArrayImage = new String[allListImageTotal.size()];
            String[] allArrayImageCatName = new String[allListImageCatNameTotal.size()];
            // Uses the image list's size for both arrays, so the category list must be at least as
            // long.
            for (int i = 0; i < allListImageTotal.size(); i++) {
                allArrayImage[i] = allListImageTotal.get(i);
                allArrayImageCatName[i] = allListImageCatNameTotal.get(i);
            }
            if (aBoolean) {

                Intent intent = new Intent(ctx, ActivitySlideImage.class);
                // The position indexes the full arrays, which start with the same entries as the
                // shown page.
                intent.putExtra("POSITION_ID", clickedPosition);
                intent.putExtra("IMAGE_ARRAY", allArrayImage);
                intent.putExtra("IMAGE_CATNAME", allArrayImageCatName);
                // Starts from the clicked view's context rather than ctx.
                clickedView.getContext().startActivity(intent);

            } else {

                // Relaunches the current activity's own class and finishes this instance before
                // the global flags are reset to 0.
                Intent intent = new Intent();
                intent.setClass(activity, activity.getClass());
                activity.startActivity(intent);
                activity.finish();
                Globalsvariables g = Globalsvariables.getInstance();
                g.setAvailible_internet(0);
                g.setData_recent(0);
                g.setData_categories(0);
                g.setData_ads(0);
                g.setData_favorites(0);
            }
        }
    }
}
