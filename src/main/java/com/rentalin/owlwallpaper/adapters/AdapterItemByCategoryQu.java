/*
 * Shows a category's wallpapers in a grid, revealing them in pages of 25 taken from full lists
 * passed in, and renders any null entry as a native ad cell. Three parallel lists (items, image
 * names, category names) grow together by index from their full counterparts, so index i in each
 * refers to the same wallpaper. A scroll listener added by setRecyclerView calls onLoadMore near
 * the end of the grid, and the isMoreLoading flag blocks repeat calls until a page is appended. A
 * tap stores the clicked item, view and position, then a background reachability check either
 * opens the slide viewer with every image name or resets global data flags and returns to the main
 * activity. setGridLayoutManager must be called before any scrolling, because the listener reads
 * that manager.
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
import com.rentalin.owlwallpaper.activities.ActivitySlideImageQu;
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategoryQu;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.models.ItemWallpaperByCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterItemByCategoryQu extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The loaded page, kept index-aligned with allListImage and allListImageCatName; the three
     * Total lists are the full source, held by reference and read by index in the constructor,
     * onLoadMore and onPostExecute.
     */
    private List<ItemWallpaperByCategory> items= new ArrayList<>();
    private List<ItemWallpaperByCategory> itemsTotal;
    private List<String> allListImage = new ArrayList<>();
    private List<String> allListImageTotal;
    private List<String> allListImageCatName = new ArrayList<>();
    private List<String> allListImageCatNameTotal;
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    ProgressDialog pDialog;
    private ActivityWallpaperByCategoryQu activity;
    ProgressBar progressBarMore;
    //infinito
    private GridLayoutManager mGridLayoutManager;
    /**
     * Overwritten on every scroll event by the listener and used only there.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Stays 0 until the first ad cell is bound, so onBindViewHolder starts a request for that
     * first ad cell alone; later ad cells load when their views detach.
     */
    private int adfirst=0;


    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    /**
     * Page size used by the constructor and by onLoadMore.
     */
    private final int CANT_MORE = 25;

     /**
      * True while a page is pending, and left true once the full lists are used up, so the
      * listener stops calling onLoadMore.
      */
     private boolean isMoreLoading = false;
     private int visibleThreshold=1;

    // The minimum amount of items to have below your current scroll position before loading more.

    public interface OnItemClickListener {
        void onItemClick(View view, ItemWallpaperByCategory obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Copies the first min(25, size) entries: 60 items give 25, 10 give all 10. The two string
     * lists must be at least as long as itemsTotal, or get(i) throws.
     */
    public AdapterItemByCategoryQu(Context context, List<ItemWallpaperByCategory> itemsTotal, ArrayList<String> allListImage,
                                   ArrayList<String> allListImageCatName, ActivityWallpaperByCategoryQu activityWallpaper, ProgressBar progressbar) {
        ctx=context;
        this.itemsTotal = itemsTotal;
        this.allListImageTotal = allListImage;
        this.allListImageCatNameTotal= allListImageCatName;
        this.activity=activityWallpaper;
        this.progressBarMore=progressbar;

        if(this.itemsTotal.size()>=CANT_MORE) {
            for (int i = 0; i < CANT_MORE; i++) {
                this.items.add(this.itemsTotal.get(i));
                this.allListImage.add(this.allListImageTotal.get(i));
                this.allListImageCatName.add(this.allListImageCatNameTotal.get(i));
            }
        }
        else{
            for (int i = 0; i < this.itemsTotal.size(); i++) {
                this.items.add(this.itemsTotal.get(i));
                this.allListImage.add(this.allListImageTotal.get(i));
                this.allListImageCatName.add(this.allListImageCatNameTotal.get(i));
            }
        }
    }

    //Nuevo metodo para qu sea infinito
    public void setGridLayoutManager(GridLayoutManager gridLayoutManager){
        this.mGridLayoutManager=gridLayoutManager;

    }

    public void setRecyclerView(final RecyclerView mView){
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
                // Example: 25 items, 6 visible, first visible 18 gives 25 - 6 = 19 <= 18 + 1, so a
                // load starts. The flag is set right after onLoadMore returns, which is before its
                // delayed work runs, so the next scroll events do not start a second load.
                if (!isMoreLoading && (totalItemCount-visibleItemCount) <= (firstVisibleItem+visibleThreshold)) {
                    onLoadMore();
                    isMoreLoading = true;
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks an ad slot, so callers insert null to place an ad.
        return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }

    /**
     * Replaces only the items list; the two image-name lists are left as they were.
     */
    public void addAll(List<ItemWallpaperByCategory> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }

    /**
     * Appends the first lst.size() entries of each given string list, so both must be at least
     * that long. The insert is reported starting at the old size.
     */
    public void addItemMore(List<ItemWallpaperByCategory> lst, ArrayList<String> allListImage,
                            ArrayList<String> allListImageCatName) {
        items.addAll(lst);
        for(int i=0;i<lst.size();i++){
            this.allListImage.add(allListImage.get(i));
            this.allListImageCatName.add(allListImageCatName.get(i));
        }
        notifyItemRangeInserted(items.size() - lst.size(), lst.size());
    }

    static class NativeAdsViewHolder extends RecyclerView.ViewHolder{
        public NativeExpressAdView nativeads;
        /**
         * Built once per holder and reused for every reload of this ad view.
         */
        public AdRequest adRequestnative = new AdRequest.Builder().build();

        public NativeAdsViewHolder(View v) {
            super(v);
            nativeads = (NativeExpressAdView) v.findViewById(R.id.nativeAd);
            nativeads.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() { }
                @Override
                public void onAdLoaded() {
                    // The ad view is made visible only after an ad arrives.
                    nativeads.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load immediately issues a fresh request.
                    nativeads.loadAd(new AdRequest.Builder().build());
                }
                @Override
                public void onAdLeftApplication() { }
                @Override
                public void onAdClosed() { }
            });

        }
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


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_ITEM ?
                new ViewHolderNormal(LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_grid_wallpaper, parent, false)):
                new NativeAdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nativeads,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            // The thumbnail address is the item's image name appended to a fixed base path, with a
            // placeholder shown until it loads.
            final ItemWallpaperByCategory p = items.get(position);
            Picasso.with(ctx)
                    .load("http://wallpapers.example//upload/thumbs/"+p.getItemImageurl())
                    .placeholder(R.drawable.ic_thumbnail_)
                    .into(((ViewHolderNormal) holder).image);

            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, p, position);
                    }
                    // Stored on the adapter because TestInternet reads them later in
                    // onPostExecute; a second tap before that overwrites them.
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

    int clickedPosition;
    View clickedView;
    ItemWallpaperByCategory clickedItem;

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Each ad view that scrolls off screen is asked to load again with its holder's request.
        if(holder instanceof NativeAdsViewHolder){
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
     * Showing is posted to the current thread's handler while hiding takes effect at once.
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

    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressMore(true);

        // Runs after 1500 ms, starting from the current count. Example with 60 total: count 25
        // gives end 50 <= 60, so 25..49 are added and loading is re-enabled; next, start 50 gives
        // end 75 > 60, so 50..59 are added and the flag stays true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
                int start = getItemCount();
                int end = start + CANT_MORE;
                if(end<=itemsTotal.size()){
                        for (int i = start; i <end; i++) {
                            items.add(itemsTotal.get(i));
                            allListImage.add(allListImageTotal.get(i));
                            allListImageCatName.add(allListImageCatNameTotal.get(i));
                        }
                        setMoreLoading(false);
                }
                else{
                    for (int i = start; i <itemsTotal.size(); i++) {
                        items.add(itemsTotal.get(i));
                        allListImage.add(allListImageTotal.get(i));
                        allListImageCatName.add(allListImageCatNameTotal.get(i));
                    }
                    setMoreLoading(true);
                }
                // Skips notifying when nothing was added, as when the count already equals the
                // full size.
                if (items.size() > start) {
                    notifyItemRangeInserted(start, items.size() - start);
                }
            }
        }, 1500);
    }
    /**
     * Checks network reachability off the main thread, then opens the viewer or falls back to the
     * main screen.
     */
    private class TestInternet extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot act until the check finishes.
            pDialog = new ProgressDialog(ctx);
            pDialog.setMessage(ctx.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean available = false;
            try {
                // Runs one ping and treats exit code 0 as reachable; any exception leaves the
                // result false.
                Process p = Runtime.getRuntime().exec("ping -c 1 www.google.es");
                int val = p.waitFor();
                p.destroy();
                available = (val == 0);
            } catch (Exception e) { e.printStackTrace(); }

            return available;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {


            super.onPostExecute(aBoolean);
            if (pDialog !=null)
                if(pDialog.isShowing())
                    pDialog.dismiss();

            if (aBoolean) {
                // Copies the full lists, not just the loaded page, so the viewer can page through
                // every image. clickedPosition indexes the same entry there as long as the loaded
                // items are a prefix of the full list, as the constructor and onLoadMore keep
                // them.
                String allArrayImage[]=new String[allListImageTotal.size()];
                String allArrayImageCatName[]=new String[allListImageCatNameTotal.size()];
                for(int i=0;i<allListImageTotal.size();i++){
                    allArrayImage[i]=allListImageTotal.get(i);
                    allArrayImageCatName[i]=allListImageCatNameTotal.get(i);
                }

                Intent intent = new Intent(ctx, ActivitySlideImageQu.class);
                intent.putExtra("POSITION_ID", clickedPosition);
                intent.putExtra("IMAGE_ARRAY", allArrayImage);
                intent.putExtra("IMAGE_CATNAME", allArrayImageCatName);
                clickedView.getContext().startActivity(intent);
            } else {
                // Without a connection, the global recent, category, favorites and internet flags
                // are set to 0 before going back to MainActivity and finishing the category
                // activity.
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
