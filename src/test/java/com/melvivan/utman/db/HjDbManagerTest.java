package com.melvivan.utman.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.melvivan.detect.hpjy.GunForceStore;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.db.entity.FwInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HjDbManagerTest {

    /** The app's start seeds the firmware URLs in the background; waits for the last one. */
    private static void awaitSeeds() throws InterruptedException {
        TestSupport.settle(() -> HjDbManager.get().db().accessFwInfo().getFwInfo(17, 0, "8.1.751") != null);
    }

    @Test
    public void startSeedsTheDefaultFirmwareUrls() throws Exception {
        awaitSeeds();
        FwInfo xmax = HjDbManager.get().db().accessFwInfo().getFwInfo(14, 0, "8.1.751");
        assertEquals("http://static.firmware-files.example/firmwares/vendors/XMax_Bb-8.1.751.bin", xmax.getImgBbUrl());
        assertEquals(4, HjDbManager.get().db().accessFwInfo().getAllFrom("8.1.751").size());
    }

    @Test
    public void version7DatabaseIsMigratedKeepingItsFirmwareChecksums() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitSeeds();
        HjDbManager.get().db().close();
        app.deleteDatabase("hj");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hj"), null);
        old.execSQL("CREATE TABLE FwInfo (devIc INTEGER NOT NULL, chipType INTEGER NOT NULL, fwVersion TEXT NOT NULL,"
                + " md5Checksum TEXT, PRIMARY KEY(devIc, chipType, fwVersion))");
        old.execSQL("CREATE TABLE app_info (label TEXT, icon_url TEXT, is_general INTEGER NOT NULL, is_delete INTEGER NOT NULL,"
                + " user_confirm_mode INTEGER NOT NULL, package_name TEXT NOT NULL, game_id INTEGER NOT NULL,"
                + " is_black INTEGER NOT NULL, PRIMARY KEY(package_name))");
        old.execSQL("CREATE TABLE firmware_weak (id INTEGER NOT NULL, date_added TEXT, date_modified TEXT, version TEXT,"
                + " device TEXT, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE pkg_store (pkg_name TEXT NOT NULL, download_url TEXT, type INTEGER NOT NULL,"
                + " PRIMARY KEY(pkg_name, type))");
        old.execSQL("INSERT INTO FwInfo VALUES (3, 1, '7.0.1', 'abc')");
        old.setVersion(7);
        old.close();

        HjDbManager.get().init(app);
        assertEquals("abc", HjDbManager.get().db().accessFwInfo().getFirstBinMd5Checksum(3, 1, "7.0.1"));
        assertEquals(0, HjDbManager.get().db().accessOldVersionUrls().query(3).size());
        GunForceStore.saveGunForce("AKM", 4, 1, null, null, null, 30, 1);
        assertEquals(30, GunForceStore.queryGunForce("AKM", 4, 1, "无", "无", "无"));
    }
}
