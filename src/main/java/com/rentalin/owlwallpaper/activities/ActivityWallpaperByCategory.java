/*
 * Shows one category's images in a grid. onCreate sets up a two-column layout and the optional
 * header, then starts MyTask with the category id from JsonConfig. MyTask downloads and parses the
 * list off the main thread and fills three parallel lists with an ad placeholder at every 15th
 * place. onPostExecute then either hands the lists to the adapter or, when nothing came back,
 * clears the Globalsvariables flags and returns to MainActivity. The fields are protected so the
 * quote subclass can swap both URL prefixes before onCreate reads them and supply its own adapter.
 */
package com.rentalin.owlwallpaper.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rentalin.owlwallpaper.Globalsvariables;
import com.rentalin.owlwallpaper.R;
import com.rentalin.owlwallpaper.adapters.AdapterItemByCategory;
import com.rentalin.owlwallpaper.json.JsonConfig;
import com.rentalin.owlwallpaper.json.JsonUtils;
import com.rentalin.owlwallpaper.models.ItemWallpaperByCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallpapers of the category chosen in a list (JsonConfig), in a two-column grid with an ad
 * slot every 15th place.
 */
public class ActivityWallpaperByCategory extends Activity {

    /**
     * CATEGORY_ID is appended to this in onCreate; a subclass must replace it before calling
     * super.onCreate, as it is read there.
     */
    protected String urlApi = "http://wallpapers.example//api.php?cat_id=";
    /**
     * Prefix for the header image name taken from JsonConfig.
     */
    protected String urlImage = "http://media.example//upload/category/";

    protected RecyclerView recyclerView;
    protected GridLayoutManager mLayoutManager;
    protected ProgressBar progressbar, progressbarMore;
    /**
     * Three lists kept in step, one entry per grid position: ad slots hold null in listItem and
     * "0" in both string lists. They are filled on the worker thread and read only once
     * onPostExecute builds the adapter.
     */
    protected List<ItemWallpaperByCategory> listItem = new ArrayList<>();
    protected ArrayList<String> allListImage = new ArrayList<>();
    protected ArrayList<String> allListImageCatName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_by_category);
        setTitle(JsonConfig.CATEGORY_TITLE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLayoutManager = new GridLayoutManager(this, 2);
        //cuando aparece el anuncio tiene que aparecer el tamaño de 2 columnas
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Zero-based positions 14, 29, 44 and so on span both columns; these are exactly
                // the places MyTask fills with ad slots, since its 1-based counter hits 15, 30, 45
                // there.
                return (position + 1) % 15 == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbarMore = (ProgressBar) findViewById(R.id.pBarbottom);

        // The header shows the related app; "0" means there is none.
        ImageView imageHeader = (ImageView) findViewById(R.id.image_header);
        // The literal comes first, so a null value does not throw at this check.
        if ("0".equals(JsonConfig.CATEGORY_URL_IMAGE_QUOTE)) {
            imageHeader.setVisibility(View.GONE);
        } else {
            Picasso.with(this).load(urlImage + JsonConfig.CATEGORY_URL_IMAGE_QUOTE).placeholder(R.drawable.ic_thumbnail_app).into(imageHeader);
            imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A package name opens its store page; a full URL opens as it is.
                    String url = JsonConfig.CATEGORY_URL_QUOTE;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("http") ? url : "market://details?id=" + url)));
                }
            });
        }

        // The task receives the full request URL as its single parameter.
        new MyTask().execute(urlApi + JsonConfig.CATEGORY_ID);
    }

    /**
     * Called only after MyTask has filled the three lists; the quote subclass overrides it to
     * install its own adapter class with the same wiring.
     */
    public void setAdapterToListView() {
        AdapterItemByCategory mAdapter = new AdapterItemByCategory(this, listItem, allListImage, allListImageCatName, this, progressbarMore);
        mAdapter.setGridLayoutManager(mLayoutManager);
        mAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
    }

    private class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // A null or empty body is returned unparsed, which onPostExecute reads as no
            // connection.
            String result = JsonUtils.getJSONString(params[0]);
            if (result == null || result.length() == 0) {
                return result;
            }
            List<ItemWallpaperByCategory> items = new ArrayList<>();
            try {
                // Expects an object whose MaterialWallpaper array holds cat_name and images
                // strings; a parse error keeps the items read so far, and the grid still shows
                // them because the body itself is non-empty.
                JSONArray mainJsonArrayMain = new JSONObject(result).getJSONArray("MaterialWallpaper");
                for (int i = 0; i < mainJsonArrayMain.length(); i++) {
                    JSONObject objJson = mainJsonArrayMain.getJSONObject(i);
                    ItemWallpaperByCategory objItem = new ItemWallpaperByCategory();
                    objItem.setItemCategoryName(objJson.getString("cat_name"));
                    objItem.setItemImageurl(objJson.getString("images"));
                    items.add(objItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //cada 15 posiciones se reserva un hueco para anuncio
            int cantads = items.size() / 14;
            int cantu = 0;
            int canti = 0;
            for (int i = 0; i < items.size() + cantads; i++) {
                cantu++;
                if (cantu % 15 == 0) {
                    // Appends to the activity's lists, which start empty; onCreate runs the task
                    // once.
                    listItem.add(null);
                    allListImage.add("0");
                    allListImageCatName.add("0");
                } else {
                    ItemWallpaperByCategory item = items.get(canti++);
                    listItem.add(item);
                    allListImage.add(item.getItemImageurl());
                    allListImageCatName.add(item.getItemCategoryName());
                }
            }
            // The raw body is returned only to signal success to onPostExecute.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressbar.setVisibility(View.GONE);
            if (result != null && result.length() != 0) {
                setAdapterToListView();
            } else {
                // No connection: every flag is reset and the main screen opens again.
                Globalsvariables g = Globalsvariables.getInstance();
                g.setAvailible_internet(0);
                g.setData_recent(0);
                g.setData_categories(0);
                g.setData_favorites(0);
                g.setData_ads(0);
                // finish() takes this screen off the back stack, so back does not return to the
                // empty list.
                startActivity(new Intent(ActivityWallpaperByCategory.this, MainActivity.class));
                finish();
            }
        }
    }
}
