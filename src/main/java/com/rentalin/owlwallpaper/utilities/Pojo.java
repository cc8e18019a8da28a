package com.rentalin.owlwallpaper.utilities;

/**
 * A favourite wallpaper: its picture's file name and the category it came from.
 */
public class Pojo {

    private String categoryName;
    private String imageurl;

    /**
     * Both fields are set only here, since there are no setters. Changing a favourite means
     * building a new Pojo.
     */
    public Pojo(String categoryName, String imageurl) {
        this.categoryName = categoryName;
        this.imageurl = imageurl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageurl() {
        return imageurl;
    }
}
