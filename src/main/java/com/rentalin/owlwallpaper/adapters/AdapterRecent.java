/*
 * Shows wallpaper thumbnails and native ad rows in a grid, revealing a full list in pages of fifty
 * as the user scrolls. The constructor copies the first page from the full lists, and a scroll
 * listener calls onLoadMore, which appends the next page after a delay and sets the loading flag.
 * Tapping a thumbnail stores the tapped item, view and position, then runs a ping check. That
 * check either opens the slide viewer with the full image and category arrays, or resets the
 * global data flags and restarts the main activity.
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
import com.rentalin.owlwallpaper.models.ItemRecent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterRecent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by the thumbnail click handler and read later by TestInternet.onPostExecute, so they
     * always describe the most recent tap.
     */
    View clickedView;
    int clickedPosition;
    ItemRecent clickedItem;
    /**
     * Created fresh in each TestInternet.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog pDialog;
    ProgressBar progressBarMore;

    private OnItemClickListener mOnItemClickListener;
    private GridLayoutManager mGridLayoutManager;

    int visibleItemCount;
    int totalItemCount;
    /**
     * The page currently shown. Entries in allListImage and allListImageCatName share the same
     * index as their item, so every append must add to all three lists together.
     */
    private List<ItemRecent> items = new ArrayList<>();
    /**
     * The full source lists passed to the constructor. Pages are copied from them by index, so
     * they are expected to be at least as long as itemsTotal.
     */
    private List<ItemRecent> itemsTotal;

    private List<String> allListImage = new ArrayList<>();
    private List<String> allListImageCatName = new ArrayList<>();
    private List<String> allListImageTotal;
    private List<String> allListImageCatNameTotal;


    private Context ctx;

    private MainActivity activity;

    /**
     * Only the first ad bound while this is 0 gets loadAd in onBindViewHolder; the flag then stays
     * 1 for the adapter's lifetime.
     */
    private int adfirst = 0;

    /**
     * VIEW_ITEM marks a wallpaper thumbnail row and VIEW_AD marks a native ad row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    /**
     * Page size used both for the first copy in the constructor and for each onLoadMore step.
     */
    private final int CANT_MORE = 50;
    int firstVisibleItem;


    private boolean isMoreLoading = false;
    /**
     * Loading starts once the first visible position plus this value reaches the count of items
     * not on screen.
     */
    private int visibleThreshold = 1;


    public interface OnItemClickListener {
        void onItemClick(View view, ItemRecent obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }


    public void setGridLayoutManager(GridLayoutManager GridLayoutManager) {
        this.mGridLayoutManager = GridLayoutManager;
    }

    /**
     * Must be called after setGridLayoutManager, because the listener reads mGridLayoutManager on
     * every scroll.
     */
    public void setRecyclerView(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
                // Example: 50 items, 12 children visible and first visible position 37 gives 38 <=
                // 38, so loading starts. The flag is set after onLoadMore returns, and the delayed
                // runnable only changes it later.
                if (!isMoreLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    onLoadMore();
                    isMoreLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in items is drawn as an ad row, and any other entry is drawn as a
        // thumbnail.
        return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }

    public AdapterRecent(Context ctx, List<ItemRecent> items, ArrayList<String> allListImage, ArrayList<String> allListImageCatName, MainActivity mAct, ProgressBar progbr) {
        this.ctx = ctx;
        this.itemsTotal = items;
        this.allListImageTotal = allListImage;
        this.allListImageCatNameTotal = allListImageCatName;
        this.activity = mAct;
        this.progressBarMore = progbr;

        // Copies min(50, size) entries. A list of 30 copies all 30, while a list of 120 copies
        // indexes 0 to 49.
        if (itemsTotal.size()>=CANT_MORE){

            for (int i = 0; i < CANT_MORE; i++) {
                this.items.add(itemsTotal.get(i));
                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }

        }else {

            for (int i = 0; i < itemsTotal.size(); i++) {
                this.items.add(itemsTotal.get(i));
                this.allListImage.add(allListImageTotal.get(i));
                this.allListImageCatName.add(allListImageCatNameTotal.get(i));
            }

        }


    }

    /**
     * Replaces only items. The two image lists keep their old contents, so their indexes can drift
     * from items after this call.
     */
    public void addAll(List<ItemRecent> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Appends all of lst and the first lst.size() entries of each string list. It then reports an
     * insertion that starts at the old item count.
     */
    public void addItemMore(List<ItemRecent> lst,ArrayList<String> allListImage,ArrayList<String> allListImageCatName) {
        items.addAll(lst);
        for (int i = 0; i < lst.size(); i++) {
            this.allListImage.add(allListImage.get(i));
            this.allListImageCatName.add(allListImageCatName.get(i));
        }

        notifyItemRangeInserted(items.size() - lst.size(), lst.size());
    }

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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            // The listener captures both p and position, so a tap reports the values that were
            // bound, not the holder's current adapter position.
            final ItemRecent p = items.get(position);

            Picasso.with(ctx)
                    .load("http://wallpapers.example//upload/thumbs/" + p.getImageurl())
                    .placeholder(R.drawable.ic_thumbnail_)
                    .into(((ViewHolderNormal) holder).image);


            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, p, position);
                    }

                    // Stored before the task starts because TestInternet reads these fields in
                    // onPostExecute.
                    clickedItem=p;
                    clickedView=view;
                    clickedPosition=position;

                    new TestInternet().execute();

                }
            });

        } else if (holder instanceof NativeAdsViewHolder) {

            if(adfirst==0){
                ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
                adfirst=1;
            }

        }


    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Every ad row that leaves the window requests a new ad with its holder's request.
        if (holder instanceof NativeAdsViewHolder) {
            ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
        }

    }

    /**
     * Sets whether a load more is in progress; while true, scrolling does not trigger another load.
     */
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
     * Showing is posted to a Handler on the calling thread's looper, while hiding takes effect
     * immediately.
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
     * After 1500 ms this appends the next page from the full lists. Example with 120 total and 50
     * shown: 50 to 99 are added and loading is re-enabled. The next call adds 100 to 119 and
     * leaves the flag true, so scrolling triggers no further loads.
     */
    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressMore(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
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
                // The range covers only the items this call appended, whether a full page or the
                // remaining tail.
                notifyItemRangeInserted(start, getItemCount() - start);
            }
        }, 1500);
    }


    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        public MaterialRippleLayout lyt_parent;
        public ImageView image;


        public ViewHolderNormal(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);


        }
    }

    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView nativeads;
        /**
         * Built once per holder and reused for each load in onBindViewHolder and
         * onViewDetachedFromWindow.
         */
        public AdRequest adRequestnative = new AdRequest.Builder().build();

        public NativeAdsViewHolder(View v) {
            super(v);
            nativeads = (NativeExpressAdView) v.findViewById(R.id.nativeAd);
            nativeads.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load immediately retries with a new request, and this repeats each
                    // time loading fails.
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
                    // The ad view is made visible only once an ad has loaded.
                    nativeads.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    private class TestInternet extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks interaction until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage(ctx.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        // Checks connectivity by pinging a public host once
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean b = false;
            Runtime runtime = Runtime.getRuntime();
            try {
                Process ping = runtime.exec("ping -c 1 www.google.es");
                // Blocks the background thread until ping exits. A zero exit status counts as
                // connected, and any exception leaves the result false.
                int exitValue = ping.waitFor();
                ping.destroy();

                if (exitValue == 0) {
                    b = true;

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if(pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }


            if (aBoolean) {


                // Copies the full lists, not the shown page, so the slide viewer can page through
                // every wallpaper starting at the tapped position.
                String[] allArrayImage = new String[allListImageTotal.size()];
                String[] allArrayImageCatName = new String[allListImageCatNameTotal.size()];
                for (int i = 0; i < allListImageTotal.size(); i++) {
                    allArrayImage[i] = allListImageTotal.get(i);
                    allArrayImageCatName[i] = allListImageCatNameTotal.get(i);
                }
                Intent intent = new Intent(ctx, ActivitySlideImage.class);
                intent.putExtra("POSITION_ID", clickedPosition);
                intent.putExtra("IMAGE_ARRAY", allArrayImage);
                intent.putExtra("IMAGE_CATNAME", allArrayImageCatName);
                // Started from the tapped view's context rather than ctx.
                clickedView.getContext().startActivity(intent);



            } else {


                // With no connection, clears the global availability and data flags, then
                // relaunches the current activity's class and finishes this instance so it can
                // load again from scratch.
                Intent intent = new Intent();
                intent.setClass(activity, activity.getClass());

                Globalsvariables g = Globalsvariables.getInstance();
                g.setAvailible_internet(0);
                g.setData_recent(0);
                g.setData_categories(0);
                g.setData_favorites(0);
                g.setData_ads(0);


                activity.startActivity(intent);
                activity.finish();





            }


        }

    }


}
