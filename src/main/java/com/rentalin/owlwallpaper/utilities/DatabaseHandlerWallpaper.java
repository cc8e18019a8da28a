package com.rentalin.owlwallpaper.utilities;

import android.content.Context;

/**
 * Cache of the last list of wallpaper categories, kept apart from the quote categories'.
 */
public class DatabaseHandlerWallpaper extends DatabaseHandlerCategory {

    public DatabaseHandlerWallpaper(Context context) {
        // This name is the only thing that separates this cache from the quote categories' cache.
        super(context, "wallpaper");
    }
}
