/*
 * Declares the Room lookups and writes for the PubgmGunInfo table, whose rows are matched by name
 * and scope and further by posture, muzzle, butt, handle and type. Room builds the implementation
 * from the annotations, binding each :param placeholder to the method parameter of that name. The
 * sixteen numbered single-row lookups all match name, scope and type; numbers 1 to 8 also match
 * posture while 9 to 16 drop it, and within each group the eight methods cover every combination
 * of muzzle, butt and handle, from all three down to none. A caller can widen a search by moving
 * to a variant with fewer filters when a narrower one returns null.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.melvivan.utman.db.entity.PubgmGunInfo;

import java.util.List;

/**
 * Every string filter uses "=", so passing null for muzzle, butt or handle matches no row and the
 * lookup returns null; to ignore an attachment, call the variant that leaves it out.
 */
@Dao
public interface PubgmGunInfoDao {
    /**
     * Unlike the numbered variants this lookup ignores type and has no ORDER BY, so when several
     * rows match, which one comes back is not fixed by the query.
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and muzzle = :muzzle and butt = :butt and handle = :handle limit 1")
    PubgmGunInfo getPubgmGunInfo(String name, int scope, int posture, String muzzle, String butt,
                                 String handle);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope and posture = :posture " +
            "and muzzle = :muzzle and butt = :butt and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo1(String name, int scope, int posture, String muzzle, String butt,
                                 String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and muzzle = :muzzle and butt = :butt and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo2(String name, int scope, int posture, String muzzle, String butt,
                                 int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and muzzle = :muzzle and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo3(String name, int scope, int posture, String muzzle, String handle,
                                 int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and butt = :butt and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo4(String name, int scope, int posture, String butt, String handle,
                                 int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and muzzle = :muzzle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo5(String name, int scope, int posture, String muzzle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo6(String name, int scope, int posture, String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and butt = :butt and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo7(String name, int scope, int posture, String butt, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and posture = :posture and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo8(String name, int scope, int posture, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and muzzle = :muzzle and butt = :butt and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo9(String name, int scope, String muzzle, String butt,
                                 String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and muzzle = :muzzle and butt = :butt and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo10(String name, int scope, String muzzle, String butt, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and muzzle = :muzzle and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo11(String name, int scope, String muzzle, String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and butt = :butt and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo12(String name, int scope, String butt, String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and muzzle = :muzzle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo13(String name, int scope, String muzzle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and handle = :handle and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo14(String name, int scope, String handle, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and butt = :butt and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo15(String name, int scope, String butt, int type);

    /**
     * 取最近时间更新的一条数据
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope " +
            "and type = :type " +
            "order by updateTime desc limit 1")
    PubgmGunInfo getPubgmGunInfo16(String name, int scope, int type);

    @Insert
    long[] insert(PubgmGunInfo... gunInfos);

    /**
     * Rows are matched by primary key alone; the result is the number actually removed, 0 if none
     * matched.
     */
    @Delete
    int delete(PubgmGunInfo... gunInfos);

    /**
     * Single-row form of the varargs delete, returning 0 or 1.
     */
    @Delete
    int delete(PubgmGunInfo gunInfo);

    /**
     * Returns the new row id and throws on a primary key conflict, like the array form.
     */
    @Insert
    long insert(PubgmGunInfo gunInfo);

    /**
     * Finds the row by primary key and overwrites all of its columns with the object's values;
     * returns 0 when no row has that key.
     */
    @Update
    int update(PubgmGunInfo gunInfo);

    /**
     * All rows for a name and scope across every type, newest updateTime first; an empty list when
     * none match.
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope order by updateTime desc")
    List<PubgmGunInfo> getPubgmGunInfoList(String name, int scope);

    /**
     * Same ordering limited to one type, so apart from ties on updateTime its first element is
     * what getPubgmGunInfo16 returns for the same arguments.
     */
    @Query("select * from PubgmGunInfo where name = :name and scope = :scope and type = :type " +
            "order by updateTime desc")
    List<PubgmGunInfo> getPubgmGunInfoList(String name, int scope, int type);

    /**
     * Counts every row in the table, whatever its name, scope or type.
     */
    @Query("select count(*) from PubgmGunInfo")
    int getCount();
}
