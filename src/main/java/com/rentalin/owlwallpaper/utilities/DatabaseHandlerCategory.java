/*
 * Caches ItemCategory rows in a SQLite table whose name is also the database file name: the public
 * constructor uses category, giving category.db, while a subclass may pass another name and get a
 * separate file and table. Use follows the app cache: updateAllData clears, AddtoFavoriteCate
 * appends one row per entry, and getAllData reads them back in id order, which is insertion order.
 */
package com.rentalin.owlwallpaper.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalin.owlwallpaper.models.ItemCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the last list of quote categories, ad-slot rows included, in the order written.
 */
public class DatabaseHandlerCategory extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORYID = "categoryid";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_URL = "url";
    private static final String KEY_GRUPO = "grupo";
    private static final String KEY_SUBS = "subs";

    /**
     * Set once in the constructor and used for the file name and every SQL statement; it is
     * concatenated into the SQL text, so it must be a plain identifier.
     */
    private String tableName;

    public DatabaseHandlerCategory(Context context) {
        this(context, "category");
    }

    // Each screen keeps its own cache, in its own database file.
    protected DatabaseHandlerCategory(Context context, String tableName) {
        // A subclass passing quote, for example, gets quote.db holding a table named quote.
        super(context, tableName + ".db", null, DATABASE_VERSION);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reads name their columns explicitly, so the column order in this statement does not
        // affect them.
        db.execSQL("CREATE TABLE " + tableName + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CATEGORYID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_IMAGE + " TEXT, "
                + KEY_URL + " TEXT, " + KEY_GRUPO + " TEXT, " + KEY_SUBS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the cached rows; the next refresh writes them again.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /**
     * Appends one row with no duplicate check; clearing first is the caller's job.
     */
    public void AddtoFavoriteCate(ItemCategory itemCategory) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORYID, itemCategory.getCategoryId());
        values.put(KEY_NAME, itemCategory.getCategoryName());
        values.put(KEY_IMAGE, itemCategory.getCategoryImage());
        values.put(KEY_URL, itemCategory.getCategoryUrl());
        values.put(KEY_GRUPO, itemCategory.getCategoryGrupo());
        values.put(KEY_SUBS, itemCategory.getCategorySubs());
        getWritableDatabase().insert(tableName, null, values);
    }

    public List<ItemCategory> getAllData() {
        List<ItemCategory> list = new ArrayList<>();
        // Ordered by id so entries come back in write order; cursor indexes 0 to 5 follow this
        // projection and the ItemCategory constructor's parameter order.
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{KEY_CATEGORYID, KEY_NAME, KEY_IMAGE, KEY_URL, KEY_GRUPO, KEY_SUBS}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            list.add(new ItemCategory(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return list;
    }

    // Empties the cache before a new list is written.
    public void updateAllData() {
        // Deletes all rows but keeps the table; AUTOINCREMENT ids keep rising, so the next list
        // still reads back in the order written.
        getWritableDatabase().delete(tableName, null, null);
    }
}
