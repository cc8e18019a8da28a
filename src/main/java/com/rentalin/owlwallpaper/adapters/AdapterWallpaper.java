/*
 * Shows a list of categories in a RecyclerView and grows it in pages of 25 taken from the full
 * list given to the constructor. A null entry in the list is drawn as a native ad row instead of a
 * category row. Scrolling near the end calls onLoadMore, which appends the next page after a 1.5
 * second delay and uses isMoreLoading to block overlapping loads. Tapping a category runs a
 * one-ping connectivity check in the background. On success it writes the selection into
 * JsonConfig statics and opens the category screen; on failure it zeroes the global flags and
 * restarts the host activity.
 */
package com.rentalin.owlwallpaper.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rentalin.owlwallpaper.Config;
import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategory;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * itemsTotal holds the caller's list itself, not a copy, and is the source for paging. items
     * is the visible prefix that getItemCount, getItemViewType and binding read.
     */
    private List<ItemCategory> itemsTotal = new ArrayList<>();
    private List<ItemCategory> items = new ArrayList<>();
    /**
     * selectedCategory and selectedView are set by the click handler and read later in
     * TestInternet.onPostExecute, so they must be assigned before the task starts.
     */
    ItemCategory selectedCategory;
    View selectedView;
    ProgressDialog progressDialog;
    private OnItemClickListener mOnItemClickListener;
    private Context ctx;
    private MainActivity activity;
    /**
     * Stays 0 until the first ad row is bound, so only that first bind loads an ad from
     * onBindViewHolder.
     */
    private int adfirst = 0;

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        public TextView name, subname,cant;
        public ImageView image;
        public LinearLayout lyt_parent;

        public ViewHolderNormal(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            subname = (TextView) v.findViewById(R.id.subname);
            cant = (TextView) v.findViewById(R.id.subnamenum);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (LinearLayout) v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * Each holder builds one AdRequest and reuses it. The listener makes the ad visible once it
     * loads, and on every failed load it immediately requests again with a new request.
     */
    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView nativeads;
        public AdRequest adRequestnative = new AdRequest.Builder().build();

        public NativeAdsViewHolder(View view) {
            super(view);
            nativeads = (NativeExpressAdView) view.findViewById(R.id.nativeAd);
            nativeads.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    nativeads.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Retry with a fresh request
                    AdRequest adRequest = new AdRequest.Builder().build();
                    nativeads.loadAd(adRequest);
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

    /**
     * Field initializers run before this body, so CANT_MORE is already 25 here. With 60
     * categories, positions 0 to 24 are shown first; with 10 categories, all 10 are shown.
     */
    public AdapterWallpaper(Context ctx, List<ItemCategory> items, MainActivity act, ProgressBar pr) {
        itemsTotal = items;
        this.ctx = ctx;
        this.activity = act;
        this.progressBarMore = pr;
        if (itemsTotal.size() >= CANT_MORE) {
            for (int i = 0; i < CANT_MORE; i++) this.items.add(itemsTotal.get(i));
        } else {
            for (int i = 0; i < itemsTotal.size(); i++) {
                this.items.add(itemsTotal.get(i));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    private final int CANT_MORE = 25;


    private LinearLayoutManager mLinearLayoutManager;
    ProgressBar progressBarMore;

    /**
     * Set to true while a load is pending. It also stays true once the last page has been added,
     * so scrolling triggers no further loads.
     */
    private boolean isMoreLoading = false;
    private int visibleThreshold = 3;
    int firstVisibleItem, visibleItemCount, totalItemCount;


    /**
     * Must be called before the first scroll, because onScrolled reads mLinearLayoutManager
     * without a null check.
     */
    public void setLinearLayoutManager(LinearLayoutManager mLinearLayoutManager) {
        this.mLinearLayoutManager = mLinearLayoutManager;
    }

    public void setRecyclerView(RecyclerView mRecyclerView) {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                if (!isMoreLoading) {
                    // Loads when at most visibleThreshold rows remain past the visible window. For
                    // example, with total 25, visible 8 and first 15: 25 - 8 = 17 and 17 <= 18, so
                    // a load starts.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        onLoadMore();
                        // Setting the flag right after onLoadMore is enough because onLoadMore
                        // only posts delayed work, and that work runs later and resets the flag.
                        isMoreLoading = true;
                    }
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null item means an ad slot, so the list's own contents decide where ads appear.
        return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }

    /**
     * Replaces only the visible list and leaves itemsTotal alone, so a later onLoadMore continues
     * from the index equal to the new size.
     */
    public void addAll(List<ItemCategory> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        RecyclerView.ViewHolder vh;
        if (i == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lsv_item_category, parent, false);
            vh = new ViewHolderNormal(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_nativeads_cat, parent, false);
            vh = new NativeAdsViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            final ItemCategory c = items.get(position);
            ((ViewHolderNormal) holder).name.setText(c.getCategoryName());
            ((ViewHolderNormal) holder).subname.setText(ctx.getResources().getString(R.string.categories_enter));
            ((ViewHolderNormal) holder).cant.setText(c.getCategorySubs()+ " pics");
            Picasso.with(ctx)
                    .load("http://media.example//upload/category/" + c.getCategoryImage())
                    .placeholder(R.drawable.ic_thumbnail_)
                    .into(((ViewHolderNormal) holder).image);

            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The external listener is optional, but the connectivity check below runs on
                    // every tap whether or not a listener is set.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, c, position);
                    }

                    selectedCategory = c;
                    selectedView = view;
                    // A new task runs on each tap, and its non-cancelable dialog blocks repeat
                    // taps while the check is in progress.
                    new TestInternet().execute();
                }
            });
        } else if (holder instanceof NativeAdsViewHolder) {
            // Ad rows bound after the first one get no load here; they are loaded when they are
            // detached from the window.
            if (adfirst == 0) {
                ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder)holder).adRequestnative);
                adfirst = 1;
            }
        }

    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Reloads the ad with the holder's stored request each time its row scrolls off screen.
        if(holder instanceof NativeAdsViewHolder){
            ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder)holder).adRequestnative);
        }
    }

    public ItemCategory getItem(int position) {
        return items.get(position);
    }

    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Showing is posted to the handler so it runs after the current scroll callback, while hiding
     * happens at once.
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
     * After 1500 ms, appends the next CANT_MORE items. With 25 shown and 60 in total, end is 50,
     * so items 25 to 49 are added and loading is re-enabled. On the next call start is 50 and end
     * is 75, which is past 60, so items 50 to 59 are added and the flag stays true.
     */
    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore");
        setProgressMore(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
                //add items one by one
                int start = getItemCount();
                int end = start + CANT_MORE;


                if (end <= itemsTotal.size()) {
                    for (int i = start; i < end; i++)
                        items.add(itemsTotal.get(i));
                    setMoreLoading(false);
                } else {

                    for (int i = start; i < itemsTotal.size(); i++)
                        items.add(itemsTotal.get(i));
                    setMoreLoading(true);
                }
                notifyDataSetChanged();
            }
        }, 1500);

    }

    /**
     * Shows a blocking progress dialog, pings once off the main thread, then dismisses the dialog
     * and routes the user based on the result.
     */
    private class TestInternet extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage(ctx.getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        // Checks connectivity with a single ping
        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ans;
            Runtime runtime = Runtime.getRuntime();
            try {
                // Any exit code other than 0, or any exception while running or waiting, is
                // treated as no connection.
                Process ping = runtime.exec("ping -c 1 www.google.com");
                int exitValue = ping.waitFor();
                ping.destroy();
                ans = exitValue == 0;

            } catch (Exception e) {
                e.printStackTrace();
                ans = false;
            }
            return ans;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (aBoolean) {
                JsonConfig.CATEGORY_ID = selectedCategory.getCategoryId();
                JsonConfig.CATEGORY_TITLE = selectedCategory.getCategoryName();

                // Characters at indexes 2 to 4 of the category URL are parsed as a number and
                // compared with 133. At or below 133, the image is stored and the URL is mapped
                // through Config.PACKAGE by exact match on the first column; if nothing matches,
                // CATEGORY_URL_QUOTE keeps whatever value it had before. Above 133, the image
                // value is set to "0".
                if(Integer.parseInt(selectedCategory.getCategoryUrl().substring(2,5))<=133) {
                    JsonConfig.CATEGORY_URL_IMAGE_QUOTE = selectedCategory.getCategoryImage();

                    for (int i = 0; i < Config.PACKAGE.length; i++) {
                        if (Config.PACKAGE[i][0].equals(selectedCategory.getCategoryUrl())) {
                            JsonConfig.CATEGORY_URL_QUOTE = Config.PACKAGE[i][1];
                            break;
                        }
                    }
                }else
                    JsonConfig.CATEGORY_URL_IMAGE_QUOTE="0";

                Intent intent_category = new Intent(ctx, ActivityWallpaperByCategory.class);
                // Started through the tapped view's context rather than ctx.
                selectedView.getContext().startActivity(intent_category);
            } else {
                // Zeroes every global data flag and relaunches the same activity class, finishing
                // the current one so the screen restarts in a clean state.
                final Intent intent = new Intent();
                intent.setClass(activity, activity.getClass());
                Globalsvariables globals = Globalsvariables.getInstance();
                globals.setAvailible_internet(0);
                globals.setData_recent(0);
                globals.setData_categories(0);
                globals.setData_favorites(0);
                globals.setData_ads(0);
                activity.startActivity(intent);
                activity.finish();
            }

        }
    }
}
