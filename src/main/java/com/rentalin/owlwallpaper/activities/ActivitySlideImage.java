/*
 * Pages through the image names passed in the intent, starting at the given index; each page is
 * built on demand as either a Picasso-loaded image or an inflated native ad. The options menu
 * tracks the page in view: a page change stores the new index and invalidates the menu, so
 * onCreateOptionsMenu rebuilds it from that index. The favourite action reads and writes
 * DatabaseHandler on each use. Setting the wallpaper runs a background task whose result comes
 * back as a toast.
 */
package com.rentalin.owlwallpaper.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.utilities.DatabaseHandler;
import com.rentalin.owlwallpaper.utilities.Pojo;
import com.squareup.picasso.Picasso;

/**
 * The pictures of a grid, one a page, opened at the one tapped; "0" marks an ad slot. The picture
 * in view can be made a favourite or set as wallpaper.
 */
public class ActivitySlideImage extends Activity {

    /**
     * Prefix joined directly to each image name, both for the pager images and for the wallpaper
     * download URL.
     */
    private String urlImage = "http://wallpapers.example//upload/";

    /**
     * Parallel arrays from the intent, indexed by page: an image name and its category name.
     * getCount uses only the first, so the second must be at least as long for favouriting to
     * index it.
     */
    private String[] allArrayImage, allArrayImageCatName;
    /**
     * Index of the page in view, from POSITION_ID (0 if absent) and then from the page listener;
     * the menu handlers read it to know which picture to act on.
     */
    private int position;
    private DatabaseHandler databaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);

        position = getIntent().getIntExtra("POSITION_ID", 0);
        allArrayImage = getIntent().getStringArrayExtra("IMAGE_ARRAY");
        allArrayImageCatName = getIntent().getStringArrayExtra("IMAGE_CATNAME");
        databaseHandler = new DatabaseHandler(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Called before the listener is added, so this first jump does not reach onPageSelected;
        // position already holds the right value from the intent.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                // Forces onCreateOptionsMenu to run again so visibility and the favourite title
                // match the new page.
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slide_image, menu);
        // An ad page has no image to save or apply, so both actions are hidden there.
        boolean isAd = allArrayImage[position].equals("0");
        menu.findItem(R.id.action_favorite).setVisible(!isAd)
                .setTitle(isFavorite() ? R.string.action_favorite_remove : R.string.action_favorite_add);
        menu.findItem(R.id.action_set_wallpaper).setVisible(!isAd);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite) {
            // The stored state decides the toggle: an existing match deletes every row with this
            // image name, otherwise one new row is inserted; invalidating the menu then flips the
            // title.
            if (isFavorite()) {
                databaseHandler.RemoveFav(allArrayImage[position]);
            } else {
                databaseHandler.AddtoFavorite(new Pojo(allArrayImageCatName[position], allArrayImage[position]));
            }
            invalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_set_wallpaper) {
            // Runs on a background task because Picasso's get() blocks while downloading; the URL
            // is fixed here from the page in view at tap time.
            new SetWallpaperTask().execute(urlImage + allArrayImage[position]);
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isFavorite() {
        // True when at least one row has this exact image name; the category name plays no part in
        // the match.
        return !databaseHandler.getFavRow(allArrayImage[position]).isEmpty();
    }

    /**
     * Uses each page's view as its own key object, which isViewFromObject compares by identity and
     * destroyItem removes from the container.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return allArrayImage.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            View view;
            // Each time the pager instantiates an ad page, a new request is made, so a page
            // dropped and recreated by the pager loads a fresh ad.
            if (allArrayImage[page].equals("0")) {
                view = LayoutInflater.from(ActivitySlideImage.this).inflate(R.layout.item_nativeads, container, false);
                ((NativeExpressAdView) view.findViewById(R.id.nativeAd)).loadAd(new AdRequest.Builder().build());
            } else {
                ImageView imageView = new ImageView(ActivitySlideImage.this);
                // The placeholder shows until Picasso finishes loading into the view
                // asynchronously.
                Picasso.with(ActivitySlideImage.this).load(urlImage + allArrayImage[page]).placeholder(R.drawable.ic_thumbnail_).into(imageView);
                view = imageView;
            }
            // PagerAdapter requires the page view to be attached to the container here; returning
            // it makes it the key for this position.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Downloads and applies the bitmap on the worker thread and reports on the main thread; any
     * exception, from the download or from WallpaperManager, turns into false.
     */
    private class SetWallpaperTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Bitmap bitmap = Picasso.with(ActivitySlideImage.this).load(params[0]).get();
                WallpaperManager.getInstance(ActivitySlideImage.this).setBitmap(bitmap);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            // done chooses between the success and error messages.
            Toast.makeText(ActivitySlideImage.this, done ? R.string.wallpaper_set : R.string.wallpaper_error, Toast.LENGTH_SHORT).show();
        }
    }
}
