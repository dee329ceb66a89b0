/*
 * Declares Room access to the pkg_store table: clearing it, inserting rows that replace any
 * conflicting row, updating rows, and reading them all or filtered by type or pkg_name.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.melvivan.utman.db.entity.PkgStore;

import java.util.List;

@Dao
public interface PkgStoreDao {
    @Query("DELETE FROM pkg_store")
    void delete();

    /**
     * REPLACE removes a row that conflicts with a new one before inserting it, so re-adding an
     * existing entry overwrites it instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> addPkgStore(PkgStore... pkgStores);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> addPkgStore(List<PkgStore> pkgStores);

    @Update
    void update(PkgStore... pkgStores);


    @Query("SELECT * FROM pkg_store")
    List<PkgStore> getAllPkgStore();

    @Query("SELECT * FROM pkg_store WHERE type = 0")
    List<PkgStore> getUninstallPkgStore();

    @Query("SELECT * FROM pkg_store WHERE type = 1")
    List<PkgStore> getBlackPkgStore();

    @Query("SELECT * FROM pkg_store WHERE type = 2")
    List<PkgStore> getDownloadPkgStore();

    /**
     * Passing 0, 1 or 2 returns the same rows as the matching fixed-type query above.
     */
    @Query("SELECT * FROM pkg_store WHERE type=:type")
    List<PkgStore> getPkgStoreByType(int type);

    @Query("SELECT * FROM pkg_store WHERE pkg_name=:pkgName")
    List<PkgStore> getPkgStoreByPkgName(String pkgName);
}
