// A small stand-in for okhttputils (com.lzy.okhttputils), which the registry does not serve.
package com.lzy.okhttputils.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One cached response: its key, when it expires locally, and the cached data (kept serialized).
 */
public class CacheEntity<T> {
    public static final String KEY = "key";
    public static final String LOCAL_EXPIRE = "localExpire";
    public static final String DATA = "data";

    public String key;
    public long localExpire;
    public T data;

    public static <T> ContentValues getContentValues(CacheEntity<T> cacheEntity) {
        ContentValues values = new ContentValues();
        values.put(KEY, cacheEntity.key);
        values.put(LOCAL_EXPIRE, cacheEntity.localExpire);
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cacheEntity.data);
            out.flush();
            values.put(DATA, bytes.toByteArray());
        } catch (IOException e) {
            values.putNull(DATA);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    public static <T> CacheEntity<T> parseCursorToBean(Cursor cursor) {
        CacheEntity<T> entity = new CacheEntity<>();
        entity.key = cursor.getString(cursor.getColumnIndex(KEY));
        entity.localExpire = cursor.getLong(cursor.getColumnIndex(LOCAL_EXPIRE));
        byte[] data = cursor.getBlob(cursor.getColumnIndex(DATA));
        if (data != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                entity.data = (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                entity.data = null;
            }
        }
        return entity;
    }
}
