/*
 * Keeps one process-wide object holding integer values and language strings, which any caller
 * reads and changes through plain getters and setters. The object is built when the class loads
 * and handed out by getInstance, and the private constructor stops other code from making more.
 * The language fields start from the default locale at that moment.
 */
package com.rentalin.owlwallpaper;

import java.util.Locale;

public class Globalsvariables {

    /**
     * All five counters start at 0, and their setters take any int with no range check.
     */
    private int data_recent = 0, data_categories = 0, data_ads = 0, data_favorites = 0, data_create = 0;
    private int availible_internet = 0;

    /**
     * Holds the language's readable name from getDisplayLanguage, for example English, while the
     * two fields below hold its short code, for example en.
     */
    private String languageName = Locale.getDefault().getDisplayLanguage();
    /**
     * language and languageQuotes start with the same code but are separate fields, so each setter
     * changes only its own field.
     */
    private String language = Locale.getDefault().getLanguage();
    private String languageQuotes = Locale.getDefault().getLanguage();


    private static Globalsvariables ourInstance = new Globalsvariables();


    /**
     * ourInstance is already set by the static initializer, so the null branch runs only if that
     * field is cleared; synchronized stops two threads from each building an object then.
     */
    public static synchronized Globalsvariables getInstance() {
        if (ourInstance == null) {
            ourInstance = new Globalsvariables();
        }
        return ourInstance;
    }

    private Globalsvariables() {
    }

    public int getData_recent() {
        return data_recent;
    }

    public void setData_recent(int data_recent) {
        this.data_recent = data_recent;
    }

    public int getData_categories() {
        return data_categories;
    }

    public void setData_categories(int data_categories) {
        this.data_categories = data_categories;
    }

    public int getData_ads() {
        return data_ads;
    }

    public void setData_ads(int data_ads) {
        this.data_ads = data_ads;
    }

    public int getData_favorites() {
        return data_favorites;
    }

    public void setData_favorites(int data_favorites) {
        this.data_favorites = data_favorites;
    }

    public int getData_create() {
        return data_create;
    }

    public void setData_create(int data_create) {
        this.data_create = data_create;
    }



    public int getAvailible_internet() {
        return availible_internet;
    }

    public void setAvailible_internet(int availible_internet) {
        this.availible_internet = availible_internet;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {

        this.language = language;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {

        this.languageName = languageName;
    }

    public String getLanguageQuotes() {
        return languageQuotes;
    }

    public void setLanguageQuotes(String languageQuotes) {

        this.languageQuotes = languageQuotes;
    }


}
