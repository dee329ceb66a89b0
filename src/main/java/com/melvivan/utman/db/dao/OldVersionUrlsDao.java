/*
 * Declares Room access to the OldVersionUrls table: a batch insert returning row ids, a lookup of
 * one imgAUrl by devIc and verMainSeg, and all rows for a devIc.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.melvivan.utman.db.entity.OldVersionUrls;

import java.util.List;

@Dao
public interface OldVersionUrlsDao {


    @Insert
    long[] addOldVersions(OldVersionUrls... oldVersionUrls);

    @Query("select imgAUrl from OldVersionUrls where devIc = :devIc and verMainSeg = :verMainSeg")
    String queryUrlA(int devIc, int verMainSeg);


    @Query("select * from OldVersionUrls where devIc = :devIc")
    List<OldVersionUrls> query(int devIc);

}
