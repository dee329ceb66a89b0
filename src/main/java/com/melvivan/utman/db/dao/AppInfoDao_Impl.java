/*
 * Implements AppInfoDao over a RoomDatabase, turning AppInfo objects into bound SQL parameters on
 * the way in and back into AppInfo objects from cursors on the way out. The constructor builds
 * three reusable statements once: an insert-or-replace adapter, an update adapter matched on
 * package_name, and a shared statement for the confirm-mode reset. Each write runs inside its own
 * transaction, which commits only when no exception escapes. Each read acquires a pooled
 * RoomSQLiteQuery, binds its arguments, and closes the cursor and releases the query in a finally
 * block. Booleans are stored as 1 or 0 and read back as non-zero.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.melvivan.utman.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDao_Impl implements AppInfoDao {
  /**
   * Database that owns the transactions and runs the queries; every adapter below is built against
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by both addApp overloads to write all eight app_info columns with INSERT
   * OR REPLACE.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppInfo;

  /**
   * Used only by updateAppInfo; it matches rows by package_name.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppInfo;

  /**
   * Holds the parameterless reset statement so that one compiled copy can be reused across
   * resetConfirmMode calls, as long as each call releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetConfirmMode;

  public AppInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that breaks a uniqueness constraint
        // before inserting, so re-adding a known entry overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `app_info`(`label`,`icon_url`,`is_general`,`is_delete`,`user_confirm_mode`,`package_name`,`game_id`,`is_black`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // Bind positions follow the column list in createQuery: 1 label, 2 icon_url, 3 is_general,
        // 4 is_delete, 5 user_confirm_mode, 6 package_name, 7 game_id, 8 is_black. Reordering
        // either side puts values into the wrong columns without any error.
        if (value.getAppLabel() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppLabel());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 or 0, and the readers below turn
        // any non-zero value back into true.
        _tmp = value.isGeneral() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDelete() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getUserConfirmMode());
        if (value.getPkgName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPkgName());
        }
        stmt.bindLong(7, value.getGameId());
        final int _tmp_2;
        _tmp_2 = value.isBlack() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
      }
    };
    this.__updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // Only rows whose package_name equals the entity's package name are touched. An entity
        // with no matching row changes nothing, and OR ABORT turns a constraint violation into an
        // error.
        return "UPDATE OR ABORT `app_info` SET `label` = ?,`icon_url` = ?,`is_general` = ?,`is_delete` = ?,`user_confirm_mode` = ?,`package_name` = ?,`game_id` = ?,`is_black` = ? WHERE `package_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        if (value.getAppLabel() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppLabel());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        final int _tmp;
        _tmp = value.isGeneral() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDelete() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        stmt.bindLong(5, value.getUserConfirmMode());
        if (value.getPkgName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPkgName());
        }
        stmt.bindLong(7, value.getGameId());
        final int _tmp_2;
        _tmp_2 = value.isBlack() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        // Position 9 is the WHERE key and reuses the same package name that is written to position
        // 6. An update therefore can never move a row to a different package name; only an insert
        // can do that.
        if (value.getPkgName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPkgName());
        }
      }
    };
    this.__preparedStmtOfResetConfirmMode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE app_info SET user_confirm_mode = -99";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addApp(AppInfo... appInfos) {
    // The whole batch shares one transaction, so it is all or nothing: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction in finally rolls back the rows
    // already written.
    __db.beginTransaction();
    try {
      // Holds one row id per entity, in argument order; for example, three entities give a list of
      // three ids.
      List<Long> _result = __insertionAdapterOfAppInfo.insertAndReturnIdsList(appInfos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> addApp(List<AppInfo> appInfoList) {
    __db.beginTransaction();
    try {
      // Follows the same path as the varargs overload, so a list and an array of the same entities
      // produce the same rows and ids.
      List<Long> _result = __insertionAdapterOfAppInfo.insertAndReturnIdsList(appInfoList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppInfo(AppInfo... appInfos) {
    __db.beginTransaction();
    try {
      // handleMultiple updates each entity in turn inside the transaction, so a failure partway
      // through also undoes the earlier updates.
      __updateAdapterOfAppInfo.handleMultiple(appInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetConfirmMode() {
    // The statement is acquired before the transaction and released only after endTransaction in
    // finally, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetConfirmMode.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows changed, but this method discards that count.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetConfirmMode.release(_stmt);
    }
  }

  @Override
  public List<AppInfo> getAllAppInfo() {
    final String _sql = "SELECT * FROM app_info";
    // The second argument is the number of bind parameters, which is 0 because this query takes
    // none. The pooled query must be released, and the finally block does that after closing the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, so SELECT * maps correctly
      // whatever the column order. A missing column throws before any row is read.
      final int _cursorIndexOfAppLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfGeneral = _cursor.getColumnIndexOrThrow("is_general");
      final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfUserConfirmMode = _cursor.getColumnIndexOrThrow("user_confirm_mode");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
      final int _cursorIndexOfBlack = _cursor.getColumnIndexOrThrow("is_black");
      // getCount only presizes the list; an empty table gives an empty list, never null.
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        _item = new AppInfo();
        final String _tmpAppLabel;
        _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
        _item.setAppLabel(_tmpAppLabel);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final boolean _tmpGeneral;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGeneral);
        // Any non-zero stored value reads as true: stored 1 or 2 both give true, and 0 gives
        // false.
        _tmpGeneral = _tmp != 0;
        _item.setGeneral(_tmpGeneral);
        final boolean _tmpDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp_1 != 0;
        _item.setDelete(_tmpDelete);
        final int _tmpUserConfirmMode;
        _tmpUserConfirmMode = _cursor.getInt(_cursorIndexOfUserConfirmMode);
        _item.setUserConfirmMode(_tmpUserConfirmMode);
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final int _tmpGameId;
        _tmpGameId = _cursor.getInt(_cursorIndexOfGameId);
        _item.setGameId(_tmpGameId);
        final boolean _tmpBlack;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlack);
        _tmpBlack = _tmp_2 != 0;
        _item.setBlack(_tmpBlack);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getNotDeleteAppInfo() {
    // Uses the same mapping as getAllAppInfo but keeps only rows stored with is_delete 0, which
    // the insert adapter writes when isDelete() is false.
    final String _sql = "SELECT * FROM app_info WHERE is_delete = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfGeneral = _cursor.getColumnIndexOrThrow("is_general");
      final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfUserConfirmMode = _cursor.getColumnIndexOrThrow("user_confirm_mode");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
      final int _cursorIndexOfBlack = _cursor.getColumnIndexOrThrow("is_black");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        _item = new AppInfo();
        final String _tmpAppLabel;
        _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
        _item.setAppLabel(_tmpAppLabel);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final boolean _tmpGeneral;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGeneral);
        _tmpGeneral = _tmp != 0;
        _item.setGeneral(_tmpGeneral);
        final boolean _tmpDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp_1 != 0;
        _item.setDelete(_tmpDelete);
        final int _tmpUserConfirmMode;
        _tmpUserConfirmMode = _cursor.getInt(_cursorIndexOfUserConfirmMode);
        _item.setUserConfirmMode(_tmpUserConfirmMode);
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final int _tmpGameId;
        _tmpGameId = _cursor.getInt(_cursorIndexOfGameId);
        _item.setGameId(_tmpGameId);
        final boolean _tmpBlack;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlack);
        _tmpBlack = _tmp_2 != 0;
        _item.setBlack(_tmpBlack);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getGameNameById(int gameid) {
    final String _sql = "SELECT label FROM app_info where game_id = ?";
    // The query has one bind parameter, which is filled at position 1 with the game id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gameid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // The query selects only label, so column 0 is read directly. Several apps sharing the
        // game id give several labels, and no match gives an empty list.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getGameIdByPkgName(String pkgName) {
    final String _sql = "SELECT game_id FROM app_info WHERE package_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null package name binds SQL NULL, and package_name = NULL is never true, so the lookup
    // then finds no row.
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Only the first matching row is read. With no row the method returns 0, the same value a
      // stored game_id of 0 gives, so the return value alone cannot separate the two cases.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUserConfirmModeByPkgName(String pkgName) {
    final String _sql = "SELECT user_confirm_mode FROM app_info WHERE package_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Falls back to 0 when no row matches, which differs from the -99 that resetConfirmMode
      // writes. After a reset, a known package returns -99 while an unknown one returns 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppInfo getAppInfoByPkgName(String pkgName) {
    final String _sql = "SELECT * FROM app_info WHERE package_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppLabel = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon_url");
      final int _cursorIndexOfGeneral = _cursor.getColumnIndexOrThrow("is_general");
      final int _cursorIndexOfDelete = _cursor.getColumnIndexOrThrow("is_delete");
      final int _cursorIndexOfUserConfirmMode = _cursor.getColumnIndexOrThrow("user_confirm_mode");
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfGameId = _cursor.getColumnIndexOrThrow("game_id");
      final int _cursorIndexOfBlack = _cursor.getColumnIndexOrThrow("is_black");
      final AppInfo _result;
      // Returns null when no row matches; if several rows share the package name, only the first
      // is mapped.
      if(_cursor.moveToFirst()) {
        _result = new AppInfo();
        final String _tmpAppLabel;
        _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
        _result.setAppLabel(_tmpAppLabel);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final boolean _tmpGeneral;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfGeneral);
        _tmpGeneral = _tmp != 0;
        _result.setGeneral(_tmpGeneral);
        final boolean _tmpDelete;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDelete);
        _tmpDelete = _tmp_1 != 0;
        _result.setDelete(_tmpDelete);
        final int _tmpUserConfirmMode;
        _tmpUserConfirmMode = _cursor.getInt(_cursorIndexOfUserConfirmMode);
        _result.setUserConfirmMode(_tmpUserConfirmMode);
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _result.setPkgName(_tmpPkgName);
        final int _tmpGameId;
        _tmpGameId = _cursor.getInt(_cursorIndexOfGameId);
        _result.setGameId(_tmpGameId);
        final boolean _tmpBlack;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBlack);
        _tmpBlack = _tmp_2 != 0;
        _result.setBlack(_tmpBlack);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs in finally, so the cursor is closed and the pooled query is given back even
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
