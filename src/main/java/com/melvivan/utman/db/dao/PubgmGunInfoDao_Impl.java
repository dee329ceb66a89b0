/*
 * Persists, removes, updates and looks up PubgmGunInfo rows through a Room database, using
 * SupportSQLite statements for writes and cursors for reads. Writes go through three adapters
 * built once in the constructor; each pairs a fixed SQL statement with a bind method that copies
 * entity fields into numbered placeholders. Every write runs in its own transaction, which commits
 * only if setTransactionSuccessful was reached before endTransaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind their filter arguments in placeholder order, rebuild entities column by
 * column from the cursor, and free the cursor and statement in a finally block. Most single-row
 * lookups filter on name, scope and type plus a varying subset of posture, muzzle, butt and
 * handle, and return the most recently updated match or null.
 */
package com.melvivan.utman.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.melvivan.utman.db.TimeTuple;
import com.melvivan.utman.db.entity.PubgmGunInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PubgmGunInfoDao on top of one RoomDatabase. Every method works synchronously on the
 * calling thread, and each read builds fresh PubgmGunInfo objects, so changing a returned entity
 * has no effect on the table until it is passed back to update.
 */
public class PubgmGunInfoDao_Impl implements PubgmGunInfoDao {
  /**
   * The database that every statement, query and transaction in this class runs against; all three
   * adapters below are bound to this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR ABORT statement with eleven placeholders. Both insert overloads share it,
   * the single insert taking one id back and the varargs insert taking an array of ids.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPubgmGunInfo;

  /**
   * Holds the delete statement, which looks at nothing but the entity's id. Both delete overloads
   * use it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPubgmGunInfo;

  /**
   * Holds the statement that rewrites all eleven columns of the row whose id equals the entity's
   * id. It is used only by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPubgmGunInfo;

  /**
   * The database must be passed in before any method is called, because the adapters capture it at
   * construction and keep no other reference to it.
   */
  public PubgmGunInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter supplies the SQL text and the bind step; the EntityInsertionAdapter
    // base class runs the statement and returns the new row id.
    this.__insertionAdapterOfPubgmGunInfo = new EntityInsertionAdapter<PubgmGunInfo>(__db) {
      @Override
      public String createQuery() {
        // The column list and bind indices must stay in the same order: id is 1, name 2, scope 3,
        // posture 4, muzzle 5, butt 6, handle 7, force 8, type 9, addTime 10, updateTime 11.
        // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 is inserted
        // without an explicit key and the database chooses one. An id of 7 passes through
        // unchanged, and if row 7 already exists, OR ABORT makes the insert fail.
        return "INSERT OR ABORT INTO `PubgmGunInfo`(`id`,`name`,`scope`,`posture`,`muzzle`,`butt`,`handle`,`force`,`type`,`addTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PubgmGunInfo value) {
        // Index 1 feeds the nullif in the SQL. This is why a new entity can keep id 0 and still
        // get a real key from the insert.
        stmt.bindLong(1, value.getId());
        // Every nullable text field goes through a null check like this one, so a null name is
        // stored as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // scope and posture are primitive ints, so they are always bound as integers and need no
        // null branch. A value such as 3 is stored as the integer 3.
        stmt.bindLong(3, value.getScope());
        stmt.bindLong(4, value.getPosture());
        // muzzle, butt and handle follow the same null-to-NULL rule as name, at indices 5, 6 and
        // 7.
        if (value.getMuzzle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMuzzle());
        }
        if (value.getButt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getButt());
        }
        if (value.getHandle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHandle());
        }
        // force and type are primitive ints, bound at indices 8 and 9 with no null case.
        stmt.bindLong(8, value.getForce());
        stmt.bindLong(9, value.getType());
        // addTime and updateTime both come from one embedded TimeTuple object, read once into a
        // local so the null check and both binds see the same object.
        final TimeTuple _tmpTimeTuple = value.getTimeTuple();
        // A present tuple writes both of its longs. An absent tuple writes NULL into both columns,
        // and the readers below turn that pair back into a null tuple.
        if (_tmpTimeTuple != null) {
          stmt.bindLong(10, _tmpTimeTuple.getAddTime());
          stmt.bindLong(11, _tmpTimeTuple.getUpdateTime());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // The deletion adapter's base class runs the statement and reports how many rows it removed.
    // The entity is used only as a carrier for its id.
    this.__deletionAdapterOfPubgmGunInfo = new EntityDeletionOrUpdateAdapter<PubgmGunInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so an entity with id 5 removes row 5 no matter what its
        // name or other fields hold. An id that matches no row removes nothing and yields 0.
        return "DELETE FROM `PubgmGunInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PubgmGunInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter reuses the EntityDeletionOrUpdateAdapter base, which runs the statement
    // and returns the number of rows changed.
    this.__updateAdapterOfPubgmGunInfo = new EntityDeletionOrUpdateAdapter<PubgmGunInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception instead of
        // skipping the row. Twelve placeholders are used: eleven for the SET list, in the same
        // column order as the insert, and a twelfth for the WHERE id.
        return "UPDATE OR ABORT `PubgmGunInfo` SET `id` = ?,`name` = ?,`scope` = ?,`posture` = ?,`muzzle` = ?,`butt` = ?,`handle` = ?,`force` = ?,`type` = ?,`addTime` = ?,`updateTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PubgmGunInfo value) {
        // Unlike the insert there is no nullif here, so id 0 is bound as the integer 0 and can
        // only match a row whose stored id is 0.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getScope());
        stmt.bindLong(4, value.getPosture());
        if (value.getMuzzle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMuzzle());
        }
        if (value.getButt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getButt());
        }
        if (value.getHandle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHandle());
        }
        stmt.bindLong(8, value.getForce());
        stmt.bindLong(9, value.getType());
        // The time columns are handled the same way as on insert. Updating with a null TimeTuple
        // clears both addTime and updateTime to NULL.
        final TimeTuple _tmpTimeTuple = value.getTimeTuple();
        if (_tmpTimeTuple != null) {
          stmt.bindLong(10, _tmpTimeTuple.getAddTime());
          stmt.bindLong(11, _tmpTimeTuple.getUpdateTime());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
        // The WHERE id is bound to the same getId() value as index 1, so the id column is
        // rewritten with its own value and the row keeps its identity. This statement cannot move
        // a row to a different id.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  @Override
  public long insert(PubgmGunInfo pubgmGunInfo) {
    // The insert is wrapped in a transaction. If insertAndReturnId throws, for example because OR
    // ABORT hit an existing id, setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row. With id 0 turned into NULL by nullif, SQLite
      // usually picks one more than the largest existing rowid, for example 10 when the highest is
      // 9.
      long _result = __insertionAdapterOfPubgmGunInfo.insertAndReturnId(pubgmGunInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction sits in finally so the transaction is always closed, whether it is
      // committed or rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public long[] insert(PubgmGunInfo... pubgmGunInfo) {
    // All entities are inserted in one transaction, so a failure on any of them (say the third of
    // five) also undoes the ones before it.
    __db.beginTransaction();
    try {
      // The returned array holds one id per entity, in argument order. With no arguments, nothing
      // is inserted and the array is empty.
      long[] _result = __insertionAdapterOfPubgmGunInfo.insertAndReturnIdsArray(pubgmGunInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PubgmGunInfo pubgmGunInfo) {
    // _total starts at 0 and gets one handle() result added, so the return value is the
    // deleted-row count for this entity's id.
    int _total = 0;
    // The delete runs in a transaction. An exception from the statement skips
    // setTransactionSuccessful, so endTransaction rolls back.
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfPubgmGunInfo.handle(pubgmGunInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PubgmGunInfo... pubgmGunInfo) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and adds up the affected counts. For
      // entities with ids 3, 4 and 99, where 99 does not exist, it returns 2, and all of the
      // deletions commit or roll back together.
      _total +=__deletionAdapterOfPubgmGunInfo.handleMultiple(pubgmGunInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PubgmGunInfo pubgmGunInfo) {
    // Returns how many rows the update changed. When no row has the entity's id, the result is 0
    // and nothing is inserted in its place.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds all twelve placeholders from the one entity and runs the UPDATE once inside
      // the transaction.
      _total +=__updateAdapterOfPubgmGunInfo.handle(pubgmGunInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "select count(*) from PubgmGunInfo";
    // The second argument to acquire is the number of bind arguments. It is 0 because this SQL has
    // no placeholders, and the acquired statement must be handed back with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) without GROUP BY always yields exactly one row, so the first branch is the one
      // normally taken. The else branch returns 0 if the cursor is unexpectedly empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released in finally, so both are freed even
      // if reading the value throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PubgmGunInfo getPubgmGunInfo(String name, int scope, int posture, String muzzle,
      String butt, String handle) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and muzzle = ? and butt = ? and handle = ? limit 1";
    // The count 6 must equal the number of ? marks in _sql; adding or removing a filter means
    // changing both the SQL and this count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    // A null argument is bound as NULL. Because a comparison such as name = NULL is never true in
    // SQL, a null passed for any text filter here matches no row, and the method returns null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    // Placeholders are numbered from 1 in the order they appear in the WHERE clause: name 1, scope
    // 2, posture 3, muzzle 4, butt 5, handle 6.
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    if (muzzle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, muzzle);
    }
    if (butt == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, butt);
    }
    if (handle == null) {
      _statement.bindNull(6);
    } else {
      _statement.bindString(6, handle);
    }
    // The query runs only after every placeholder is bound. A placeholder left unbound would be
    // treated as NULL and match nothing.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if select * does not return a column with that name, which would point to a schema
      // that no longer matches this mapping.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // moveToFirst returns false on an empty result, which leads to the null return instead of an
      // entity.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        // getString on a NULL text column returns null on Android cursors, so a stored NULL comes
        // back as a null field.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // A TimeTuple is built when at least one of the two time columns is non-null; only a row
        // with both columns NULL gets a null tuple, which mirrors how the write adapters store a
        // null tuple. For example, addTime 1000 with updateTime NULL still produces a tuple.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        // The constructor takes the eight data fields but neither the id nor the time tuple, so
        // those two are set on the new object right after it is created.
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        // The id is read with getInt and passed to setId, while the adapters bind it with bindLong
        // from getId().
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setTimeTuple(_tmpTimeTuple);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Same cleanup as the other reads: the cursor is closed and the statement released even if
      // mapping the row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PubgmGunInfo getPubgmGunInfo1(String name, int scope, int posture, String muzzle,
      String butt, String handle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and muzzle = ? and butt = ? and handle = ? and type = ? "
            + "order by updateTime desc limit 1";
    // Seven placeholders: the six of getPubgmGunInfo plus type at index 7.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    if (muzzle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, muzzle);
    }
    if (butt == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, butt);
    }
    if (handle == null) {
      _statement.bindNull(6);
    } else {
      _statement.bindString(6, handle);
    }
    // type is the last condition in the WHERE clause, so it is bound last, at index 7.
    _statement.bindLong(7, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Only the first row of the ordered result is read, the newest by updateTime. LIMIT 1
      // already stops the database from returning more.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // The time columns are rebuilt under the same rule as every other read, so entities from
        // all lookups compare alike on their tuple.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo2(String name, int scope, int posture, String muzzle,
      String butt, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and muzzle = ? and butt = ? and type = ? "
            + "order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    // The bind order here is name 1, scope 2, posture 3, muzzle 4, butt 5, type 6. The index
    // numbers must follow the order of the ? marks in _sql, not the order of the method's
    // parameters.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    if (muzzle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, muzzle);
    }
    if (butt == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, butt);
    }
    // type moves to index 6 because this query has no handle placeholder.
    _statement.bindLong(6, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      // handle is still read back because select * returns every column, so the returned entity is
      // complete even though handle played no part in the filter.
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        // The resulting entity carries whatever handle the chosen row has, which can differ from
        // row to row among the matches.
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo3(String name, int scope, int posture, String muzzle,
      String handle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and muzzle = ? and handle = ? and type = ? "
            + "order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    if (muzzle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, muzzle);
    }
    // handle takes index 5, the slot butt holds in getPubgmGunInfo2, because butt is absent from
    // this query.
    if (handle == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, handle);
    }
    // type goes to index 6, right after handle.
    _statement.bindLong(6, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // Same tuple rule as the other readers: the tuple is null only when both time columns are
        // NULL.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo4(String name, int scope, int posture, String butt,
      String handle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and butt = ? and handle = ? and type = ? "
            + "order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    // With muzzle dropped from the WHERE clause, butt moves up to index 4 and handle to index 5.
    if (butt == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, butt);
    }
    if (handle == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, handle);
    }
    _statement.bindLong(6, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // An empty result from moveToFirst means no row satisfied all six conditions, and null is
      // returned.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo5(String name, int scope, int posture, String muzzle,
      int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and muzzle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    // A null muzzle gives a null result here too, because muzzle = NULL is never true. The call
    // does not match rows that have no muzzle stored.
    if (muzzle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, muzzle);
    }
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // The newest row among the candidates is mapped; older rows with the same filters are never
      // seen by the caller.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo6(String name, int scope, int posture, String handle,
      int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and handle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    // Same null rule as the other text filters: a null handle leads to a null return.
    if (handle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, handle);
    }
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Same mapping as the other single-row reads, applied to the newest matching row.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo7(String name, int scope, int posture, String butt, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and butt = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    if (butt == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, butt);
    }
    // type is the fifth and last placeholder here.
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // The time pair is turned into a TimeTuple unless both columns are NULL.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo8(String name, int scope, int posture, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and posture = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, posture);
    // With no text filters after name, type lands at index 4.
    _statement.bindLong(4, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Any attachment values on the chosen row are copied into the entity as stored, including
      // NULLs.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo9(String name, int scope, String muzzle, String butt,
      String handle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and muzzle = ? and butt = ? and handle = ? and type = ? "
            + "order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    // muzzle binds at index 3 here, since posture no longer takes a slot.
    if (muzzle == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, muzzle);
    }
    if (butt == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, butt);
    }
    if (handle == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, handle);
    }
    _statement.bindLong(6, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Rows with any posture can match, so the returned entity's posture is whatever the newest
      // matching row holds.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo10(String name, int scope, String muzzle, String butt,
      int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and muzzle = ? and butt = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    if (muzzle == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, muzzle);
    }
    if (butt == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, butt);
    }
    // type takes index 5 because two conditions fewer than in getPubgmGunInfo9 come before it.
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Like every single-row read, this returns null when the cursor is empty and otherwise maps
      // only the first, newest row.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo11(String name, int scope, String muzzle, String handle,
      int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and muzzle = ? and handle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    if (muzzle == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, muzzle);
    }
    // handle uses index 4, the slot butt holds in getPubgmGunInfo10.
    if (handle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, handle);
    }
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // Both time columns are checked for NULL before either is read as a long.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo12(String name, int scope, String butt, String handle,
      int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and butt = ? and handle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    // butt binds at index 3 since neither posture nor muzzle precedes it in this WHERE clause.
    if (butt == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, butt);
    }
    if (handle == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, handle);
    }
    _statement.bindLong(5, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Only the first, newest row is turned into an entity; null is returned when none matched.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo13(String name, int scope, String muzzle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and muzzle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    if (muzzle == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, muzzle);
    }
    // type is the fourth and final placeholder.
    _statement.bindLong(4, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // A row whose time columns are both NULL yields an entity whose TimeTuple is null, and
        // under the DESC order such rows come after rows that have an updateTime.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo14(String name, int scope, String handle, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and handle = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    // A null handle gives a null result, because handle = NULL never holds.
    if (handle == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, handle);
    }
    _statement.bindLong(4, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // Maps the newest qualifying row, or returns null when the cursor has no rows.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo15(String name, int scope, String butt, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and butt = ? and type = ? order by updateTime desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    if (butt == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, butt);
    }
    // type completes the four placeholders acquired above.
    _statement.bindLong(4, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // The tuple rule is the same here as in the other readers, so this lookup and the others
        // build entities the same way.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public PubgmGunInfo getPubgmGunInfo16(String name, int scope, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and type = ? order by updateTime desc limit 1";
    // Three placeholders, bound as name 1, scope 2, type 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final PubgmGunInfo _result;
      // With so few filters, several rows often qualify; only the newest by updateTime is mapped
      // and returned.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _result = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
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

  @Override
  public List<PubgmGunInfo> getPubgmGunInfoList(String name, int scope, int type) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "and type = ? order by updateTime desc";
    // Same three placeholders as getPubgmGunInfo16, but without LIMIT, so the cursor can hold many
    // rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    _statement.bindLong(3, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The list is sized from the cursor's row count, so adding the rows does not grow it. A
      // count of 0 gives an empty list.
      final List<PubgmGunInfo> _result = new ArrayList<PubgmGunInfo>(_cursor.getCount());
      // A fresh cursor sits before the first row, so moveToNext visits every row in query order
      // and stops after the last, which keeps the list in descending updateTime order.
      while(_cursor.moveToNext()) {
        final PubgmGunInfo _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // The time pair is rebuilt for each row under the same both-NULL rule as the single-row
        // reads.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        // A new entity is created for each row, with id and tuple set afterwards, then appended in
        // cursor order.
        _item = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTimeTuple(_tmpTimeTuple);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and statement are freed only after every row has been copied into the list, so
      // the returned list does not depend on the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PubgmGunInfo> getPubgmGunInfoList(String name, int scope) {
    final String _sql = "select * from PubgmGunInfo where name = ? and scope = ? "
            + "order by updateTime desc";
    // Two placeholders, bound as name 1 and scope 2. A null name binds NULL and so yields an empty
    // list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, scope);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
      final int _cursorIndexOfPosture = _cursor.getColumnIndexOrThrow("posture");
      final int _cursorIndexOfMuzzle = _cursor.getColumnIndexOrThrow("muzzle");
      final int _cursorIndexOfButt = _cursor.getColumnIndexOrThrow("butt");
      final int _cursorIndexOfHandle = _cursor.getColumnIndexOrThrow("handle");
      final int _cursorIndexOfForce = _cursor.getColumnIndexOrThrow("force");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("addTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<PubgmGunInfo> _result = new ArrayList<PubgmGunInfo>(_cursor.getCount());
      // Each row from first to last becomes one entity, so the list preserves the descending
      // updateTime order.
      while(_cursor.moveToNext()) {
        final PubgmGunInfo _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpScope;
        _tmpScope = _cursor.getInt(_cursorIndexOfScope);
        final int _tmpPosture;
        _tmpPosture = _cursor.getInt(_cursorIndexOfPosture);
        final String _tmpMuzzle;
        _tmpMuzzle = _cursor.getString(_cursorIndexOfMuzzle);
        final String _tmpButt;
        _tmpButt = _cursor.getString(_cursorIndexOfButt);
        final String _tmpHandle;
        _tmpHandle = _cursor.getString(_cursorIndexOfHandle);
        final int _tmpForce;
        _tmpForce = _cursor.getInt(_cursorIndexOfForce);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final TimeTuple _tmpTimeTuple;
        final long _tmpAddTime;
        final long _tmpUpdateTime;
        // As in every read, the tuple is null only when both addTime and updateTime are NULL.
        if (!_cursor.isNull(_cursorIndexOfAddTime) || !_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
          _tmpTimeTuple = new TimeTuple(_tmpAddTime, _tmpUpdateTime);
        }  else  {
          _tmpTimeTuple = null;
        }
        _item = new PubgmGunInfo(_tmpName, _tmpScope, _tmpPosture, _tmpMuzzle, _tmpButt, _tmpHandle, _tmpForce, _tmpType);
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTimeTuple(_tmpTimeTuple);
        // Items are appended in cursor order; the size given to the ArrayList above matches the
        // number of rows, so no regrowth happens.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Freeing happens in finally, so a mapping failure partway through still closes the cursor
      // and releases the statement.
      _cursor.close();
      _statement.release();
    }
  }
}
