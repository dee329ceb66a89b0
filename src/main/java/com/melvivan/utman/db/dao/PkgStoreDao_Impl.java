/*
 * Stores and reads rows of the pkg_store table, each holding pkg_name, download_url and an integer
 * type, through Room. The constructor builds one insert adapter, one update adapter and one shared
 * delete statement against the same database, and every later call reuses them. Each write method
 * runs inside a transaction that commits only if setTransactionSuccessful is reached, so an
 * exception part way leaves the table as it was. Each read method runs a SELECT outside any
 * transaction and copies every cursor row into a new PkgStore, then closes the cursor and releases
 * the query in a finally block.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.melvivan.utman.db.entity.PkgStore;

import java.util.ArrayList;
import java.util.List;

public class PkgStoreDao_Impl implements PkgStoreDao {
  private final RoomDatabase __db;
  /**
   * Turns a PkgStore into an INSERT OR REPLACE, so a record whose key already exists overwrites
   * the stored row instead of making the insert fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPkgStore;
  /**
   * Turns a PkgStore into an UPDATE that finds the row by the record's own pkg_name and type.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPkgStore;
  /**
   * Reusable statement that empties the table; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;
  public PkgStoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPkgStore = new EntityInsertionAdapter<PkgStore>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE a conflicting row is removed and the new one written, so a duplicate key
        // does not raise an error here.
        return "INSERT OR REPLACE INTO `pkg_store`(`pkg_name`,`download_url`,`type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PkgStore value) {
        // Placeholders count from 1 in the column order of the query; a null name or URL is bound
        // explicitly as SQL NULL rather than passed to bindString.
        if (value.getPkgName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkgName());
        }
        if (value.getDownlaodUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownlaodUrl());
        }
        // type is a primitive int, so it needs no null check and is always bound as a number.
        stmt.bindLong(3, value.getType());
      }
    };
    this.__updateAdapterOfPkgStore = new EntityDeletionOrUpdateAdapter<PkgStore>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE receive the same pkg_name and type, so only download_url can actually
        // change; a record with no matching row updates nothing, and OR ABORT makes a constraint
        // conflict throw and undo this statement.
        return "UPDATE OR ABORT `pkg_store` SET `pkg_name` = ?,`download_url` = ?,`type` = ? WHERE `pkg_name` = ? AND `type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PkgStore value) {
        if (value.getPkgName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkgName());
        }
        if (value.getDownlaodUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownlaodUrl());
        }
        stmt.bindLong(3, value.getType());
        // Parameters 4 and 5 fill the WHERE clause from the same getters as 1 and 3; for example a
        // record with name "a" and type 2 touches only the row ("a", 2).
        if (value.getPkgName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPkgName());
        }
        stmt.bindLong(5, value.getType());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pkg_store";
        return _query;
      }
    };
  }

  @Override
  public List<Long> addPkgStore(PkgStore... record) {
    // All records go in one transaction, so if a later insert throws, endTransaction also rolls
    // back the ones already written because setTransactionSuccessful was skipped.
    __db.beginTransaction();
    try {
      // One row id per record, in the order given; an empty argument gives an empty list.
      List<Long> _result = __insertionAdapterOfPkgStore.insertAndReturnIdsList(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> addPkgStore(List<PkgStore> list) {
    __db.beginTransaction();
    try {
      // Same transaction and result rules as the varargs form, taking a List instead.
      List<Long> _result = __insertionAdapterOfPkgStore.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PkgStore... record) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per record; records matching no row are passed over without error and
      // the updated-row count is discarded.
      __updateAdapterOfPkgStore.handleMultiple(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // The shared statement is taken before the transaction and released only after endTransaction,
    // so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause: every row of pkg_store is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<PkgStore> getAllPkgStore() {
    final String _sql = "SELECT * FROM pkg_store";
    // The query has no placeholders, so zero bind slots are requested.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent.
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // Presized to the cursor's row count; an empty table gives an empty list, not null.
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping a row throws, so the cursor is closed and the query object is
      // released in every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PkgStore> getPkgStoreByType(int type) {
    final String _sql = "SELECT * FROM pkg_store WHERE type=?";
    // One bind slot for the single placeholder, filled at index 1 with the type argument; a type
    // no row has simply yields an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PkgStore> getUninstallPkgStore() {
    // Mapped the same way as getAllPkgStore, keeping only rows whose type is 0.
    final String _sql = "SELECT * FROM pkg_store WHERE type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PkgStore> getBlackPkgStore() {
    // Mapped the same way as getAllPkgStore, keeping only rows whose type is 1.
    final String _sql = "SELECT * FROM pkg_store WHERE type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PkgStore> getDownloadPkgStore() {
    // Mapped the same way as getAllPkgStore, keeping only rows whose type is 2.
    final String _sql = "SELECT * FROM pkg_store WHERE type = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PkgStore> getPkgStoreByPkgName(String pkgName) {
    final String _sql = "SELECT * FROM pkg_store WHERE pkg_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pkgName is bound as NULL, and since pkg_name = NULL is never true in SQL the method
    // then returns an empty list.
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPkgName = _cursor.getColumnIndexOrThrow("pkg_name");
      final int _cursorIndexOfDownlaodUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final List<PkgStore> _result = new ArrayList<PkgStore>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PkgStore _item;
        _item = new PkgStore();
        final String _tmpPkgName;
        _tmpPkgName = _cursor.getString(_cursorIndexOfPkgName);
        _item.setPkgName(_tmpPkgName);
        final String _tmpDownlaodUrl;
        _tmpDownlaodUrl = _cursor.getString(_cursorIndexOfDownlaodUrl);
        _item.setDownlaodUrl(_tmpDownlaodUrl);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
