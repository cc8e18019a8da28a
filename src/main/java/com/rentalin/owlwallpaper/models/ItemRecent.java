/*
 * Two-string record, a category name and an image reference, built either through setters after
 * the empty constructor or through the two-argument one in that order.
 */
package com.rentalin.owlwallpaper.models;

public class ItemRecent {

    private String categoryName;
    private String imageurl;

    public ItemRecent() {
    }

    public ItemRecent(String categoryName, String imageurl) {
        this.categoryName = categoryName;
        this.imageurl = imageurl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
