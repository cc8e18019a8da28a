/*
 * Feeds a RecyclerView with app entries in pages of twelve, growing the shown list from a full
 * source list as the user scrolls near its end, and showing a native ad row wherever the shown
 * list holds null. Each app row loads a picture whose host depends on the item's tipo and the
 * global language, and opens the app's URL on tap. The examples button fetches a category list in
 * a background task, which picks the matching category, writes it into JsonConfig's static fields
 * and starts the category screen. An empty answer instead clears the global flags and restarts
 * MainActivity. setLinearLayoutManager must be called before scrolling begins, since onScrolled
 * reads that manager.
 */
package com.rentalin.owlwallpaper.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.activities.ActivityWallpaperByCategoryQu;
import com.rentalin.owlwallpaper.activities.MainActivity;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemApp;
import com.rentalin.owlwallpaper.models.ItemCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two lists: itemsTotal is the whole source and items is the prefix currently shown; the
 * counting, view-type and binding methods all read only items.
 */
public class AdapterApp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The constructor replaces this with the caller's own list reference, so onLoadMore pages
	 * through whatever that list holds at the time.
	 */
	private List<ItemApp> itemsTotal = new ArrayList<>();
	private List<ItemApp> items = new ArrayList<>();
	ProgressDialog pDialog;
	private OnItemClickListener mOnItemClickListener;

	private Context ctx;
	private MainActivity mainActivity;
	Globalsvariables globals = Globalsvariables.getInstance();

	/**
	 * Goes from 0 to 1 after the first ad row is bound, so onBindViewHolder requests an ad only
	 * once; later ads load through onViewDetachedFromWindow or the failure listener.
	 */
	private int adfirst = 0;
	private final int VIEW_ITEM = 1;
	private final int VIEW_AD = 0;
	/**
	 * Page size: the constructor shows up to this many items and each onLoadMore appends up to
	 * this many more.
	 */
	private final int CANT_MORE = 12;
	ItemApp selectedApp;
	ItemCategory objItem;
	View clickedView;

	int visibleItemCount, totalItemCount, firstVisibleItem;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * True while a page is pending or once the source is used up; while true, scrolling never
	 * calls onLoadMore.
	 */
	private boolean isMoreLoading = false;
	private int visibleThreshold = 3;
	ProgressBar progressBarMore;

	public interface OnItemClickListener {
		void onItemClick(View view, ItemApp obj, int pos);
	}

	public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
		this.mOnItemClickListener = mItemClickListener;
	}

	public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
		this.mLinearLayoutManager = linearLayoutManager;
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
					// A page loads when the rows past the visible window number no more than
					// visibleThreshold: with 12 items, 5 on screen and the first visible at
					// position 4, 12 - 5 = 7 and 4 + 3 = 7, so it loads.
					if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
						onLoadMore();
						// onLoadMore only schedules the append 1.5 seconds later, so this flag is
						// what stops further scroll events from scheduling more pages meanwhile.
						isMoreLoading = true;
					}
				}
			}
		});
	}

	static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
		public AdRequest adRequestnative;

		public NativeExpressAdView nativeads;
		public NativeAdsViewHolder(View v) {
			super(v);
			// Built once per holder and reused for every later load of this holder's ad.
			adRequestnative = new AdRequest.Builder().build();
			nativeads = (NativeExpressAdView) v.findViewById(R.id.nativeAd);

			nativeads.setAdListener(new AdListener() {
				@Override public void onAdClosed() {}
				@Override public void onAdFailedToLoad(int code) {
					// Each failure starts another request at once from inside the listener.
					NativeAdsViewHolder.this.nativeads.loadAd(new AdRequest.Builder().build());

				}
				@Override public void onAdLeftApplication() {}
				@Override public void onAdOpened() {}
				@Override public void onAdLoaded() {
					// The ad view is made visible only once an ad has loaded.
					NativeAdsViewHolder.this.nativeads.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public AdapterApp(Context context, List<ItemApp> apps, MainActivity activity, ProgressBar progressBar) {
		itemsTotal = apps;
		ctx = context;
		mainActivity = activity;
		progressBarMore=progressBar;

		// Copies at most CANT_MORE items: with 30 in the source, items gets indices 0 to 11; with
		// 5, all 5.
		if(itemsTotal.size()>=CANT_MORE){
			for(int i=0;i<CANT_MORE;i++){
				items.add(itemsTotal.get(i));
			}
		}else{
			for(int i=0;i<itemsTotal.size();i++){
				items.add(itemsTotal.get(i));
			}
		}

	}

	public class ViewHolderNormal extends RecyclerView.ViewHolder {

		public ImageView photo_back;
		public ImageView tipo_app;
		public Button install;
		public Button freeexamples;

		public ViewHolderNormal(View v) {
			super(v);
			photo_back = (ImageView) v.findViewById(R.id.photo_back);
			tipo_app = (ImageView) v.findViewById(R.id.tipo_app);
			install = (Button) v.findViewById(R.id.bt_install);
			freeexamples = (Button) v.findViewById(R.id.bt_freeexamples);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry marks an ad slot; nulls reach items only from the source list or addAll,
		// never from this class.
		return items.get(position) != null ? VIEW_ITEM : VIEW_AD;
	}

	/**
	 * Only items is replaced, so the next onLoadMore resumes copying itemsTotal from index
	 * lst.size().
	 */
	public void addAll(List<ItemApp> lst) {
		items.clear();
		items.addAll(lst);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			vh = new ViewHolderNormal(LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_app, parent, false));
		} else {
			vh = new NativeAdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nativeads, parent, false));
		}
		return vh;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolderNormal) {
			final ItemApp p = items.get(position);

			// A tipo of "0" picks the first host set and the eses badge, any other value the
			// second set and the rayray badge; in each set "pt" and "es" pick their host and every
			// other language gets the third.
			if (p.getTipo().equals("0")){
				if (globals.getLanguage().equals("pt"))
					Picasso.with(ctx).load("http://gallery-one-pt.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
				else
					if (globals.getLanguage().equals("es"))
						Picasso.with(ctx).load("http://gallery-one-es.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
					else
						Picasso.with(ctx).load("http://gallery-one-en.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
				((ViewHolderNormal) holder).tipo_app.setImageResource(R.drawable.eses);
			}else {
				if (globals.getLanguage().equals("pt"))
					Picasso.with(ctx).load("http://gallery-two-pt.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
				else
					if (globals.getLanguage().equals("es"))
						Picasso.with(ctx).load("http://gallery-two-es.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
					else
						Picasso.with(ctx).load("http://gallery-two-en.example//upload/category/" + p.getAppImage()).placeholder(R.drawable.ic_thumbnail_app).into(((ViewHolderNormal) holder).photo_back);
				((ViewHolderNormal) holder).tipo_app.setImageResource(R.drawable.rayray);
			}

			((ViewHolderNormal) holder).photo_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getAppUrl())));
				}
			});
			((ViewHolderNormal) holder).install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(p.getAppUrl())));
				}
			});

			((ViewHolderNormal) holder).freeexamples.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The outside listener runs first, then the category fetch starts regardless
					// of whether a listener is set.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(view, p, position);

					}
					// These fields tell MyTask which app was chosen and which view's context to
					// start from. Each MyTask keeps its own copy, so a second click before the
					// response arrives does not change the first request's.
					selectedApp = p;
					clickedView = view;
					// The URL is fixed; the chosen app is matched against the answer in
					// onPostExecute rather than sent with the request.
					new MyTask().execute("http://quotes-api.example//api.php");

				}
			});



		} else {
			if (holder instanceof NativeAdsViewHolder) {
				if (adfirst == 0) {
					((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
					adfirst = 1;

				}
			}
		}
	}
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder){
		super.onViewDetachedFromWindow(holder);
		// Each time an ad row leaves the screen it requests a fresh ad with the holder's saved
		// request, so the row may show a different ad when it returns.
		if(holder instanceof NativeAdsViewHolder){
			((NativeAdsViewHolder) holder).nativeads.loadAd(((NativeAdsViewHolder) holder).adRequestnative);
		}

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMoreLoading(boolean isMoreLoading) {
		this.isMoreLoading = isMoreLoading;
	}

	/**
	 * Showing is posted to the current thread's looper and so runs after the current callback;
	 * hiding takes effect at once.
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
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setProgressMore(false);
				// Example: with 30 in the source and 24 shown, start is 24 and end 36 exceeds 30,
				// so indices 24 to 29 are added and isMoreLoading stays true, ending all further
				// loads.
				int start = getItemCount();
				int end = start + CANT_MORE;
				if(end<=itemsTotal.size()){
					for (int i = start; i < end; i++) {
						items.add(itemsTotal.get(i));
					}
					// An exact fit, such as 24 shown out of 36, leaves loading enabled; the next
					// trigger then adds nothing and takes the other branch.
					setMoreLoading(false);
				}else{
					for (int i = start; i < itemsTotal.size(); i++) {
						items.add(itemsTotal.get(i));
					}
					setMoreLoading(true);
				}
				// The whole list is refreshed rather than the inserted range, so every visible row
				// is rebound.
				notifyDataSetChanged();
			}
		}, 1500);
	}
	private class MyTask extends AsyncTask<String, Void, String> {
		private final ItemApp selectedApp = AdapterApp.this.selectedApp;
		private final View clickedView = AdapterApp.this.clickedView;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			return JsonUtils.getJSONString(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result != null && result.length() != 0) {

				objItem = null;
				try {

					JSONObject mainJson = new JSONObject(result);
					JSONArray objArray = mainJson.getJSONArray("MaterialWallpaper");

					for (int i = 0; i < objArray.length(); i++) {
						JSONObject objJson = objArray.getJSONObject(i);
						// category_name holds its fields separated by '@'
						String [] arrayvalores = objJson.getString("category_name").split("@");
						// Entries need at least four '@' fields and a first field of four or more
						// characters, because the match reads its first two characters and the
						// name starts at its fifth.
						if (arrayvalores.length < 4 || arrayvalores[0].length() < 4) {
							continue;
						}
						globals = Globalsvariables.getInstance();
						String idioma = globals.getLanguage();
						// An entry matches when the first two characters of its first field equal
						// the app's name and its second field equals the current language; the
						// break makes the first match win.
						if (arrayvalores[0].substring(0, 2).equals(selectedApp.getAppName()) && idioma.equals(arrayvalores[1]) ) {
							objItem = new ItemCategory();
							// For a first field "abxyName" the name stored is "Name"; the third
							// and fourth characters are dropped.
							objItem.setCategoryName(arrayvalores[0].substring(4));
							objItem.setCategoryUrl(arrayvalores[1]);
							objItem.setCategoryGrupo(arrayvalores[2]);
							objItem.setCategorySubs(arrayvalores[3]);
							objItem.setCategoryId(objJson.getString("cid"));
							objItem.setCategoryImage(objJson.getString("category_image"));
							break;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An answer that can't be read sets no flag and opens nothing.
					return;
				}

				// These flags are set after any readable answer, whether or not an entry matched.
				globals.setAvailible_internet(1);
				globals.setData_categories(1);

				// objItem is only assigned when some entry matched. With no match it is null and
				// no category screen opens.
				if (objItem == null) {
					return;
				}
				// These are static, so any later task overwrites them; they are set before the
				// activity starts so it can read them at launch.
				JsonConfig.CATEGORY_ID = objItem.getCategoryId();
				JsonConfig.CATEGORY_TITLE = objItem.getCategoryName();
				JsonConfig.CATEGORY_URL_QUOTE = selectedApp.getAppUrl();
				JsonConfig.CATEGORY_URL_IMAGE_QUOTE = objItem.getCategoryImage();

				Intent intcat = new Intent(ctx, ActivityWallpaperByCategoryQu.class);
				// Started from the clicked view's context rather than ctx.
				clickedView.getContext().startActivity(intcat);

			} else {
				// A null or empty answer clears all five flags, then starts a new instance of
				// MainActivity's own class and finishes the current one.
				Intent intent = new Intent();
				intent.setClass(mainActivity, mainActivity
						.getClass());
				globals.setAvailible_internet(0);
				globals.setData_recent(0);
				globals.setData_categories(0);
				globals.setData_favorites(0);
				globals.setData_ads(0);
				mainActivity.startActivity(intent);
				mainActivity.finish();

			}

		}
	}

}
