/*
 * Defines a six-table SQLite schema and hands out the data-access objects that work on it.
 * createOpenHelper wraps a RoomOpenHelper delegate into the open helper built by the configured
 * factory. Through that delegate the schema is created on a fresh database, dropped for a rebuild,
 * and checked after migrations. On open, the delegate stores the database and starts change
 * tracking over the tables that createInvalidationTracker names. clearAllTables empties every
 * table in one transaction, and each DAO accessor creates its object at most once under a lock on
 * this instance.
 */
package com.melvivan.utman.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.melvivan.utman.db.dao.AppInfoDao;
import com.melvivan.utman.db.dao.AppInfoDao_Impl;
import com.melvivan.utman.db.dao.FwDao;
import com.melvivan.utman.db.dao.FwDao_Impl;
import com.melvivan.utman.db.dao.FwInfoDao;
import com.melvivan.utman.db.dao.FwInfoDao_Impl;
import com.melvivan.utman.db.dao.OldVersionUrlsDao;
import com.melvivan.utman.db.dao.OldVersionUrlsDao_Impl;
import com.melvivan.utman.db.dao.PkgStoreDao;
import com.melvivan.utman.db.dao.PkgStoreDao_Impl;
import com.melvivan.utman.db.dao.PubgmGunInfoDao;
import com.melvivan.utman.db.dao.PubgmGunInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database for HjDb. Schema text, validation tables, tracker names and clear statements
 * are written out separately, so they must be kept in step by hand.
 */
@SuppressWarnings("unchecked")
public class HjDb_Impl extends HjDb {
  /**
   * Each of these six volatile fields caches one DAO and stays null until its accessor first runs.
   * Volatile makes a DAO written inside the lock visible to threads that read the field without
   * locking.
   */
  private volatile PubgmGunInfoDao _pubgmGunInfoDao;

  private volatile AppInfoDao _appInfoDao;

  private volatile FwDao _fwDao;

  private volatile FwInfoDao _fwInfoDao;

  private volatile PkgStoreDao _pkgStoreDao;

  private volatile OldVersionUrlsDao _oldVersionUrlsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument 10 is the schema version. The first hash string must equal the value
    // that createAllTables writes into room_master_table; the open helper compares the two when
    // the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert. addTime and
        // updateTime are the only columns here that may be NULL, and validateMigration must mark
        // exactly those two as nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PubgmGunInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `scope` INTEGER NOT NULL, `posture` INTEGER NOT NULL, `muzzle` TEXT NOT NULL, `butt` TEXT NOT NULL, `handle` TEXT NOT NULL, `force` INTEGER NOT NULL, `type` INTEGER NOT NULL, `addTime` INTEGER, `updateTime` INTEGER)");
        // The column order of this index must match the ordered list that validateMigration gives
        // for it, or the schema check after a migration fails.
        _db.execSQL("CREATE  INDEX `index_PubgmGunInfo_name_scope_type_updateTime` ON `PubgmGunInfo` (`name`, `scope`, `type`, `updateTime`)");
        _db.execSQL("CREATE  INDEX `index_PubgmGunInfo_name_scope_posture_muzzle_butt_handle` ON `PubgmGunInfo` (`name`, `scope`, `posture`, `muzzle`, `butt`, `handle`)");
        // package_name is the sole primary key, so one row is kept per package. label and icon_url
        // are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_info` (`label` TEXT, `icon_url` TEXT, `is_general` INTEGER NOT NULL, `is_delete` INTEGER NOT NULL, `user_confirm_mode` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `game_id` INTEGER NOT NULL, `is_black` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firmware_weak` (`id` INTEGER NOT NULL, `date_added` TEXT, `date_modified` TEXT, `version` TEXT, `device` TEXT, PRIMARY KEY(`id`))");
        // The key spans three columns. Two rows may share devIc and chipType as long as their
        // fwVersion differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FwInfo` (`devIc` INTEGER NOT NULL, `chipType` INTEGER NOT NULL, `fwVersion` TEXT NOT NULL, `binA_md5` TEXT, `binB_md5` TEXT, `binC_md5` TEXT, `binA_url` TEXT, `binB_url` TEXT, `binC_url` TEXT, `addTime` INTEGER, `updateTime` INTEGER, PRIMARY KEY(`devIc`, `chipType`, `fwVersion`))");
        // The key is (pkg_name, type), so one package name can appear once for each type value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pkg_store` (`pkg_name` TEXT NOT NULL, `download_url` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`pkg_name`, `type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OldVersionUrls` (`devIc` INTEGER NOT NULL, `verMainSeg` INTEGER NOT NULL, `imgAUrl` TEXT, `imgBUrl` TEXT, `addTime` INTEGER, `updateTime` INTEGER, PRIMARY KEY(`devIc`, `verMainSeg`))");
        // room_master_table holds the identity hash of the schema that is in use; it is checked
        // against the hash passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id together with INSERT OR REPLACE keeps a single row, so running this again
        // after a drop overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a1253b10beab238c335cdd63ce7c3af2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the six entity tables are dropped; room_master_table survives and its row is
        // rewritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `PubgmGunInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `app_info`");
        _db.execSQL("DROP TABLE IF EXISTS `firmware_weak`");
        _db.execSQL("DROP TABLE IF EXISTS `FwInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `pkg_store`");
        _db.execSQL("DROP TABLE IF EXISTS `OldVersionUrls`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, and the null check skips the loop
        // in that case. Callbacks run in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before user callbacks run, so
        // code inside those callbacks already sees an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // For each table, an expected TableInfo is built here and compared against the live
        // schema. The fourth Column argument is the column's position in the primary key, where 0
        // means it is not part of the key. For example, FwInfo below uses devIc=1, chipType=2 and
        // fwVersion=3, matching PRIMARY KEY(devIc, chipType, fwVersion).
        final HashMap<String, TableInfo.Column> _columnsPubgmGunInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsPubgmGunInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPubgmGunInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPubgmGunInfo.put("scope", new TableInfo.Column("scope", "INTEGER", true, 0));
        _columnsPubgmGunInfo.put("posture", new TableInfo.Column("posture", "INTEGER", true, 0));
        _columnsPubgmGunInfo.put("muzzle", new TableInfo.Column("muzzle", "TEXT", true, 0));
        _columnsPubgmGunInfo.put("butt", new TableInfo.Column("butt", "TEXT", true, 0));
        _columnsPubgmGunInfo.put("handle", new TableInfo.Column("handle", "TEXT", true, 0));
        _columnsPubgmGunInfo.put("force", new TableInfo.Column("force", "INTEGER", true, 0));
        _columnsPubgmGunInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPubgmGunInfo.put("addTime", new TableInfo.Column("addTime", "INTEGER", false, 0));
        _columnsPubgmGunInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPubgmGunInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPubgmGunInfo = new HashSet<TableInfo.Index>(2);
        _indicesPubgmGunInfo.add(new TableInfo.Index("index_PubgmGunInfo_name_scope_type_updateTime", false, Arrays.asList("name", "scope", "type", "updateTime")));
        _indicesPubgmGunInfo.add(new TableInfo.Index("index_PubgmGunInfo_name_scope_posture_muzzle_butt_handle", false, Arrays.asList("name", "scope", "posture", "muzzle", "butt", "handle")));
        final TableInfo _infoPubgmGunInfo = new TableInfo("PubgmGunInfo", _columnsPubgmGunInfo, _foreignKeysPubgmGunInfo, _indicesPubgmGunInfo);
        // TableInfo.read builds a description of the table as it actually exists in the database.
        // Any difference in columns, types, nullability, key positions or the listed indices makes
        // equals return false, and the exception text prints both descriptions.
        final TableInfo _existingPubgmGunInfo = TableInfo.read(_db, "PubgmGunInfo");
        if (! _infoPubgmGunInfo.equals(_existingPubgmGunInfo)) {
          throw new IllegalStateException("Migration didn't properly handle PubgmGunInfo(com.melvivan.utman.db.entity.PubgmGunInfo).\n"
                  + " Expected:\n" + _infoPubgmGunInfo + "\n"
                  + " Found:\n" + _existingPubgmGunInfo);
        }
        // app_info has no indices and no foreign keys, so both expected sets are empty.
        // package_name is the only key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsAppInfo.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsAppInfo.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0));
        _columnsAppInfo.put("is_general", new TableInfo.Column("is_general", "INTEGER", true, 0));
        _columnsAppInfo.put("is_delete", new TableInfo.Column("is_delete", "INTEGER", true, 0));
        _columnsAppInfo.put("user_confirm_mode", new TableInfo.Column("user_confirm_mode", "INTEGER", true, 0));
        _columnsAppInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
        _columnsAppInfo.put("game_id", new TableInfo.Column("game_id", "INTEGER", true, 0));
        _columnsAppInfo.put("is_black", new TableInfo.Column("is_black", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppInfo = new TableInfo("app_info", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
        final TableInfo _existingAppInfo = TableInfo.read(_db, "app_info");
        if (! _infoAppInfo.equals(_existingAppInfo)) {
          throw new IllegalStateException("Migration didn't properly handle app_info(com.melvivan.utman.db.entity.AppInfo).\n"
                  + " Expected:\n" + _infoAppInfo + "\n"
                  + " Found:\n" + _existingAppInfo);
        }
        // All columns except id are nullable, which matches the CREATE TABLE statement where only
        // id is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsFirmwareWeak = new HashMap<String, TableInfo.Column>(5);
        _columnsFirmwareWeak.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFirmwareWeak.put("date_added", new TableInfo.Column("date_added", "TEXT", false, 0));
        _columnsFirmwareWeak.put("date_modified", new TableInfo.Column("date_modified", "TEXT", false, 0));
        _columnsFirmwareWeak.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsFirmwareWeak.put("device", new TableInfo.Column("device", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmwareWeak = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmwareWeak = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmwareWeak = new TableInfo("firmware_weak", _columnsFirmwareWeak, _foreignKeysFirmwareWeak, _indicesFirmwareWeak);
        final TableInfo _existingFirmwareWeak = TableInfo.read(_db, "firmware_weak");
        if (! _infoFirmwareWeak.equals(_existingFirmwareWeak)) {
          throw new IllegalStateException("Migration didn't properly handle firmware_weak(com.melvivan.utman.db.entity.FwVersionWeakRecord).\n"
                  + " Expected:\n" + _infoFirmwareWeak + "\n"
                  + " Found:\n" + _existingFirmwareWeak);
        }
        // fwVersion is TEXT yet still part of the key, at position 3. The nine remaining columns
        // are nullable.
        final HashMap<String, TableInfo.Column> _columnsFwInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsFwInfo.put("devIc", new TableInfo.Column("devIc", "INTEGER", true, 1));
        _columnsFwInfo.put("chipType", new TableInfo.Column("chipType", "INTEGER", true, 2));
        _columnsFwInfo.put("fwVersion", new TableInfo.Column("fwVersion", "TEXT", true, 3));
        _columnsFwInfo.put("binA_md5", new TableInfo.Column("binA_md5", "TEXT", false, 0));
        _columnsFwInfo.put("binB_md5", new TableInfo.Column("binB_md5", "TEXT", false, 0));
        _columnsFwInfo.put("binC_md5", new TableInfo.Column("binC_md5", "TEXT", false, 0));
        _columnsFwInfo.put("binA_url", new TableInfo.Column("binA_url", "TEXT", false, 0));
        _columnsFwInfo.put("binB_url", new TableInfo.Column("binB_url", "TEXT", false, 0));
        _columnsFwInfo.put("binC_url", new TableInfo.Column("binC_url", "TEXT", false, 0));
        _columnsFwInfo.put("addTime", new TableInfo.Column("addTime", "INTEGER", false, 0));
        _columnsFwInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFwInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFwInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFwInfo = new TableInfo("FwInfo", _columnsFwInfo, _foreignKeysFwInfo, _indicesFwInfo);
        final TableInfo _existingFwInfo = TableInfo.read(_db, "FwInfo");
        if (! _infoFwInfo.equals(_existingFwInfo)) {
          throw new IllegalStateException("Migration didn't properly handle FwInfo(com.melvivan.utman.db.entity.FwInfo).\n"
                  + " Expected:\n" + _infoFwInfo + "\n"
                  + " Found:\n" + _existingFwInfo);
        }
        // type is a key column at position 2 even though it is declared after download_url; the
        // position comes from the PRIMARY KEY clause, not from column order.
        final HashMap<String, TableInfo.Column> _columnsPkgStore = new HashMap<String, TableInfo.Column>(3);
        _columnsPkgStore.put("pkg_name", new TableInfo.Column("pkg_name", "TEXT", true, 1));
        _columnsPkgStore.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0));
        _columnsPkgStore.put("type", new TableInfo.Column("type", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPkgStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPkgStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPkgStore = new TableInfo("pkg_store", _columnsPkgStore, _foreignKeysPkgStore, _indicesPkgStore);
        final TableInfo _existingPkgStore = TableInfo.read(_db, "pkg_store");
        if (! _infoPkgStore.equals(_existingPkgStore)) {
          throw new IllegalStateException("Migration didn't properly handle pkg_store(com.melvivan.utman.db.entity.PkgStore).\n"
                  + " Expected:\n" + _infoPkgStore + "\n"
                  + " Found:\n" + _existingPkgStore);
        }
        // The key is (devIc, verMainSeg), and the two image URL columns plus the timestamps may be
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsOldVersionUrls = new HashMap<String, TableInfo.Column>(6);
        _columnsOldVersionUrls.put("devIc", new TableInfo.Column("devIc", "INTEGER", true, 1));
        _columnsOldVersionUrls.put("verMainSeg", new TableInfo.Column("verMainSeg", "INTEGER", true, 2));
        _columnsOldVersionUrls.put("imgAUrl", new TableInfo.Column("imgAUrl", "TEXT", false, 0));
        _columnsOldVersionUrls.put("imgBUrl", new TableInfo.Column("imgBUrl", "TEXT", false, 0));
        _columnsOldVersionUrls.put("addTime", new TableInfo.Column("addTime", "INTEGER", false, 0));
        _columnsOldVersionUrls.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOldVersionUrls = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOldVersionUrls = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOldVersionUrls = new TableInfo("OldVersionUrls", _columnsOldVersionUrls, _foreignKeysOldVersionUrls, _indicesOldVersionUrls);
        final TableInfo _existingOldVersionUrls = TableInfo.read(_db, "OldVersionUrls");
        if (! _infoOldVersionUrls.equals(_existingOldVersionUrls)) {
          throw new IllegalStateException("Migration didn't properly handle OldVersionUrls(com.melvivan.utman.db.entity.OldVersionUrls).\n"
                  + " Expected:\n" + _infoOldVersionUrls + "\n"
                  + " Found:\n" + _existingOldVersionUrls);
        }
      }
    }, "a1253b10beab238c335cdd63ce7c3af2", "dee065b58e027580da805f0b30464ff7");
    // The database file name comes from the configuration. The RoomOpenHelper above becomes the
    // callback, so create, upgrade and open events go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the configuration decides which concrete SQLite helper backs this
    // database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the table names in the schema exactly. Writes to any listed table
    // notify observers of that table.
    return new InvalidationTracker(this, "PubgmGunInfo","app_info","firmware_weak","FwInfo","pkg_store","OldVersionUrls");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is never reached and endTransaction rolls the deletes back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PubgmGunInfo`");
      _db.execSQL("DELETE FROM `app_info`");
      _db.execSQL("DELETE FROM `firmware_weak`");
      _db.execSQL("DELETE FROM `FwInfo`");
      _db.execSQL("DELETE FROM `pkg_store`");
      _db.execSQL("DELETE FROM `OldVersionUrls`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint moves logged pages into the main database file before the VACUUM. The
      // cursor is closed right away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open, it is
      // still active after endTransaction, so the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PubgmGunInfoDao pubgmGunInfo() {
    // Fast path: once the DAO exists it is returned without taking the lock.
    if (_pubgmGunInfoDao != null) {
      return _pubgmGunInfoDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // creating a DAO; the one that enters second reuses the first one's object.
      synchronized(this) {
        if(_pubgmGunInfoDao == null) {
          _pubgmGunInfoDao = new PubgmGunInfoDao_Impl(this);
        }
        return _pubgmGunInfoDao;
      }
    }
  }

  @Override
  public AppInfoDao appInfoDao() {
    // Follows the same once-only creation as pubgmGunInfo(); the AppInfoDao_Impl it builds is
    // bound to this database instance.
    if (_appInfoDao != null) {
      return _appInfoDao;
    } else {
      synchronized(this) {
        if(_appInfoDao == null) {
          _appInfoDao = new AppInfoDao_Impl(this);
        }
        return _appInfoDao;
      }
    }
  }

  @Override
  public FwDao fwDao() {
    // FwDao_Impl is also given this instance, so its queries run through this database's open
    // helper and transactions.
    if (_fwDao != null) {
      return _fwDao;
    } else {
      synchronized(this) {
        if(_fwDao == null) {
          _fwDao = new FwDao_Impl(this);
        }
        return _fwDao;
      }
    }
  }

  @Override
  public FwInfoDao accessFwInfo() {
    // The accessor is named accessFwInfo but caches into _fwInfoDao. It shares the lock on this
    // with every other accessor, so creating one DAO briefly blocks the others' slow paths.
    if (_fwInfoDao != null) {
      return _fwInfoDao;
    } else {
      synchronized(this) {
        if(_fwInfoDao == null) {
          _fwInfoDao = new FwInfoDao_Impl(this);
        }
        return _fwInfoDao;
      }
    }
  }

  @Override
  public PkgStoreDao pkgStore() {
    // pkgStore() returns the same PkgStoreDao on every call after the first, for as long as this
    // database object lives.
    if (_pkgStoreDao != null) {
      return _pkgStoreDao;
    } else {
      synchronized(this) {
        if(_pkgStoreDao == null) {
          _pkgStoreDao = new PkgStoreDao_Impl(this);
        }
        return _pkgStoreDao;
      }
    }
  }

  @Override
  public OldVersionUrlsDao accessOldVersionUrls() {
    // The last lazily created DAO. Like the others, it is never reset, so it keeps pointing at
    // this database even after clearAllTables.
    if (_oldVersionUrlsDao != null) {
      return _oldVersionUrlsDao;
    } else {
      synchronized(this) {
        if(_oldVersionUrlsDao == null) {
          _oldVersionUrlsDao = new OldVersionUrlsDao_Impl(this);
        }
        return _oldVersionUrlsDao;
      }
    }
  }
}
