/*
 * Shows a list of categories in a RecyclerView, where null entries become native ad slots, and it
 * pages in entries from a full list 25 at a time as the user scrolls near the end. A scroll
 * listener calls onLoadMore, which adds the next slice after a delay and sets the isMoreLoading
 * flag that gates further loads. Tapping a category runs a ping check in the background. If the
 * check succeeds, the category is written into JsonConfig's static fields and the category screen
 * opens. Otherwise the global data flags are reset and the MainActivity is restarted.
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
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategoryQu;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Full source list as passed to the constructor; items below holds only the slice shown so
     * far.
     */
    private List<ItemCategory> itemsTotal = new ArrayList<ItemCategory>();
    private List<ItemCategory> items = new ArrayList<ItemCategory>();
    private Context ctx;
    private MainActivity activity;
    /**
     * Set to 1 after the first ad holder loads in onBindViewHolder, so only that first bind
     * requests an ad there.
     */
    private int adfirst = 0;

    private final int VIEW_ITEM = 1;
    private final int VIEW_AD = 0;
    /**
     * Page size, used both for the initial slice and for each onLoadMore step.
     */
    private final int CANT_MORE = 25;

    /**
     * While true, the scroll listener will not trigger another load; it stays true once the source
     * list is exhausted.
     */
    private boolean isMoreLoading = false;
    private int totalItemCount, visibleItemCount, firstVisibleItem, visibleThreshold = 3;
    private LinearLayoutManager mLinearLayoutManager;

    ProgressBar progressBarMore;

    ItemCategory selectedCategory;
    View selectedView;

    ProgressDialog pDialog;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setLinearLayoutManager(LinearLayoutManager LinearLayoutManager) {
        this.mLinearLayoutManager = LinearLayoutManager;
    }

    /**
     * setLinearLayoutManager must be called before the first scroll, because the listener reads
     * mLinearLayoutManager.
     */
    public void setRecyclerView(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (!isMoreLoading) {
                    // Example: 25 items, 6 children attached, first visible at 16 gives 25 - 6 =
                    // 19 <= 16 + 3 = 19, so a load starts.
                    if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                        onLoadMore();
                        // Set right after the call: onLoadMore only schedules the work, so without
                        // this the next scroll events would schedule duplicate loads.
                        isMoreLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the list is how an ad slot is marked.
        return this.items.get(position) != null ? VIEW_ITEM : VIEW_AD;
    }


    /**
     * Replaces only the displayed slice; itemsTotal is untouched, and later onLoadMore calls still
     * index into itemsTotal by the new size.
     */
    public void addAll(List<ItemCategory> lst) {
        items.clear();
        items.addAll(lst);
        notifyDataSetChanged();
    }


    /**
     * The given list is kept by reference as itemsTotal, and its first 25 entries, or all of them
     * if there are fewer, are copied into items.
     */
    public AdapterCategory(Context context, List<ItemCategory> items, MainActivity activity, ProgressBar pb) {
        this.itemsTotal = items;
        this.ctx = context;
        this.activity = activity;
        progressBarMore = pb;


        if (itemsTotal.size() >= CANT_MORE) {
            for (int i = 0; i < CANT_MORE; i++) {
                this.items.add(itemsTotal.get(i));
            }
        } else {
            for (int i = 0; i < itemsTotal.size(); i++) {
                this.items.add(itemsTotal.get(i));
            }
        }

    }

    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        public TextView name, cant, subname;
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
     * Each ad holder builds its own request once; a failed load retries immediately with a fresh
     * request, and the ad view is only made visible once an ad has loaded.
     */
    static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdView nativeads;
        public AdRequest adRequestnative = new AdRequest.Builder().build();

        public NativeAdsViewHolder(View v) {
            super(v);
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
            vh = new ViewHolderNormal(v);


        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nativeads_cat, parent, false);
            vh = new NativeAdsViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderNormal) {
            // Requires a category name of at least 4 characters, since the first four are cut off
            // for display.
            final ItemCategory c = items.get(position);
            ((ViewHolderNormal) holder).name.setText(c.getCategoryName().substring(4));

            // The subs string must contain a "/" so both index 0 and index 1 exist; the two parts
            // fill the subtitle and the count.
            String[] arrayvalores = c.getCategorySubs().split("/");

            ((ViewHolderNormal) holder).subname.setText(arrayvalores[0] + ctx.getResources().getString(R.string.categories_enter));

            ((ViewHolderNormal) holder).cant.setText(arrayvalores[1] + " pics");

            // image
            Picasso.with(ctx)
                    .load("http://images.example//upload/category/" + c.getCategoryImage())
                    .placeholder(R.drawable.ic_thumbnail_)
                    .into(((ViewHolderNormal) holder).image);

            ((ViewHolderNormal) holder).lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, c, position);
                    }
                    // Stored in fields because TestInternet reads them only when it finishes,
                    // after this handler has returned.
                    selectedCategory = c;
                    selectedView = view;
                    new TestInternet().execute();
                }
            });
        } else if (holder instanceof NativeAdsViewHolder) {
            // Only the first ad holder bound loads here; other ad holders get their request in
            // onViewDetachedFromWindow.
            if (adfirst == 0) {
                ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
                adfirst = 1;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Requests a new ad every time an ad view leaves the window, so it has new content when it
        // comes back.
        if (holder instanceof NativeAdsViewHolder) {
            ((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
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

    public void setProgressMore(final boolean isProgress) {
        if (isProgress) {
            // Showing is posted to the calling thread's looper, while hiding happens at once.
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
        // After a fixed 1500 ms, the next slice starting at the current count is appended. Example
        // with 60 in total: 25 grows to 50 and loading is re-enabled; the next call has end 75 >
        // 60, so it appends the last 10 and leaves isMoreLoading true, which stops further loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressMore(false);
                int index = getItemCount();
                int end = index + CANT_MORE;
                if (end <= itemsTotal.size()) {
                    for (int i = index; i < end; i++) {
                        items.add(itemsTotal.get(i));
                    }
                    setMoreLoading(false);
                } else {
                    for (int i = index; i < itemsTotal.size(); i++) {
                        items.add(itemsTotal.get(i));
                    }
                    setMoreLoading(true);
                }
                notifyDataSetChanged();
            }
        }, 1500);
    }

    /**
     * Checks that the network is reachable before opening a category, and blocks input with a
     * non-cancellable dialog while the check runs.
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
            boolean online = false;
            Runtime runtime = Runtime.getRuntime();
            try {
                // One ping via a shell process; only exit code 0 counts as online, and any
                // exception leaves the result false.
                Process p = runtime.exec("ping -c 1 www.google.com");
                int val = p.waitFor();
                p.destroy();
                online = (val == 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return online;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // The null and isShowing check allows for the dialog having been dismissed already.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (b) {
                // The category screen reads its parameters from these static fields, so they must
                // be set before the activity starts.
                JsonConfig.CATEGORY_ID = selectedCategory.getCategoryId();
                JsonConfig.CATEGORY_TITLE = selectedCategory.getCategoryName().substring(4);
                JsonConfig.CATEGORY_URL_IMAGE_QUOTE = selectedCategory.getCategoryImage();
                // Matches the first two characters of the category name against column 0 of each
                // row; if no row matches, CATEGORY_URL_QUOTE keeps its previous value.
                for (int i = 0; i < Config.PACKAGE_FRASES.length; i++) {
                    if (Config.PACKAGE_FRASES[i][0].equals(selectedCategory.getCategoryName().substring(0, 2))) {
                        JsonConfig.CATEGORY_URL_QUOTE = Config.PACKAGE_FRASES[i][1];
                        break;
                    }
                }

                Intent intcat = new Intent(ctx, ActivityWallpaperByCategoryQu.class);
                // Started from the tapped view's context rather than ctx.
                selectedView.getContext().startActivity(intcat);
            } else {
                // When offline, resets the global availability and data flags to 0, starts a new
                // instance of the host activity's own class, and finishes the current one so its
                // data is reloaded from the start.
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
