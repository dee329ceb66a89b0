/*
 * Declares the queries and writes on the app_info table: bulk inserts that replace clashing rows,
 * whole-entity updates, lookups by package name or game id, and a reset of every row's
 * user_confirm_mode.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
public interface AppInfoDao {

    @Insert(onConflict = REPLACE)
    List<Long> addApp(AppInfo... appInfos);

    @Insert(onConflict = REPLACE)
    List<Long> addApp(List<AppInfo> appInfoList);

    @Update
    void updateAppInfo(AppInfo... appInfos);

    @Query("SELECT * FROM app_info")
    List<AppInfo> getAllAppInfo();

    @Query("SELECT * FROM app_info WHERE is_delete = 0")
    List<AppInfo> getNotDeleteAppInfo();

    /**
     * Writes -99 into user_confirm_mode on every row of app_info, since the statement has no WHERE
     * clause.
     */
    @Query("UPDATE app_info SET user_confirm_mode = -99")
    void resetConfirmMode();

    @Query("SELECT label FROM app_info where game_id = :gameid")
    List<String> getGameNameById(int gameid);

    /**
     * Returns a plain int, so a package with no row yields 0 rather than null.
     */
    @Query("SELECT game_id FROM app_info WHERE package_name=:pkgName")
    int getGameIdByPkgName(String pkgName);

    @Query("SELECT user_confirm_mode FROM app_info WHERE package_name=:pkgName")
    int getUserConfirmModeByPkgName(String pkgName);

    @Query("SELECT * FROM app_info WHERE package_name = :pkgName")
    AppInfo getAppInfoByPkgName(String pkgName);
}
