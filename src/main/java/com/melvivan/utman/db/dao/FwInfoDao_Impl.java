/*
 * Implements data access for the FwInfo table on a Room database. The constructor builds three
 * adapters once, holding the INSERT, DELETE and UPDATE statements, and each adapter binds an
 * entity's fields to its statement. The write methods run those adapters inside a transaction that
 * is marked successful only after the statement returns. The reads bind their arguments to a
 * pooled query, then either return one column or map each cursor row back to a FwInfo, and they
 * close the cursor and release the query in finally blocks. Rows are matched by devIc, chipType
 * and fwVersion, and the addTime and updateTime columns carry the entity's TimeTuple.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.TimeTuple;
import com.melvivan.utman.db.entity.FwInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared as raw types, so passing a FwInfo to them is an unchecked call;
 * the annotation keeps those calls from warning.
 */
@SuppressWarnings("unchecked")
public class FwInfoDao_Impl implements FwInfoDao {
  /**
   * Database that every statement and query here runs against; it also owns the transaction that
   * the write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert; it binds eleven values in the
   * column order of its INSERT text.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFwInfo;

  /**
   * Matches a row only by devIc, chipType and fwVersion; every other field of the passed entity is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFwInfo;

  /**
   * Rewrites all eleven columns of the row whose three matching columns equal the entity's current
   * values.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFwInfo;

  public FwInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR ABORT, a constraint conflict aborts the statement and throws. The caller's
    // transaction is then never marked successful and rolls back, so an existing row is not
    // overwritten.
    this.__insertionAdapterOfFwInfo = new EntityInsertionAdapter<FwInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `FwInfo`(`devIc`,`chipType`,`fwVersion`,`binA_md5`,`binB_md5`,`binC_md5`,`binA_url`,`binB_url`,`binC_url`,`addTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FwInfo value) {
        // Parameter positions must follow the column list in createQuery: devIc is 1, chipType 2,
        // fwVersion 3, the three checksums 4 to 6 and the three URLs 7 to 9.
        stmt.bindLong(1, value.getDevIc());
        stmt.bindLong(2, value.getChipType());
        // Each nullable string is checked first, so a null becomes SQL NULL instead of being
        // passed to bindString.
        if (value.getFwVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFwVersion());
        }
        // The getter names differ from the column names: ImgAs, ImgBb and ImgBt go to the binA,
        // binB and binC columns, for the checksums here and for the URLs at 7 to 9.
        if (value.getImgAsMd5Checksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImgAsMd5Checksum());
        }
        if (value.getImgBbMd5Checksum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgBbMd5Checksum());
        }
        if (value.getImgBtMd5Checksum() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImgBtMd5Checksum());
        }
        if (value.getImgAsUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImgAsUrl());
        }
        if (value.getImgBbUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgBbUrl());
        }
        if (value.getImgBtUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImgBtUrl());
        }
        // The TimeTuple is flattened into two columns. A null tuple writes NULL to both, which the
        // readers below turn back into a null tuple.
        final TimeTuple _tmpTimeTuple = value.getTimeTuple();
        if (_tmpTimeTuple != null) {
          stmt.bindLong(10, _tmpTimeTuple.getAddTime());
          stmt.bindLong(11, _tmpTimeTuple.getUpdateTime());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // Deletes by the three matching values only. A null fwVersion binds NULL, and since NULL =
    // NULL is never true in SQL, such a delete matches no row and counts 0.
    this.__deletionAdapterOfFwInfo = new EntityDeletionOrUpdateAdapter<FwInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FwInfo` WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FwInfo value) {
        stmt.bindLong(1, value.getDevIc());
        stmt.bindLong(2, value.getChipType());
        if (value.getFwVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFwVersion());
        }
      }
    };
    // Binds 1 to 11 as the new values and 12 to 14 as the WHERE key, all taken from the same
    // object. If devIc is changed from 5 to 6 before update, the WHERE looks for devIc 6, so
    // unless such a row exists nothing is written and 0 is returned.
    this.__updateAdapterOfFwInfo = new EntityDeletionOrUpdateAdapter<FwInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `FwInfo` SET `devIc` = ?,`chipType` = ?,`fwVersion` = ?,`binA_md5` = ?,`binB_md5` = ?,`binC_md5` = ?,`binA_url` = ?,`binB_url` = ?,`binC_url` = ?,`addTime` = ?,`updateTime` = ? WHERE `devIc` = ? AND `chipType` = ? AND `fwVersion` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FwInfo value) {
        stmt.bindLong(1, value.getDevIc());
        stmt.bindLong(2, value.getChipType());
        if (value.getFwVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFwVersion());
        }
        if (value.getImgAsMd5Checksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImgAsMd5Checksum());
        }
        if (value.getImgBbMd5Checksum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgBbMd5Checksum());
        }
        if (value.getImgBtMd5Checksum() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getImgBtMd5Checksum());
        }
        if (value.getImgAsUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImgAsUrl());
        }
        if (value.getImgBbUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgBbUrl());
        }
        if (value.getImgBtUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImgBtUrl());
        }
        // Same flattening as in the insert adapter: a missing tuple leaves both time columns NULL.
        final TimeTuple _tmpTimeTuple = value.getTimeTuple();
        if (_tmpTimeTuple != null) {
          stmt.bindLong(10, _tmpTimeTuple.getAddTime());
          stmt.bindLong(11, _tmpTimeTuple.getUpdateTime());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // The WHERE key repeats the values bound at 1 to 3, so the SET leaves the key columns
        // unchanged on any row it matches.
        stmt.bindLong(12, value.getDevIc());
        stmt.bindLong(13, value.getChipType());
        if (value.getFwVersion() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getFwVersion());
        }
      }
    };
  }

  /**
   * Returns the new row id. The transaction commits only if insertAndReturnId returns normally; an
   * aborted insert throws, and endTransaction in finally rolls it back.
   */
  @Override
  public long insert(final FwInfo fwInfo) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFwInfo.insertAndReturnId(fwInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go in one transaction, so a single conflict throws and rolls back the whole batch.
   * Otherwise one id comes back per entity.
   */
  @Override
  public long[] insert(final FwInfo... fwInfoArr) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfFwInfo.insertAndReturnIdsArray(fwInfoArr);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has the entity's three matching
   * values.
   */
  @Override
  public int delete(final FwInfo fwInfo) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfFwInfo.handle(fwInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sums the rows removed across all given entities in one transaction. An entity that matches
   * nothing adds 0 instead of failing.
   */
  @Override
  public int delete(final FwInfo... fwInfoArr) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfFwInfo.handleMultiple(fwInfoArr);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, which is 0 when no row carries the entity's current devIc,
   * chipType and fwVersion.
   */
  @Override
  public int update(final FwInfo fwInfo) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfFwInfo.handle(fwInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads only the binA_md5 column of the matching row. Null comes back both when no row matches
   * and when that column is NULL, so the result alone cannot tell the two apart.
   */
  @Override
  public String getFirstBinMd5Checksum(int devIc, int chipType, String fwVersion) {
    final String _sql = "select binA_md5 from FwInfo where devIc = ? and chipType = ? and fwVersion = ?";
    // The pooled query is sized for three arguments, one per placeholder, and the finally block
    // below releases it after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, devIc);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chipType);
    _argIndex = 3;
    // A null fwVersion binds NULL, and fwVersion = NULL matches no row, so the method then returns
    // null.
    if (fwVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fwVersion);
    }
    // Runs outside any transaction; the finally block closes the cursor and releases the statement
    // even when reading throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Column 0 is binA_md5, the only column selected. If several rows matched, only the first is
      // read.
      if(_cursor.moveToFirst()) {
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
   * Uses the same match as getFirstBinMd5Checksum but returns the whole row as a FwInfo. It
   * returns null when nothing matches, and reads only the first row if several match.
   */
  @Override
  public FwInfo getFwInfo(int devIc, int chipType, String fwVersion) {
    final String _sql = "select * from FwInfo where devIc = ? and chipType = ? and fwVersion = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, devIc);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chipType);
    _argIndex = 3;
    if (fwVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fwVersion);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once. A missing column throws
      // IllegalArgumentException here, before any row is read.
      final int _cursorIndexOfDevIc = _cursor.getColumnIndexOrThrow("devIc");
      final int _cursorIndexOfChipType = _cursor.getColumnIndexOrThrow("chipType");
      final int _cursorIndexOfFwVersion = _cursor.getColumnIndexOrThrow("fwVersion");
      final int _cursorIndexOfImgAsMd5Checksum = _cursor.getColumnIndexOrThrow("binA_md5");
      final int _cursorIndexOfImgBbMd5Checksum = _cursor.getColumnIndexOrThrow("binB_md5");
      final int _cursorIndexOfImgBtMd5Checksum = _cursor.getColumnIndexOrThrow("binC_md5");
      final int _cursorIndexOfImgAsUrl = _cursor.getColumnIndexOrThrow("binA_url");
      final int _cursorIndexOfImgBbUrl = _cursor.getColumnIndexOrThrow("binB_url");
      final int _cursorIndexOfImgBtUrl = _cursor.getColumnIndexOrThrow("binC_url");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final FwInfo _result;
      if(_cursor.moveToFirst()) {
        final int _tmpDevIc;
        _tmpDevIc = _cursor.getInt(_cursorIndexOfDevIc);
        final int _tmpChipType;
        _tmpChipType = _cursor.getInt(_cursorIndexOfChipType);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        final TimeTuple _tmpTimeTuple;
        // A TimeTuple is built unless both time columns are NULL; a row with only one NULL column
        // still gets a tuple, with that column read through getLong.
        if (_cursor.isNull(_cursorIndexOfAddTime) && _cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpTimeTuple = null;
        } else {
          final long _tmpAddTime;
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime,_tmpUpdateTime);
        }
        // The three matching values go through the constructor and the other columns through
        // setters; the tuple is set last.
        _result = new FwInfo(_tmpDevIc,_tmpChipType,_tmpFwVersion);
        final String _tmpImgAsMd5Checksum;
        _tmpImgAsMd5Checksum = _cursor.getString(_cursorIndexOfImgAsMd5Checksum);
        _result.setImgAsMd5Checksum(_tmpImgAsMd5Checksum);
        final String _tmpImgBbMd5Checksum;
        _tmpImgBbMd5Checksum = _cursor.getString(_cursorIndexOfImgBbMd5Checksum);
        _result.setImgBbMd5Checksum(_tmpImgBbMd5Checksum);
        final String _tmpImgBtMd5Checksum;
        _tmpImgBtMd5Checksum = _cursor.getString(_cursorIndexOfImgBtMd5Checksum);
        _result.setImgBtMd5Checksum(_tmpImgBtMd5Checksum);
        final String _tmpImgAsUrl;
        _tmpImgAsUrl = _cursor.getString(_cursorIndexOfImgAsUrl);
        _result.setImgAsUrl(_tmpImgAsUrl);
        final String _tmpImgBbUrl;
        _tmpImgBbUrl = _cursor.getString(_cursorIndexOfImgBbUrl);
        _result.setImgBbUrl(_tmpImgBbUrl);
        final String _tmpImgBtUrl;
        _tmpImgBtUrl = _cursor.getString(_cursorIndexOfImgBtUrl);
        _result.setImgBtUrl(_tmpImgBtUrl);
        _result.setTimeTuple(_tmpTimeTuple);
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
   * Returns every row for the devIc and chipType pair, one per stored fwVersion, in a new list. No
   * match yields an empty list, never null.
   */
  @Override
  public List<FwInfo> getDevFwInfoList(int devIc, int chipType) {
    final String _sql = "select * from FwInfo where devIc = ? and chipType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, devIc);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chipType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDevIc = _cursor.getColumnIndexOrThrow("devIc");
      final int _cursorIndexOfChipType = _cursor.getColumnIndexOrThrow("chipType");
      final int _cursorIndexOfFwVersion = _cursor.getColumnIndexOrThrow("fwVersion");
      final int _cursorIndexOfImgAsMd5Checksum = _cursor.getColumnIndexOrThrow("binA_md5");
      final int _cursorIndexOfImgBbMd5Checksum = _cursor.getColumnIndexOrThrow("binB_md5");
      final int _cursorIndexOfImgBtMd5Checksum = _cursor.getColumnIndexOrThrow("binC_md5");
      final int _cursorIndexOfImgAsUrl = _cursor.getColumnIndexOrThrow("binA_url");
      final int _cursorIndexOfImgBbUrl = _cursor.getColumnIndexOrThrow("binB_url");
      final int _cursorIndexOfImgBtUrl = _cursor.getColumnIndexOrThrow("binC_url");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // Presized to the row count, so the adds in the loop never need to grow the list.
      final List<FwInfo> _result = new ArrayList<FwInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FwInfo _item;
        final int _tmpDevIc;
        _tmpDevIc = _cursor.getInt(_cursorIndexOfDevIc);
        final int _tmpChipType;
        _tmpChipType = _cursor.getInt(_cursorIndexOfChipType);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        final TimeTuple _tmpTimeTuple;
        if (_cursor.isNull(_cursorIndexOfAddTime) && _cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpTimeTuple = null;
        } else {
          final long _tmpAddTime;
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime,_tmpUpdateTime);
        }
        _item = new FwInfo(_tmpDevIc,_tmpChipType,_tmpFwVersion);
        final String _tmpImgAsMd5Checksum;
        _tmpImgAsMd5Checksum = _cursor.getString(_cursorIndexOfImgAsMd5Checksum);
        _item.setImgAsMd5Checksum(_tmpImgAsMd5Checksum);
        final String _tmpImgBbMd5Checksum;
        _tmpImgBbMd5Checksum = _cursor.getString(_cursorIndexOfImgBbMd5Checksum);
        _item.setImgBbMd5Checksum(_tmpImgBbMd5Checksum);
        final String _tmpImgBtMd5Checksum;
        _tmpImgBtMd5Checksum = _cursor.getString(_cursorIndexOfImgBtMd5Checksum);
        _item.setImgBtMd5Checksum(_tmpImgBtMd5Checksum);
        final String _tmpImgAsUrl;
        _tmpImgAsUrl = _cursor.getString(_cursorIndexOfImgAsUrl);
        _item.setImgAsUrl(_tmpImgAsUrl);
        final String _tmpImgBbUrl;
        _tmpImgBbUrl = _cursor.getString(_cursorIndexOfImgBbUrl);
        _item.setImgBbUrl(_tmpImgBbUrl);
        final String _tmpImgBtUrl;
        _tmpImgBtUrl = _cursor.getString(_cursorIndexOfImgBtUrl);
        _item.setImgBtUrl(_tmpImgBtUrl);
        _item.setTimeTuple(_tmpTimeTuple);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows with this fwVersion across every devIc and chipType. A null argument binds
   * NULL and so returns an empty list.
   */
  @Override
  public List<FwInfo> getAllFrom(String fwVersion) {
    final String _sql = "select * from FwInfo where fwVersion = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fwVersion == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fwVersion);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDevIc = _cursor.getColumnIndexOrThrow("devIc");
      final int _cursorIndexOfChipType = _cursor.getColumnIndexOrThrow("chipType");
      final int _cursorIndexOfFwVersion = _cursor.getColumnIndexOrThrow("fwVersion");
      final int _cursorIndexOfImgAsMd5Checksum = _cursor.getColumnIndexOrThrow("binA_md5");
      final int _cursorIndexOfImgBbMd5Checksum = _cursor.getColumnIndexOrThrow("binB_md5");
      final int _cursorIndexOfImgBtMd5Checksum = _cursor.getColumnIndexOrThrow("binC_md5");
      final int _cursorIndexOfImgAsUrl = _cursor.getColumnIndexOrThrow("binA_url");
      final int _cursorIndexOfImgBbUrl = _cursor.getColumnIndexOrThrow("binB_url");
      final int _cursorIndexOfImgBtUrl = _cursor.getColumnIndexOrThrow("binC_url");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<FwInfo> _result = new ArrayList<FwInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FwInfo _item;
        final int _tmpDevIc;
        _tmpDevIc = _cursor.getInt(_cursorIndexOfDevIc);
        final int _tmpChipType;
        _tmpChipType = _cursor.getInt(_cursorIndexOfChipType);
        final String _tmpFwVersion;
        _tmpFwVersion = _cursor.getString(_cursorIndexOfFwVersion);
        final TimeTuple _tmpTimeTuple;
        if (_cursor.isNull(_cursorIndexOfAddTime) && _cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpTimeTuple = null;
        } else {
          final long _tmpAddTime;
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          final long _tmpUpdateTime;
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime,_tmpUpdateTime);
        }
        _item = new FwInfo(_tmpDevIc,_tmpChipType,_tmpFwVersion);
        final String _tmpImgAsMd5Checksum;
        _tmpImgAsMd5Checksum = _cursor.getString(_cursorIndexOfImgAsMd5Checksum);
        _item.setImgAsMd5Checksum(_tmpImgAsMd5Checksum);
        final String _tmpImgBbMd5Checksum;
        _tmpImgBbMd5Checksum = _cursor.getString(_cursorIndexOfImgBbMd5Checksum);
        _item.setImgBbMd5Checksum(_tmpImgBbMd5Checksum);
        final String _tmpImgBtMd5Checksum;
        _tmpImgBtMd5Checksum = _cursor.getString(_cursorIndexOfImgBtMd5Checksum);
        _item.setImgBtMd5Checksum(_tmpImgBtMd5Checksum);
        final String _tmpImgAsUrl;
        _tmpImgAsUrl = _cursor.getString(_cursorIndexOfImgAsUrl);
        _item.setImgAsUrl(_tmpImgAsUrl);
        final String _tmpImgBbUrl;
        _tmpImgBbUrl = _cursor.getString(_cursorIndexOfImgBbUrl);
        _item.setImgBbUrl(_tmpImgBbUrl);
        final String _tmpImgBtUrl;
        _tmpImgBtUrl = _cursor.getString(_cursorIndexOfImgBtUrl);
        _item.setImgBtUrl(_tmpImgBtUrl);
        _item.setTimeTuple(_tmpTimeTuple);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
