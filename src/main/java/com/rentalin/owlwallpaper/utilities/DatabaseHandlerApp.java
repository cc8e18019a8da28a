/*
 * Stores a list of ItemApp rows in one SQLite table whose columns mirror the six model fields plus
 * an auto-numbered id. A refresh takes two steps: updateAllData deletes every row, then
 * AddtoFavoriteApp is called once per entry. getAllData returns the rows in id order, which is the
 * order of insertion. A version change drops and recreates the table, and the next refresh writes
 * it again.
 */
package com.rentalin.owlwallpaper.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalin.owlwallpaper.models.ItemApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the last list of apps, ad-slot rows included, in the order written.
 */
public class DatabaseHandlerApp extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "app.db";
    private static final String TABLE_NAME = "app";
    private static final String KEY_ID = "id";
    private static final String KEY_APPID = "appid";
    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "url";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TIPO = "tipo";
    private static final String KEY_BACK = "back";

    public DatabaseHandlerApp(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is nullable TEXT, so a null model field is stored as SQL NULL and read back
        // as null.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_APPID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_URL + " TEXT, "
                + KEY_IMAGE + " TEXT, " + KEY_TIPO + " TEXT, " + KEY_BACK + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Appends one row with no duplicate check, so the table must be cleared first or entries pile
     * up across refreshes.
     */
    public void AddtoFavoriteApp(ItemApp itemApp) {
        ContentValues values = new ContentValues();
        values.put(KEY_APPID, itemApp.getAppId());
        values.put(KEY_NAME, itemApp.getAppName());
        values.put(KEY_URL, itemApp.getAppUrl());
        values.put(KEY_IMAGE, itemApp.getAppImage());
        values.put(KEY_TIPO, itemApp.getTipo());
        values.put(KEY_BACK, itemApp.getAppBack());
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public List<ItemApp> getAllData() {
        List<ItemApp> list = new ArrayList<>();
        // Ordered by id so entries come back in write order; cursor indexes 0 to 5 follow this
        // projection and match the ItemApp constructor's parameter order.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{KEY_APPID, KEY_NAME, KEY_URL, KEY_IMAGE, KEY_TIPO, KEY_BACK}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            list.add(new ItemApp(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return list;
    }

    // Empties the cache before a new list is written.
    public void updateAllData() {
        // Clears rows but keeps the table; AUTOINCREMENT ids keep rising afterwards, so rows
        // written later still sort after the earlier ones.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
