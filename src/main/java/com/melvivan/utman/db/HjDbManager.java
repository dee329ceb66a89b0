/*
 * Process-wide holder of the Room database stored in the file "hj". get() lazily creates the
 * single manager, and init(Context) must run before db() returns anything but null. init builds
 * the database with chained migrations and then, on an IO thread, inserts four default firmware
 * rows if they are missing. FwInfoMigration rebuilds the FwInfo table on the way to version 9, and
 * MyMigration adds the PubgmGunInfo table from 9 to 10. For example, a version-3 file runs 3→9 and
 * then 9→10.
 */
package com.melvivan.utman.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.db.entity.FwInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 数据库单例类
 */
public class HjDbManager {
    private final static String TAG = "HjDbManager";

    /**
     * The singleton, created once inside the class lock in get().
     */
    private static HjDbManager mHjDbImpl;

    /**
     * Kept from init; only its application context is handed to Room.
     */
    private static Context mContext;

    /**
     * Stays null until init runs; db() simply returns it.
     */
    private HjDb mHjDb;

    private HjDbManager() {
    }

    /**
     * The synchronized block keeps concurrent first calls from creating two managers; the return
     * happens after the lock is released.
     */
    public static HjDbManager get() {
        synchronized (HjDbManager.class) {
            if (mHjDbImpl == null) {
                mHjDbImpl = new HjDbManager();
            }
        }
        return mHjDbImpl;
    }

    public void init(Context c) {
        mContext = c;
        // allowMainThreadQueries lets DAO calls run on the main thread without Room throwing. Only
        // files at versions 2, 3, 7, 8 or 9 have a migration path to 10. Calling init again builds
        // another database instance and reruns the seeding.
        mHjDb = Room.databaseBuilder(mContext.getApplicationContext(),
                HjDb.class, "hj")
                .allowMainThreadQueries()
                .addMigrations(new FwInfoMigration(2, 9))
                .addMigrations(new FwInfoMigration(3, 9))
                .addMigrations(new FwInfoMigration(7, 9))
                .addMigrations(new FwInfoMigration(8, 9))
                .addMigrations(new MyMigration(9, 10))
                .build();
        CompositeDisposable bag = new CompositeDisposable();
        // Captured so the background lambda reads db() from this manager when it runs.
        HjDbManager manager = this;
        // Seed default firmware download URLs in the background
        bag.add(Observable.fromCallable(() -> {
            // Runs on the IO thread, so the 300 ms pause delays only the seeding, not init's
            // return.
            SystemClock.sleep(300);
            // The lookup uses the FwInfo primary key (devIc, chipType, fwVersion). Inserting only
            // when it returns null keeps repeated init calls from adding duplicates. The four
            // blocks differ only in devIc (14 to 17) and in their URLs.
            if (manager.db().accessFwInfo().getFwInfo(14, 0, "8.1.751") == null) {
                FwInfo fwInfo = new FwInfo(14, 0, "8.1.751");
                fwInfo.setImgAsUrl("http://static.firmware-files.example/firmwares/vendors/XMAX_As-8.0.725.bin");
                fwInfo.setImgBbUrl("http://static.firmware-files.example/firmwares/vendors/XMax_Bb-8.1.751.bin");
                fwInfo.setImgBtUrl("http://static.firmware-files.example/firmwares/vendors/XMax_Bt-7.0.629.bin");
                manager.db().accessFwInfo().insert(fwInfo);
            }
            SystemClock.sleep(10);
            if (manager.db().accessFwInfo().getFwInfo(15, 0, "8.1.751") == null) {
                FwInfo fwInfo = new FwInfo(15, 0, "8.1.751");
                fwInfo.setImgAsUrl("http://static.firmware-files.example/firmwares/vendors/NANO_As-8.0.725.bin");
                fwInfo.setImgBbUrl("http://static.firmware-files.example/firmwares/vendors/XMax_Nano_Bb-8.1.751.bin");
                fwInfo.setImgBtUrl("http://static.firmware-files.example/firmwares/vendors/XMax_Nano_Bt-7.0.629.bin");
                manager.db().accessFwInfo().insert(fwInfo);
            }
            SystemClock.sleep(10);
            if (manager.db().accessFwInfo().getFwInfo(16, 0, "8.1.751") == null) {
                FwInfo fwInfo = new FwInfo(16, 0, "8.1.751");
                fwInfo.setImgAsUrl("http://static.firmware-files.example/firmwares/vendors/DMAX3_As-8.0.725.bin");
                fwInfo.setImgBbUrl("http://static.firmware-files.example/firmwares/vendors/DMax3_Bb-8.1.751.bin");
                fwInfo.setImgBtUrl("http://static.firmware-files.example/firmwares/vendors/DMax3_Bt-7.0.629.bin");
                manager.db().accessFwInfo().insert(fwInfo);
            }
            SystemClock.sleep(10);
            if (manager.db().accessFwInfo().getFwInfo(17, 0, "8.1.751") == null) {
                FwInfo fwInfo = new FwInfo(17, 0, "8.1.751");
                fwInfo.setImgAsUrl("http://static.firmware-files.example/firmwares/vendors/KING3_As-8.0.725.bin");
                fwInfo.setImgBbUrl("http://static.firmware-files.example/firmwares/vendors/King3_Bb-8.1.751.bin");
                fwInfo.setImgBtUrl("http://static.firmware-files.example/firmwares/vendors/King3_Bt-7.0.629.bin");
                manager.db().accessFwInfo().insert(fwInfo);
            }
            // The constant 1 is what the success handler prints as "finished:1".
            return 1;
        }).subscribeOn(Schedulers.io())
                .subscribe(
                        integer -> LogUtils.warn(TAG, "fw default url writing finished:%d.", integer),
                        error -> LogUtils.debug(TAG, "fw default url writing failed.", error)));
    }

    public HjDb db() {
        return mHjDb;
    }

    /**
     * Used only for 9→10. It creates PubgmGunInfo and its two indexes.
     */
    public static class MyMigration extends Migration {
        public MyMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("create table PubgmGunInfo (id integer not null primary key autoincrement, name text not null," +
                    " scope integer not null default 0, posture integer not null default 0, muzzle text not null," +
                    " butt text not null, handle text not null, force integer not null default 0, type integer not null default 0," +
                    " addTime integer, updateTime integer)");
            // The index names follow Room's index_<table>_<columns> form. Room checks the schema
            // after migrating and throws if these differ from what the entity declares.
            database.execSQL("CREATE INDEX index_PubgmGunInfo_name_scope_type_updateTime ON PubgmGunInfo (name, scope, type," +
                    " updateTime)");
            database.execSQL("CREATE INDEX index_PubgmGunInfo_name_scope_posture_muzzle_butt_handle ON PubgmGunInfo" +
                    " (name, scope, posture, muzzle, butt, handle)");
        }
    }

    /**
     * Rebuilds FwInfo through a temporary table, since SQLite's ALTER TABLE cannot change a
     * primary key. The steps are create, copy, drop the old table, then rename the new one.
     */
    public static class FwInfoMigration extends Migration {
        public FwInfoMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Only a version-7 file also gets the OldVersionUrls table. Files starting at 2, 3 or
            // 8 skip it.
            if (startVersion == 7) {
                database.execSQL("create table OldVersionUrls (devIc integer not null, verMainSeg integer not null, imgAUrl text," +
                        " imgBUrl text, addTime integer, updateTime integer, primary key(devIc, verMainSeg))");
            }
            database.execSQL("create table FwInfo_temp (devIc integer not null, chipType integer not null, fwVersion text not" +
                    " null, binA_md5 text, binB_md5 text, binC_md5 text, binA_url text, binB_url text, binC_url text, addTime" +
                    " integer, updateTime integer, primary key(devIc, chipType, fwVersion))");
            // Only the three key columns and md5Checksum (into binA_md5) carry over. The URL
            // columns, the other checksums and both times start as null.
            database.execSQL("insert into FwInfo_temp (devIc, chipType, fwVersion, binA_md5) select devIc, chipType, fwVersion, md5Checksum from FwInfo");
            database.execSQL("drop table FwInfo");
            // The rename comes after the drop, so the name FwInfo is free when the new table takes
            // it.
            database.execSQL("alter table FwInfo_temp rename to FwInfo");
        }
    }
}
