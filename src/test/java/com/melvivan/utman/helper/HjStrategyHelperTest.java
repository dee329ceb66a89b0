package com.melvivan.utman.helper;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.hjdevice.HJDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.touch.DefaultGameStrategy;
import app.touch.GameDataStrategy;
import app.touch.PrefsManager;
import app.touch.UtmanStrategy;

import static com.melvivan.utman.TestSupport.bluetooth;
import static com.melvivan.utman.TestSupport.forgetStrategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The game-mode rules: which mode a saved choice, a device and a game resolve to, and which
 * strategy a mode gets.
 */
@RunWith(RobolectricTestRunner.class)
public class HjStrategyHelperTest {
    private final HjStrategyHelper helper = HjStrategyHelper.getInstance();
    private final HJDevice d3 = new HJDevice("00:11:22:33:44:55", "HJ D3       A1");

    @After
    public void tearDown() {
        helper.setModelStrategy(null);
        forgetStrategy();
    }

    @Test
    public void savedChoiceResolvesByDevice() {
        int[][] savedNullD3 = {{0, 1, 0}, {-2, 1, 0}, {1, 1, 1}, {2, 2, 2}, {7, -1, -1}};
        for (int[] row : savedNullD3) {
            PrefsManager.getInstance().setGameModelStrategy(row[0]);
            assertEquals("saved " + row[0] + ", no device", row[1], helper.resolveMode(null, "com.game"));
            assertEquals("saved " + row[0] + ", D3", row[2], helper.resolveMode(d3, "com.game"));
        }
    }

    @Test
    public void usbDeviceAndGameRulesOverrideTheSavedChoice() {
        PrefsManager.getInstance().setGameModelStrategy(2);
        assertEquals(3, helper.resolveMode(bluetooth("K5 pad"), "com.netease.hyxd.aligames"));
        assertEquals(1, helper.resolveMode(d3, "com.netease.hyxd.aligames"));
        assertEquals(1, helper.resolveMode(bluetooth("HJ Xmax     01"), "com.tencent.tmgp.cf"));
        assertEquals(2, helper.resolveMode(bluetooth("HJ Xmax     01"), "com.tencent.tmgp.sgame"));
    }

    @Test
    public void phoneOnTheServersListFallsBackToMode1() {
        helper.setModelStrategy(new Gson().fromJson("{\"utman\":{\"notSupportPhone\":[\"" + Build.MODEL + "\"]}}",
                ModelStrategy.class));
        PrefsManager.getInstance().setGameModelStrategy(0);
        assertTrue(helper.isRestrictedPhone());
        assertEquals(1, helper.resolveMode(d3, "com.game"));
    }

    @Test
    public void strategyIsKeptForTheSameModeDeviceAndGameOnly() {
        Context context = RuntimeEnvironment.getApplication();
        HjStrategyHelper.Strategy xiaoy = helper.obtainStrategy(1, context, d3, "com.game");
        assertTrue(xiaoy instanceof GameDataStrategy);
        assertSame(xiaoy, helper.obtainStrategy(1, context, d3, "com.game"));
        assertSame(xiaoy, helper.currentOrDefaultStrategy(context, null, "other"));
        assertNotSame(xiaoy, helper.obtainStrategy(1, context, d3, "com.other"));
        assertTrue(helper.obtainStrategy(0, context, d3, "com.other") instanceof UtmanStrategy);
        assertEquals(DefaultGameStrategy.class, helper.obtainStrategy(-2, context, d3, "com.other").getClass());
    }
}
