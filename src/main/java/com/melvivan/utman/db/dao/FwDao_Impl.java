/*
 * Implements FwDao over a RoomDatabase, mapping FwVersionWeakRecord objects to and from the five
 * firmware_weak columns. The constructor prepares an insert-or-replace adapter and an update
 * adapter matched on id. Each write runs one of these adapters inside a transaction that commits
 * only when no exception escapes. Each read binds its string arguments into a pooled
 * RoomSQLiteQuery, maps every cursor row into a new record, and closes the cursor and releases the
 * query in finally.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.entity.FwVersionWeakRecord;

import java.util.ArrayList;
import java.util.List;

public class FwDao_Impl implements FwDao {
  private final RoomDatabase __db;

  /**
   * Shared by both insert overloads; it also binds id, so a record's own id decides which row it
   * lands in or replaces.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFwVersionWeakRecord;

  /**
   * Used only by update; it matches rows by id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFwVersionWeakRecord;

  public FwDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFwVersionWeakRecord = new EntityInsertionAdapter<FwVersionWeakRecord>(__db) {
      @Override
      public String createQuery() {
        // id is the key that the update adapter matches on, and it is bound here too. Under OR
        // REPLACE, inserting a record whose id already exists therefore replaces that row instead
        // of adding one.
        return "INSERT OR REPLACE INTO `firmware_weak`(`id`,`date_added`,`date_modified`,`version`,`device`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FwVersionWeakRecord value) {
        // Bind positions follow the column list: 1 id, 2 date_added, 3 date_modified, 4 version, 5
        // device.
        stmt.bindLong(1, value.getId());
        if (value.getDateAdd() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateAdd());
        }
        if (value.getDateModified() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDateModified());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getDevice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDevice());
        }
      }
    };
    this.__updateAdapterOfFwVersionWeakRecord = new EntityDeletionOrUpdateAdapter<FwVersionWeakRecord>(__db) {
      @Override
      public String createQuery() {
        // An id with no matching row updates nothing. OR ABORT turns a constraint violation into
        // an error, which skips the commit in update so the transaction rolls back.
        return "UPDATE OR ABORT `firmware_weak` SET `id` = ?,`date_added` = ?,`date_modified` = ?,`version` = ?,`device` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FwVersionWeakRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getDateAdd() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateAdd());
        }
        if (value.getDateModified() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDateModified());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getDevice() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDevice());
        }
        // Position 6 is the WHERE key and reuses the id written to position 1. An update can
        // therefore rewrite every other column but never move a record to a new id.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public List<Long> insert(FwVersionWeakRecord... records) {
    // The whole batch shares one transaction: an exception skips setTransactionSuccessful, and
    // endTransaction in finally rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      // Holds one row id per record, in argument order.
      List<Long> _result = __insertionAdapterOfFwVersionWeakRecord.insertAndReturnIdsList(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(List<FwVersionWeakRecord> records) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfFwVersionWeakRecord.insertAndReturnIdsList(records);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(FwVersionWeakRecord... records) {
    __db.beginTransaction();
    try {
      // Updates each record in turn inside the transaction, so a failure partway through also
      // undoes the earlier updates.
      __updateAdapterOfFwVersionWeakRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FwVersionWeakRecord> getRecord(String revertedVer, String devType) {
    final String _sql = "SELECT * FROM firmware_weak where version = ? and device = ?";
    // The query has two bind parameters, version at position 1 and device at position 2. _argIndex
    // must follow the order of the ? marks in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and version = NULL is never true, so a null version or
    // device returns an empty list.
    if (revertedVer == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, revertedVer);
    }
    _argIndex = 2;
    if (devType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved by name once, before the loop; a missing column throws before
      // any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDateAdd = _cursor.getColumnIndexOrThrow("date_added");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      // No matching row gives an empty list, never null.
      final List<FwVersionWeakRecord> _result = new ArrayList<FwVersionWeakRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FwVersionWeakRecord _item;
        _item = new FwVersionWeakRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDateAdd;
        _tmpDateAdd = _cursor.getString(_cursorIndexOfDateAdd);
        _item.setDateAdd(_tmpDateAdd);
        final String _tmpDateModified;
        _tmpDateModified = _cursor.getString(_cursorIndexOfDateModified);
        _item.setDateModified(_tmpDateModified);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        _item.setDevice(_tmpDevice);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FwVersionWeakRecord> getRecord(String devType) {
    // Uses the same mapping as the two-argument overload but filters by device only, so records of
    // every version for that device are returned.
    final String _sql = "SELECT * FROM firmware_weak where device = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (devType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDateAdd = _cursor.getColumnIndexOrThrow("date_added");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfDevice = _cursor.getColumnIndexOrThrow("device");
      final List<FwVersionWeakRecord> _result = new ArrayList<FwVersionWeakRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FwVersionWeakRecord _item;
        _item = new FwVersionWeakRecord();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDateAdd;
        _tmpDateAdd = _cursor.getString(_cursorIndexOfDateAdd);
        _item.setDateAdd(_tmpDateAdd);
        final String _tmpDateModified;
        _tmpDateModified = _cursor.getString(_cursorIndexOfDateModified);
        _item.setDateModified(_tmpDateModified);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final String _tmpDevice;
        _tmpDevice = _cursor.getString(_cursorIndexOfDevice);
        _item.setDevice(_tmpDevice);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled query is handed
      // back.
      _cursor.close();
      _statement.release();
    }
  }
}
