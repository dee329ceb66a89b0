/*
 * Room database schema that lists six entity classes at schema version 10. Room generates the
 * subclass that implements each abstract accessor and returns that entity's DAO. Code obtains the
 * instance through HjDbManager.get().db().
 */
package com.melvivan.utman.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.melvivan.utman.db.dao.AppInfoDao;
import com.melvivan.utman.db.dao.FwDao;
import com.melvivan.utman.db.dao.FwInfoDao;
import com.melvivan.utman.db.dao.OldVersionUrlsDao;
import com.melvivan.utman.db.dao.PkgStoreDao;
import com.melvivan.utman.db.dao.PubgmGunInfoDao;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.FwInfo;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;
import com.melvivan.utman.db.entity.OldVersionUrls;
import com.melvivan.utman.db.entity.PkgStore;
import com.melvivan.utman.db.entity.PubgmGunInfo;

/**
 * Version 10 must equal the end version of the last Migration added in HjDbManager. If it is
 * raised without a matching migration, Room throws when an older database file is opened.
 */
@Database(entities = {PubgmGunInfo.class,AppInfo.class, FwVersionWeakRecord.class, FwInfo.class, PkgStore.class, OldVersionUrls.class}, version = 10)
public abstract class HjDb extends RoomDatabase {

    // Each accessor below is implemented by Room and returns the DAO for its tables.
    public abstract PubgmGunInfoDao pubgmGunInfo();
    public abstract AppInfoDao appInfoDao();
    public abstract FwInfoDao accessFwInfo();
    public abstract FwDao fwDao();
    public abstract PkgStoreDao pkgStore();
    public abstract OldVersionUrlsDao accessOldVersionUrls();
}
