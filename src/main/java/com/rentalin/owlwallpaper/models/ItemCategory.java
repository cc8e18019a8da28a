/*
 * Mutable record of one category: six strings, stored and returned as given, with nothing checked.
 * DatabaseHandlerCategory writes each getter to its own column and rebuilds records through the
 * six-argument constructor in the same order, so the constructor and that query must change
 * together.
 */
package com.rentalin.owlwallpaper.models;

public class ItemCategory {

    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private String categoryUrl;
    private String categoryGrupo;
    private String categorySubs;

    public ItemCategory() {
    }

    /**
     * Order is id, name, image, url, grupo, subs; getAllData passes cursor columns 0 to 5 in
     * exactly this order, and because all six are Strings, a reordering would compile but store
     * fields in the wrong slots.
     */
    public ItemCategory(String categoryId, String categoryName, String categoryImage, String categoryUrl, String categoryGrupo, String categorySubs) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.categoryUrl = categoryUrl;
        this.categoryGrupo = categoryGrupo;
        this.categorySubs = categorySubs;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public String getCategoryGrupo() {
        return categoryGrupo;
    }

    public void setCategoryGrupo(String categoryGrupo) {
        this.categoryGrupo = categoryGrupo;
    }

    public String getCategorySubs() {
        return categorySubs;
    }

    public void setCategorySubs(String categorySubs) {
        this.categorySubs = categorySubs;
    }
}
