/*
 * Declares reads and writes on the FwInfo table, which look up firmware entries by version, by
 * devIc and chipType, or by all three.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.melvivan.utman.db.entity.FwInfo;

import java.util.List;

@Dao
public interface FwInfoDao {
    @Insert
    long insert(FwInfo records);

    @Insert
    long[] insert(FwInfo... records);

    /**
     * update and delete return how many rows changed; 0 means no row matched.
     */
    @Update
    int update(FwInfo records);

    @Delete
    int delete(FwInfo records);

    @Delete
    int delete(FwInfo... records);

    @Query("select * from FwInfo where fwVersion = :fwVersion")
    List<FwInfo> getAllFrom(String fwVersion);

    @Query("select * from FwInfo where devIc = :devIc and chipType = :chipType and fwVersion = :ver")
    FwInfo getFwInfo(int devIc,int chipType, String ver);

    @Query("select binA_md5 from FwInfo where devIc = :devIc and chipType = :chipType and fwVersion = :ver")
    String getFirstBinMd5Checksum(int devIc, int chipType, String ver);

    @Query("select * from FwInfo where devIc = :devIc and chipType = :chipType")
    List<FwInfo> getDevFwInfoList(int devIc,int chipType);
}
