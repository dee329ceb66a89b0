package com.melvivan.utman.hjdevice;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;

import com.melvivan.utman.TestSupport;
import com.melvivan.utman.app.HjApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3, the device service: the manager starts and binds it; without a gamepad it reports none. When another app's
 * controller service announces a shutdown, it lets go of its gamepads and connects no new one until this app
 * starts a connection itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HJDeviceServiceTest {
    private Application app;
    private HJDeviceManager manager;
    private BluetoothDevice pad;
    private ServiceController<HJDeviceService> controller;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        manager = HJDeviceManager.getInstance();
        pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(pad).setName("HJ K3       ");
    }

    @After
    public void tearDown() {
        controller.destroy();
        // the manager is a process-wide singleton
        manager.setService(null);
    }

    /** Creates the service the manager has started and hands its binder to the manager's binding. */
    private HJDeviceService bind() {
        manager.bindDeviceService(app);
        Intent started = next(true, HJDeviceService.class.getName());
        controller = Robolectric.buildService(HJDeviceService.class, started).create();
        HJDeviceService service = controller.get();
        manager.setService(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HJDeviceService.class), service.onBind(started));
        manager.bindDeviceService(app);
        TestSupport.idle();
        return service;
    }

    @Test
    public void boundWithoutAGamepadReportsNone() {
        HJDeviceService service = bind();
        assertNotNull(manager.getStubBinder());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(0, manager.getConnectedDeviceCount());
        assertNull(manager.getSelectedHJDevice());
        assertNull(manager.getSelectedBluetoothDevice());
        assertFalse(manager.isDeviceConnected(pad));
    }

    @Test
    public void anotherAppsShutdownTakesTheGamepadsUntilThisAppConnectsAgain() {
        HJDeviceService service = bind();
        service.onStartCommand(new Intent().putExtra("EXTRA_DEVICE", pad), 0, 1);
        TestSupport.idle();
        assertEquals(1, manager.getConnectedDeviceCount());
        assertEquals(1, HjApp.getInstance().getRuntimeState().getConnectionType());

        // this app's own announcement keeps them
        BaseHJDeviceService.sendShutdownBroadcast(app);
        TestSupport.idle();
        assertEquals(1, manager.getConnectedDeviceCount());

        app.sendBroadcast(new Intent("com.handjoylib.controller.controllerservice.shutdown").putExtra("pid", "com.example.other"));
        TestSupport.idle();
        assertEquals(0, manager.getConnectedDeviceCount());
        Intent hidUp = new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pad);
        app.sendBroadcast(hidUp);
        TestSupport.idle();
        assertEquals(0, manager.getConnectedDeviceCount());

        BaseHJDeviceService.sendShutdownBroadcast(app);
        app.sendBroadcast(hidUp);
        TestSupport.idle();
        assertEquals(1, manager.getConnectedDeviceCount());
    }
}
