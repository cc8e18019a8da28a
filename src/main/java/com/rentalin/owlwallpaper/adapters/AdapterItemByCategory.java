/*
 * Shows a category's wallpapers in a grid, 50 at a time, and turns any null item into a native ad
 * row. The constructor copies the first page from the full lists it is given. A scroll listener
 * calls onLoadMore, which waits 1.5 seconds and then appends the next page from those same lists.
 * A thumbnail click stores the clicked item and runs TestInternet, which pings a host behind a
 * blocking dialog. On success it opens ActivitySlideImage with the full image and name arrays; on
 * failure it resets the global data flags and returns to MainActivity.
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
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategory;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.models.ItemWallpaperByCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterItemByCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only the page shown so far; a null entry is drawn as an ad row, as getItemViewType
     * decides.
     */
    private List<ItemWallpaperByCategory> items = new ArrayList<>();
    /**
     * This list and the next grow in step with items, one entry per shown item, while the click
     * path reads the Total lists instead.
     */
    private List<String> allListImageCatName = new ArrayList<>();
    private List<String> allListImage = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private GridLayoutManager mGridLayoutManager;
    /**
     * This field and the two below are written by the click handler just before TestInternet
     * starts, and onPostExecute reads them, so they always hold the latest click.
     */
    ItemWallpaperByCategory clickedItem;
    View clickedView;
    int clickedPosition;


    ProgressDialog pDialog;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemWallpaperByCategory obj, int position);
    }

    /**
     * The full parallel lists: index i of each must describe the same wallpaper, because pages are
     * copied from all three by the same index.
     */
    private List<ItemWallpaperByCategory> itemsTotal;
    private List<String> allListImageTotal;
    private List<String> allListImageCatNameTotal;

    private ActivityWallpaperByCategory activity;

    ProgressBar progressBarMore;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Copies min(CANT_MORE, size) entries from the full lists, so a 120-item total shows items 0
     * to 49 and a 30-item total shows all 30.
     */
    public AdapterItemByCategory(Context context, List<ItemWallpaperByCategory> items,
                                 ArrayList<String> al_urlfull,
                                 ArrayList<String> al_catname,
                                 ActivityWallpaperByCategory activityWallpaperByCategory,
                                 ProgressBar progressBar) {
        this.ctx = context;

        this.itemsTotal = items;
        this.allListImageTotal = al_urlfull;
        this.allListImageCatNameTotal = al_catname;
        this.activity = activityWallpaperByCategory;
        this.progressBarMore = progressBar;

        if (itemsTotal.size()>=CANT_MORE){
            for (int i=0; i<CANT_MORE; i++) {
                this.items.add(itemsTotal.get(i));

                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }
        }else{
            for (int i=0; i<itemsTotal.size(); i++) {
                this.items.add(itemsTotal.get(i));

                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }
        }


    }


    /**
     * Each holder builds one reusable request; a failed load starts a new one right away, and the
     * ad view is made visible only once an ad arrives.
     */
    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView nativeads;
        public AdRequest adRequestnative;
        public NativeAdsViewHolder(View v) {
            super(v);
            adRequestnative = new AdRequest.Builder().build();
            nativeads = (NativeExpressAdView) v.findViewById(R.id.nativeAd);
            nativeads.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
                @Override
                public void onAdFailedToLoad(int error) {
                    nativeads.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    nativeads.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Must be set before any scroll event, since the listener added in setRecyclerView reads this
     * manager on every scroll.
     */
    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.mGridLayoutManager = gridLayoutManager;
    }

    public void setRecyclerView(final RecyclerView view) {
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

                // Loads when the items not on screen are no more than the first visible index plus
                // the threshold of 1. With 50 items, 12 children and first visible 38, 38 <= 39
                // triggers a load. The flag is set in the same step; onLoadMore's work runs later,
                // so it stops repeat calls until the posted runnable resets it.
                if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    onLoadMore();
                    isMoreLoading = true;
                }
            }
        });
    }


    /**
     * Scratch values rewritten by the scroll listener on each scroll event.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        public ImageView image;
        public MaterialRippleLayout lyt_parent;

        public ViewHolderNormal(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }

    /**
     * Replaces only items; the two string lists are left as they were.
     */
    public void addAll(List<ItemWallpaperByCategory> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Appends lst and the first lst.size() entries of the two string lists, which must be at least
     * that long. Going from 50 items to 60 reports an insert at 50 with count 10.
     */
    public void addItemMore(List<ItemWallpaperByCategory> lst, ArrayList<String> al_urlfull, ArrayList<String> al_catname) {
        items.addAll(lst);
        for (int i=0; i<lst.size(); i++){
            this.allListImage.add(al_urlfull.get(i));
            this.allListImageCatName.add(al_catname.get(i));
        }
        notifyItemRangeInserted(items.size() - lst.size(), lst.size());
    }

    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    /**
     * Page size, used both by the constructor and by onLoadMore.
     */
    private final int CANT_MORE = 50;
    private boolean isMoreLoading = false;
    private int visibleThreshold = 1;

    /**
     * Only the first ad holder bound loads its ad here; after that, ads reload when detached.
     */
    private int adfirst =0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_grid_wallpaper, parent, false);
            vh = new ViewHolderNormal(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nativeads, parent, false);
            vh = new NativeAdsViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            // The position captured here is the bind-time one; the click handler passes it on and
            // stores it unchanged.
            final ItemWallpaperByCategory p = items.get(position);
            Picasso.with(ctx)
                .load("http://wallpapers.example//upload/thumbs/" + p.getItemImageurl())
                .placeholder(R.drawable.ic_thumbnail_)
                .into(((ViewHolderNormal) holder).image);

            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The listener is told first, then the click is recorded, and only after the
                    // connectivity check does any screen change.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, p, position);
                    }

                    clickedItem = p;
                    clickedView = view;
                    clickedPosition = position;

                    new TestInternet().execute();

                }
            });
        } else if (holder instanceof NativeAdsViewHolder && adfirst==0) {
            ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
            adfirst=1;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // A detached ad row requests a new ad with its stored request, so it shows a fresh ad when
        // it scrolls back.
        if (holder instanceof NativeAdsViewHolder) {
            ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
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
        return position;
    }

    /**
     * Showing is posted to the Handler of the calling thread's looper, while hiding takes effect
     * at once.
     */
    public void setProgressMore(final boolean isProgress) {
        if (isProgress) {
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


    /**
     * Shows the progress bar, waits 1500 ms on a Handler, then copies the next page and notifies
     * the grid.
     */
    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressMore(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
                int index = getItemCount();
                int end = index + CANT_MORE;

                // A full page keeps loading enabled; a short or empty tail keeps isMoreLoading
                // true, so scrolling no longer triggers loads. With 150 total and 100 shown, end
                // is 150, so a full page is added and the flag is cleared. On the next call end is
                // 200, nothing is copied and the flag stays true.
                if (end <= itemsTotal.size()) {
                    for (int i = index; i < end; i++) {
                        items.add(itemsTotal.get(i));

                        allListImage.add(allListImageTotal.get(i));
                        allListImageCatName.add(allListImageCatNameTotal.get(i));
                    }
                    setMoreLoading(false);
                } else {
                    for (int i = index; i < itemsTotal.size(); i++) {
                        items.add(itemsTotal.get(i));

                        allListImage.add(allListImageTotal.get(i));
                        allListImageCatName.add(allListImageCatNameTotal.get(i));
                    }
                    setMoreLoading(true);
                }
                // The count comes from how much the list grew, so it is 0 once the data is
                // exhausted.
                notifyItemRangeInserted(index, getItemCount() - index);
            }
        }, 1500);
    }

    //Test Internet
    private class TestInternet extends AsyncTask<Void, Void, Boolean> {

        /**
         * The dialog cannot be cancelled, which blocks further clicks until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage(ctx.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean myresult;
            try {
                // Runs a single ping and waits for it; exit value 0 means a reply came back, and
                // any exception counts as offline.
                Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
                int val = p.waitFor();
                p.destroy();
                myresult = (val == 0);
            } catch (Exception e) {
                e.printStackTrace();
                myresult = false;
            }

            return myresult;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            if (aBoolean) {

                //Put array into Activity Slide Image
                String[] allArrayImage = new String[allListImageTotal.size()];
                // Both arrays hold the full data set, not just the loaded pages. The loop is
                // bounded by the image list, so the name list must be at least as long.
                String[] allArrayImageCatName = new String[allListImageCatNameTotal.size()];
                for (int i=0; i<allListImageTotal.size(); i++) {
                    allArrayImage[i] = allListImageTotal.get(i);
                    allArrayImageCatName[i] = allListImageCatNameTotal.get(i);
                }

                Intent intent = new Intent(ctx, ActivitySlideImage.class);
                // The adapter position matches an index in the full arrays because pages are
                // copied from index 0 in order.
                intent.putExtra("POSITION_ID", clickedPosition);
                intent.putExtra("IMAGE_ARRAY", allArrayImage);
                intent.putExtra("IMAGE_CATNAME", allArrayImageCatName);
                clickedView.getContext().startActivity(intent);

            }else{
                // When offline, the global availability and data flags are all set to 0 before
                // MainActivity is started and this category activity is finished.
                Globalsvariables g = Globalsvariables.getInstance();
                g.setAvailible_internet(0);
                g.setData_recent(0);
                g.setData_categories(0);
                g.setData_favorites(0);

                Intent intent = new Intent(activity, MainActivity.class);
                clickedView.getContext().startActivity(intent);
                activity.finish();
            }
        }
    }

}
