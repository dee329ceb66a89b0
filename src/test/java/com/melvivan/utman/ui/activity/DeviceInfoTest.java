package com.melvivan.utman.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
}
