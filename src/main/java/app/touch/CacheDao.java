/*
 * Data-access object for okhttputils cache entries in the table cache_table. It looks rows up by
 * their key column and lets CacheEntity convert rows to and from ContentValues.
 */
package app.touch;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okhttputils.cache.BaseDao;
import com.lzy.okhttputils.cache.CacheEntity;
import com.lzy.okhttputils.cache.CacheHelper;

import java.util.List;

class CacheDao<T> extends BaseDao<CacheEntity<T>> {

    public CacheDao() {
        super(new CacheHelper());
    }

    public CacheEntity<T> findByKey(String key) {
        // If several rows share the key, only the first one returned is used. An empty result
        // gives null.
        List<CacheEntity<T>> lists = query("key=?", new String[]{key});
        return lists.size() > 0 ? lists.get(0) : null;
    }

    public boolean existsByKey(String key) {
        // Counts the matching rows without building any entities.
        return count("key=?", new String[]{key}) > 0;
    }

    @Override
    public CacheEntity<T> parseCursorToBean(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(CacheEntity<T> bean) {
        return CacheEntity.getContentValues(bean);
    }

    @Override
    protected String getTableName() {
        return "cache_table";
    }
}
