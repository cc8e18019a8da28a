/*
 * Reuses the category screen with two changes: both URL prefixes are replaced before the
 * superclass reads them, and the quote adapter is installed with the same lists, layout manager
 * and recycler view.
 */
package com.rentalin.owlwallpaper.activities;

import android.os.Bundle;

import com.rentalin.owlwallpaper.adapters.AdapterItemByCategoryQu;

/**
 * The pictures of a quote category: the wallpaper category screen on the quotes backend.
 */
public class ActivityWallpaperByCategoryQu extends ActivityWallpaperByCategory {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These must be set before super.onCreate, which builds the request and header URLs from
        // them.
        urlApi = "http://quotes.example//api.php?cat_id=";
        urlImage = "http://images.example//upload/category/";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setAdapterToListView() {
        AdapterItemByCategoryQu mAdapter = new AdapterItemByCategoryQu(this, listItem, allListImage, allListImageCatName, this, progressbarMore);
        mAdapter.setGridLayoutManager(mLayoutManager);
        mAdapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
    }
}
