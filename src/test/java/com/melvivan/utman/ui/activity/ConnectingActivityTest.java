package com.melvivan.utman.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.Gamepad;

import static android.os.Looper.getMainLooper;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, the connecting screen: it hands the picked gamepad (or the USB link) to the device service, follows the
 * link's events and, when the link does not come, opens the connection help with the reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectingActivityTest {
    private Application app;
    /** The screen the connecting screen is opened from. */
    private Activity host;
    private BluetoothDevice pad;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(pad).setName("HJ K3       ");
    }

    private ActivityController<ConnectingActivity> connect(BluetoothDevice device) {
        ConnectingActivity.StartConnect(host, device);
        return open();
    }

    /** Resumed, not drawn: drawing runs the ripple's frames, which move the clock on. */
    private static ActivityController<ConnectingActivity> open() {
        return Robolectric.buildActivity(ConnectingActivity.class, next(false, ConnectingActivity.class.getName())).create().start().resume();
    }

    /** The start of the device service that hands it the gamepad; the bindings start it too. */
    private static Intent startedWithDevice() {
        Intent service;
        do {
            service = next(true, HJDeviceService.class.getName());
        } while (!service.hasExtra("EXTRA_DEVICE"));
        return service;
    }

    private void send(String action, BluetoothDevice device) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("EXTRA_DEVICE", device));
        TestSupport.idle();
    }

    @Test
    public void pickedGamepadGoesToTheServiceAndWithoutALinkTheHelpOpensAfter15s() {
        ConnectingActivity activity = connect(pad).get();
        long resumed = SystemClock.uptimeMillis();
        assertEquals(pad, startedWithDevice().getParcelableExtra("EXTRA_DEVICE"));
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        send("ACTION_DEVICE_CONNECTING_", pad);
        assertEquals(activity.getString(R.string.connecting_activity_device_init),
                ((TextView) activity.findViewById(R.id.status_textview)).getText().toString());
        // the ripple's frames have moved the clock on
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(resumed + 14900 - SystemClock.uptimeMillis()));
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ConnectQuestionFActivity.INIT_FAILED, next(false, ConnectQuestionFActivity.class.getName()).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGamepadThatComesUpOpensTheMainScreen() throws InterruptedException {
        Gamepad stand = Gamepad.inRange();
        ConnectingActivity activity = connect(pad).get();
        // the pad's handshake: discovery, then its version, link parameters, phone type and serial number are read
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        assertEquals(stand.name, device.getDeviceName());
        assertEquals("12345678", device.getDeviceSerizeNo());
        assertEquals(0, new DeviceVersionBean(stand.hardware, stand.software).compareTo(device.getDeviceVersion()));
        next(false, MainActivity.class.getName());
        HJDeviceManager.getInstance().setService(null);
    }

    @Test
    @Config(shadows = standin.UsbCable.class)
    public void aPadPluggedByUsbOpensTheMainScreenUntilItIsUnplugged() throws InterruptedException {
        Gamepad stand = Gamepad.attachUsb();
        Gamepad.hostDeviceService();
        ConnectingActivity.StartConnectUsb(host);
        ConnectingActivity activity = open().get();
        // the K5 answers the version query; its parameters follow
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        assertEquals("K5", device.getDeviceName());
        assertEquals(0, new DeviceVersionBean(stand.hardware, stand.software).compareTo(device.getDeviceVersion()));
        next(false, MainActivity.class.getName());
        Gamepad.detachUsb();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(HJDeviceManager.getInstance().getSelectedHJDevice());
        HJDeviceManager.getInstance().setService(null);
    }

    @Test
    public void theThirdLostLinkToOneGamepadWithinTheWindowCountsAsTooMany() {
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66");
        ActivityController<ConnectingActivity> first = connect(pad);
        send("ACTION_DEVICE_DISCONNECTED_", other);
        assertFalse(first.get().isFinishing());
        send("ACTION_DEVICE_DISCONNECTED_", pad);
        assertEquals(ConnectQuestionFActivity.INIT_FAILED, next(false, ConnectQuestionFActivity.class.getName()).getAction());
        first.pause().stop().destroy();
        connect(pad).pause().stop().destroy();

        connect(pad);
        send("ACTION_DEVICE_REMOTE_DISCONNECTED_", pad);
        assertEquals(ConnectQuestionFActivity.CONNECTION_FAILED_TIMES_OVER,
                next(false, ConnectQuestionFActivity.class.getName()).getAction());
    }

    @Test
    public void usbLinkStartsTheServicesUsbConnectionAndWaitsFiveSeconds() {
        ConnectingActivity.StartConnectUsb(host);
        ConnectingActivity activity = open().get();
        Intent service;
        do {
            service = next(true, HJDeviceService.class.getName());
        } while (service.getAction() == null);
        assertEquals("com.melvivan.goplay.connecton_usb", service.getAction());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ConnectQuestionFActivity.INIT_FAILED, next(false, ConnectQuestionFActivity.class.getName()).getAction());
        assertTrue(activity.isFinishing());
    }
}
