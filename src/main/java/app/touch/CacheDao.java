package app.touch;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

class CacheDao<T> extends ajq<ajm<T>> {

    public CacheDao() {
        super(new ajn());
    }

    /**
     * Null when no row matches; the first row when several share the key.
     */
    public ajm<T> findByKey(String key) {
        List<ajm<T>> lists = b("key=?", new String[]{key});
        return lists.size() > 0 ? lists.get(0) : null;
    }

    public boolean existsByKey(String key) {
        return a("key=?", new String[]{key}) > 0;
    }

    @Override
    public ajm<T> b(Cursor cursor) {
        return ajm.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues a(ajm<T> bean) {
        return ajm.getContentValues(bean);
    }

    @Override
    protected String a() {
        return "cache_table";
    }
}
