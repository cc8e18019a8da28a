/*
 * Keeps favourites in one SQLite table of auto-numbered rows, each holding a category name and an
 * image name. Writes insert or delete by image name; both reads go through getRows, which returns
 * Pojo objects in insertion order. A version change drops the table, discarding saved favourites.
 * The nested DatabaseManager enum holds one shared writable connection alongside an open/closed
 * flag.
 */
package com.rentalin.owlwallpaper.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite wallpapers, saved from the slide screen.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favorite.db";
    private static final String TABLE_NAME = "favorite";
    private static final String KEY_ID = "id";
    private static final String KEY_CATNAME = "categoryname";
    private static final String KEY_IMAGEURL = "imageurl";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CATNAME + " TEXT, " + KEY_IMAGEURL + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Inserts without looking for an existing row, so two calls for one image store two rows; the
     * slide screen checks isFavorite first.
     */
    public void AddtoFavorite(Pojo pojo) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATNAME, pojo.getCategoryName());
        values.put(KEY_IMAGEURL, pojo.getImageurl());
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public List<Pojo> getAllData() {
        return getRows(null, null);
    }

    /**
     * Exact match on the image name; an empty list means the image is not a favourite.
     */
    public List<Pojo> getFavRow(String imageurl) {
        return getRows(KEY_IMAGEURL + " = ?", new String[]{imageurl});
    }

    /**
     * Deletes every row with this image name, duplicates included.
     */
    public void RemoveFav(String imageurl) {
        getWritableDatabase().delete(TABLE_NAME, KEY_IMAGEURL + " = ?", new String[]{imageurl});
    }

    private List<Pojo> getRows(String selection, String[] selectionArgs) {
        List<Pojo> list = new ArrayList<>();
        // Sorted by id, which is insertion order; the cursor indexes 0 and 1 below follow this
        // projection, matching the Pojo constructor's category-then-image order.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{KEY_CATNAME, KEY_IMAGEURL}, selection, selectionArgs, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            list.add(new Pojo(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * One shared connection to the favourites, which the Favourites page opens when it shows and
     * closes when it goes.
     */
    public enum DatabaseManager {
        INSTANCE;

        private SQLiteDatabase db;
        /**
         * Starts true so the state reads closed before init is first called.
         */
        private boolean isDbClosed = true;

        public void init(Context context) {
            // init must run before this connection is used; closeDatabase checks for null, so
            // calling it first only sets the flag.
            db = new DatabaseHandler(context).getWritableDatabase();
            isDbClosed = false;
        }

        public boolean isDatabaseClosed() {
            return isDbClosed;
        }

        public void closeDatabase() {
            if (db != null) {
                db.close();
            }
            isDbClosed = true;
        }
    }
}
