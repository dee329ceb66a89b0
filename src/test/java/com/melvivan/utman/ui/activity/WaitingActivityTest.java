package com.melvivan.utman.ui.activity;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.touch.PrefsManager;

import io.reactivex.plugins.RxJavaPlugins;

import static android.os.Looper.getMainLooper;
import static com.melvivan.utman.TestSupport.idle;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1, the startup gate: the launcher puts the waiting screen on top, which asks for storage, binds the device
 * service, tries the touch server and, with no device anywhere, hands over to the connection help.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void launcherGateWithoutADeviceOpensTheConnectionHelp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConnectQuestionActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(ConnectQuestionActivity.class, launch).setup();
        idle();
        Intent waiting = next(false, WaitingActivity.class.getName());

        shadowOf(app).grantPermissions(STORAGE);
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class, waiting).setup().get();
        idle();
        assertTrue(HjApp.getInstance().getRuntimeState().isReady());
        next(true, HJDeviceService.class.getName());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        // the touch server files are not installed here: the gate says so and goes on
        assertEquals(app.getString(R.string.touch_server_start_failed_file_error) + app.getString(R.string.active_copy_error_tips),
                ShadowToast.getTextOfLatestToast());
        next(false, ConnectQuestionFActivity.class.getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBondedGamepadOfTheModelLastChosenIsConnected() {
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(pad).setName("HJ D3       ");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
        PrefsManager.getInstance().putValue("sp_selected_dev_name", "HJ D3       ");
        shadowOf(app).grantPermissions(STORAGE);
        Robolectric.buildActivity(WaitingActivity.class).setup();
        idle();
        Intent connect = next(false, ConnectingActivity.class.getName());
        assertEquals(pad, connect.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void refusedStorageWarnsAndGoesNowhere() {
        WaitingActivity activity = Robolectric.buildActivity(WaitingActivity.class).setup().get();
        idle();
        Fragment asking = activity.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        asking.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.read_write_permission_forbid_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyAGateStillOpenTimesOutAfterFifteenSeconds() {
        ActivityController<WaitingActivity> paused = Robolectric.buildActivity(WaitingActivity.class).setup().pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertNull(ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(paused.get()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }

        Robolectric.buildActivity(WaitingActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(app.getString(R.string.copy_file_overtime) + app.getString(R.string.active_copy_error_tips),
                ShadowToast.getTextOfLatestToast());
        next(false, ConnectQuestionFActivity.class.getName());
    }
}
