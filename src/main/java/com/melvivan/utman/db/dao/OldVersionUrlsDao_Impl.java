/*
 * Implements OldVersionUrlsDao on a Room database. The constructor builds one insertion adapter
 * that binds an OldVersionUrls to a six-column INSERT, and addOldVersions runs it for a whole
 * batch inside one transaction. The two reads bind their arguments to a pooled query that is
 * released in a finally block. One read returns the first row's imgAUrl; the other rebuilds every
 * matching row through the entity's no-argument constructor and setters, folding the time columns
 * back into a TimeTuple.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.TimeTuple;
import com.melvivan.utman.db.entity.OldVersionUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter field is a raw type, so passing the entity array to it is an unchecked call.
 */
@SuppressWarnings("unchecked")
public class OldVersionUrlsDao_Impl implements OldVersionUrlsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfOldVersionUrls;

  public OldVersionUrlsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a conflicting row throws. The batch's transaction is then never marked
    // successful, so every row of that call is rolled back.
    this.__insertionAdapterOfOldVersionUrls = new EntityInsertionAdapter<OldVersionUrls>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `OldVersionUrls`(`devIc`,`verMainSeg`,`imgAUrl`,`imgBUrl`,`addTime`,`updateTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OldVersionUrls value) {
        // Positions follow the column list above: devIc 1, verMainSeg 2, imgAUrl 3, imgBUrl 4,
        // then the two time columns.
        stmt.bindLong(1, value.getDevIc());
        stmt.bindLong(2, value.getVerMainSeg());
        if (value.getImgAUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImgAUrl());
        }
        if (value.getImgBUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImgBUrl());
        }
        // The TimeTuple fills addTime and updateTime, and both become NULL when the tuple is null.
        final TimeTuple _tmpTime = value.getTime();
        if (_tmpTime != null) {
          stmt.bindLong(5, _tmpTime.getAddTime());
          stmt.bindLong(6, _tmpTime.getUpdateTime());
        } else {
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
      }
    };
  }

  /**
   * Returns one row id per argument. A conflict on any row throws after endTransaction has rolled
   * back the whole call.
   */
  @Override
  public long[] addOldVersions(final OldVersionUrls... oldVersionUrls) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfOldVersionUrls.insertAndReturnIdsArray(oldVersionUrls);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns imgAUrl of the first matching row, or null when no row matches or the column is NULL.
   */
  @Override
  public String queryUrlA(int devIc, int verMainSeg) {
    final String _sql = "select imgAUrl from OldVersionUrls where devIc = ? and verMainSeg = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, devIc);
    _argIndex = 2;
    _statement.bindLong(_argIndex, verMainSeg);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is imgAUrl, the only column the query selects.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row stored for devIc, or an empty list when there are none.
   */
  @Override
  public List<OldVersionUrls> query(int devIc) {
    final String _sql = "select * from OldVersionUrls where devIc = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, devIc);
    final Cursor _cursor = __db.query(_statement);
    try {
      // A column missing from the result makes getColumnIndexOrThrow throw here, before any row is
      // read.
      final int _cursorIndexOfDevIc = _cursor.getColumnIndexOrThrow("devIc");
      final int _cursorIndexOfVerMainSeg = _cursor.getColumnIndexOrThrow("verMainSeg");
      final int _cursorIndexOfImgAUrl = _cursor.getColumnIndexOrThrow("imgAUrl");
      final int _cursorIndexOfImgBUrl = _cursor.getColumnIndexOrThrow("imgBUrl");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<OldVersionUrls> _result = new ArrayList<OldVersionUrls>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OldVersionUrls _item;
        final TimeTuple _tmpTime;
        // The tuple stays null only when both time columns are NULL; one NULL column alone still
        // yields a tuple.
        if (_cursor.isNull(_cursorIndexOfAddTime) && _cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpTime = null;
        } else {
          final long _tmpAddTime;
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTime = new TimeTuple(_tmpAddTime,_tmpUpdateTime);
        }
        // Unlike FwInfo, the entity is created empty, and every column, key ones included, is set
        // afterwards through setters.
        _item = new OldVersionUrls();
        final int _tmpDevIc;
        _tmpDevIc = _cursor.getInt(_cursorIndexOfDevIc);
        _item.setDevIc(_tmpDevIc);
        final int _tmpVerMainSeg;
        _tmpVerMainSeg = _cursor.getInt(_cursorIndexOfVerMainSeg);
        _item.setVerMainSeg(_tmpVerMainSeg);
        final String _tmpImgAUrl;
        _tmpImgAUrl = _cursor.getString(_cursorIndexOfImgAUrl);
        _item.setImgAUrl(_tmpImgAUrl);
        final String _tmpImgBUrl;
        _tmpImgBUrl = _cursor.getString(_cursorIndexOfImgBUrl);
        _item.setImgBUrl(_tmpImgBUrl);
        _item.setTime(_tmpTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
