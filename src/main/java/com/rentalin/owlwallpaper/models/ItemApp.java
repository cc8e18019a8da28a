/*
 * Mutable holder for one app entry with six string fields and no checks or defaults, so any field
 * may be null. It is filled either field by field through setters or through the six-argument
 * constructor, whose parameter order matches the column order DatabaseHandlerApp reads back.
 */
package com.rentalin.owlwallpaper.models;

public class ItemApp {

    private String appId;
    private String appName;
    private String appUrl;
    private String appImage;
    private String tipo;
    private String appBack;

    public ItemApp() {
    }

    /**
     * Every parameter is a String, so swapping two arguments still compiles;
     * DatabaseHandlerApp.getAllData passes cursor columns in exactly this order.
     */
    public ItemApp(String appId, String appName, String appUrl, String appImage, String tipo, String appBack) {
        this.appId = appId;
        this.appName = appName;
        this.appUrl = appUrl;
        this.appImage = appImage;
        this.tipo = tipo;
        this.appBack = appBack;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppImage() {
        return appImage;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getAppBack() {
        return appBack;
    }

    public void setAppBack(String appBack) {
        this.appBack = appBack;
    }
}
