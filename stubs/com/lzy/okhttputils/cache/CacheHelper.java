// A small stand-in for okhttputils (com.lzy.okhttputils), which the registry does not serve.
package com.lzy.okhttputils.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database: one cache_table of CacheEntity rows. Its callers hand it no Context, so it
 * lives in memory for the life of the process.
 */
public class CacheHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "cache_table";

    public CacheHelper() {
        super(null, null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CacheEntity.KEY + " VARCHAR, " + CacheEntity.LOCAL_EXPIRE + " INTEGER, "
                + CacheEntity.DATA + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
