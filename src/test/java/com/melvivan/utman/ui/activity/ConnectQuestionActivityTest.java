package com.melvivan.utman.ui.activity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.TextToastShadow;
import com.melvivan.utman.app.HjApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.melvivan.utman.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2, connecting from the question screen: its button turns Bluetooth on, sends the user to the location settings,
 * or runs an 8 s BLE scan whose gamepads can be picked to connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class ConnectQuestionActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // the startup gate has run
        HjApp.getInstance().getRuntimeState().setReady(true);
    }

    private static void locationOn(boolean on) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    /** What the radio hears: a device advertising its name. */
    private static void advertise(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09;
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void scanListsTheGamepadsHeardAndPickingOneConnectsIt() {
        BluetoothAdapter.getDefaultAdapter().enable();
        locationOn(true);
        ConnectQuestionActivity activity = Robolectric.buildActivity(ConnectQuestionActivity.class).setup().get();
        // the screen presses its button once as it opens
        assertEquals(activity.getString(R.string.conqatv_is_searching), text(activity, R.id.tv_question_title));
        assertEquals(activity.getString(R.string.conqaty_scan_cancel), text(activity, R.id.fab));

        advertise("C0:11:22:33:44:55", "HJ K3       ");
        advertise("C0:11:22:33:44:66", "Headphones");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.lv_device_scan);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.conqaty_title_found_following), text(activity, R.id.tv_question_title));

        shadowOf(list).performItemClick(1);
        Intent connect = next(false, ConnectingActivity.class.getName());
        assertEquals(ConnectingActivity.ACTION_CONNECT_DEVICE, connect.getAction());
        assertEquals("C0:11:22:33:44:55", ((BluetoothDevice) connect.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void scanThatHearsNothingStopsAfterEightSecondsWithTheHints() {
        BluetoothAdapter.getDefaultAdapter().enable();
        locationOn(true);
        ConnectQuestionActivity activity = Robolectric.buildActivity(ConnectQuestionActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertEquals(activity.getString(R.string.conqaty_scan_cancel), text(activity, R.id.fab));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(activity.getString(R.string.conqaty_title_search_fail), text(activity, R.id.tv_question_title));
        assertEquals(activity.getString(R.string.conqaty_search_device), text(activity, R.id.fab));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fail_desc).getVisibility());
        assertNotEquals(0, HjApp.getInstance().getStatusHolder().getTimestamp());
    }

    @Test
    public void bluetoothOffIsTurnedOnThenLocationOffSendsToItsSettings() {
        locationOn(false);
        ConnectQuestionActivity activity = Robolectric.buildActivity(ConnectQuestionActivity.class).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(activity.getString(R.string.conqaty_search_device), text(activity, R.id.fab));

        TestSupport.click(activity.findViewById(R.id.fab));
        assertEquals(activity.getString(R.string.conq_toast_loc_service), ShadowToast.getTextOfLatestToast());
        Intent settings;
        do {
            settings = shadowOf(app).getNextStartedActivity();
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    private static String text(ConnectQuestionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
