/*
 * Declares the writes and lookups on the firmware_weak table: inserts that replace clashing rows,
 * whole-record updates, and reads by device alone or by version and device together.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.melvivan.utman.db.entity.FwVersionWeakRecord;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface FwDao {

    @Insert(onConflict = REPLACE)
    List<Long> insert(FwVersionWeakRecord... records);

    @Insert(onConflict = REPLACE)
    List<Long> insert(List<FwVersionWeakRecord> records);

    @Update
    void update(FwVersionWeakRecord... records);

    /**
     * Both version and device must match, and a null for either one matches nothing.
     */
    @Query("SELECT * FROM firmware_weak where version = :revertedVer and device = :devType")
    List<FwVersionWeakRecord> getRecord(String revertedVer, String devType);

    @Query("SELECT * FROM firmware_weak where device = :devType")
    List<FwVersionWeakRecord> getRecord(String devType);
}
