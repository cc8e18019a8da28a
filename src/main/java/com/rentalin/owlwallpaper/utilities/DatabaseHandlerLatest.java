/*
 * Caches the recent-wallpaper list in one SQLite table of category name and image file name, keyed
 * by an autoincrementing id so that reading by id returns rows in the order they were inserted. A
 * caller first empties the table with updateAllData and then adds each row with
 * AddtoFavoriteLatest. getAllData turns the rows back into ItemRecent objects. A change of
 * DATABASE_VERSION drops and recreates the table, which discards the cached rows.
 */
package com.rentalin.owlwallpaper.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalin.owlwallpaper.models.ItemRecent;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the last list of recent wallpapers, ad-slot rows included, in the order written.
 */
public class DatabaseHandlerLatest extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "latest.db";
    private static final String TABLE_NAME = "latest";
    private static final String KEY_ID = "id";
    private static final String KEY_CATNAME = "categoryname";
    private static final String KEY_IMAGEURL = "imageurl";

    public DatabaseHandlerLatest(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id is the only ordering the table has; getAllData sorts on it.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CATNAME + " TEXT, " + KEY_IMAGEURL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void AddtoFavoriteLatest(ItemRecent itemRecent) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATNAME, itemRecent.getCategoryName());
        values.put(KEY_IMAGEURL, itemRecent.getImageurl());
        // Appends one row with no duplicate check, so adding the same item twice stores it twice.
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public List<ItemRecent> getAllData() {
        List<ItemRecent> list = new ArrayList<>();
        // Columns are selected as category name and then image URL, so indices 0 and 1 match the
        // order of ItemRecent's constructor arguments.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{KEY_CATNAME, KEY_IMAGEURL}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            list.add(new ItemRecent(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    // Empties the cache before a new list is written.
    public void updateAllData() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
