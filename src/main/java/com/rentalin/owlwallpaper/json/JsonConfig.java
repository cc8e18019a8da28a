package com.rentalin.owlwallpaper.json;

/**
 * What the lists hand to the next screen: the chosen category and its related app.
 */
public class JsonConfig {

    /**
     * Static fields, null until a list sets them, and read by the next screen after it starts.
     */
    public static String CATEGORY_ID;
    public static String CATEGORY_TITLE;
    public static String CATEGORY_URL_QUOTE;
    public static String CATEGORY_URL_IMAGE_QUOTE;
    // The cid of this app's own category (R.string.app_id), found by FragmentRecent.
    public static String CATEGORY_ID_RECENT;
}
