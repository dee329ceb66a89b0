// A small stand-in for okhttputils (com.lzy.okhttputils), which the registry does not serve.
package com.lzy.okhttputils.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows of one table as beans; subclasses name the table and convert rows and beans.
 */
public abstract class BaseDao<T> {
    protected final SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The beans of the rows matching selection, for example "key=?" with its args. */
    public List<T> query(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase()
                .query(getTableName(), null, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        }
        return list;
    }

    /** How many rows match selection. */
    public int count(String selection, String[] selectionArgs) {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), getTableName(), selection, selectionArgs);
    }

    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T t);

    protected abstract String getTableName();
}
