package com.melvivan.utman.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.UsbWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    private static String content(DeviceInfoActivity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.item_content_tv)).getText().toString();
    }

    @Test
    public void withoutDeviceShowsUnavailableAndNoConfig() {
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        String unavailable = activity.getString(R.string.hj_dev_info_unavailable);
        assertEquals(unavailable, content(activity, R.id.dev_name));
        assertEquals(unavailable, content(activity, R.id.dev_serial_number));
        assertEquals(View.GONE, activity.findViewById(R.id.cs_config).getVisibility());
    }

    @Test
    @Config(shadows = standin.UsbCable.class)
    public void aPadLinkedAgainClearsTheNoDeviceMarkerThatItsUnplugShowed() throws Exception {
        UsbWire.connectK5();
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        ImageView marker = activity.findViewById(R.id.dev_name).findViewById(R.id.iv_end);
        standin.Gamepad.detachUsb();
        UsbWire.await(() -> marker.getDrawable() != null);
        standin.Gamepad.attachUsb();
        HJDeviceManager.getInstance().startUsbConnection(activity); // the connection help's Search
        UsbWire.await(() -> marker.getDrawable() == null);
    }

    @Test
    public void readsAndWritesTheFireConfigOfAD3() {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.discover(BleUuids.oadServiceControl, BleUuids.oadCharacteristic2010, new byte[]{10, 20, 30, (byte) 200});

        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("HJ D3       ", content(activity, R.id.dev_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cs_config).getVisibility());
        assertEquals("200", ((TextView) activity.findViewById(R.id.tv_config4)).getText().toString());

        activity.findViewById(R.id.tv_config_msg1).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((BubbleSeekBar) dialog.findViewById(R.id.seekbar_gunconfig)).setProgress(42);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals("42", ((TextView) activity.findViewById(R.id.tv_config1)).getText().toString());
        assertArrayEquals(new byte[]{42, 20, 30, (byte) 200}, shadowOf(link.gatt).getLatestWrittenBytes());
    }

    @Test
    public void offersANewerFirmwareAndWritesItOnConfirm() {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceVersion(new DeviceVersionBean(8, 5));
        Intent offer = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("extra_fw_latest_ver", "9.0").putExtra("extra_pop_fw_dialog", true);
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class, offer).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("details_fw_update_notify_dialog");
        assertTrue(dialog.getDialog().isShowing());

        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent writing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OadActivity.class.getName(), writing.getComponent().getClassName());
        assertEquals("9.0", writing.getStringExtra("fw_version"));
        assertEquals(4, writing.getIntExtra("com.melvivan.fw_target_mode", 1));
    }

    @Test
    @Config(shadows = standin.UsbCable.class)
    public void showsTheVersionAndSetsTheReportIntervalOfAK5() throws Exception {
        standin.Gamepad pad = UsbWire.connectK5();
        DeviceInfoActivity activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals(pad.hardware + "." + pad.software + ".0", content(activity, R.id.dev_fw_version));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mK5FlashLogView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dev_device_interval).getVisibility());
        UsbWire.await(() -> "8".equals(content(activity, R.id.dev_k5_device_interval)));

        activity.findViewById(R.id.dev_k5_device_interval).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(8, ((BubbleSeekBar) dialog.findViewById(R.id.seekbar_k5interval)).getProgress());
        ((BubbleSeekBar) dialog.findViewById(R.id.seekbar_k5interval)).setProgress(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UsbWire.await(() -> pad.interval == 4);
    }
}
