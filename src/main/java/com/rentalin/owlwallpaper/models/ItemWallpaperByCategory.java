/*
 * One grid entry of the category screen: MyTask sets the category name from cat_name and the image
 * from images.
 */
package com.rentalin.owlwallpaper.models;

public class ItemWallpaperByCategory {

    private String itemCategoryName;
    private String itemImageurl;

    public String getItemCategoryName() {
        return itemCategoryName;
    }

    public void setItemCategoryName(String itemCategoryName) {
        this.itemCategoryName = itemCategoryName;
    }

    public String getItemImageurl() {
        return itemImageurl;
    }

    public void setItemImageurl(String itemImageurl) {
        this.itemImageurl = itemImageurl;
    }
}
