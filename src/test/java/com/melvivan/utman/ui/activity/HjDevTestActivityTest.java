package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.UsbWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.Gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HjDevTestActivityTest {
    private DeviceConnection connection;

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the test screen from the device info screen's test button, as the user does. */
    private HjDevTestActivity open(String deviceName) {
        DeviceLink link = new DeviceLink(deviceName);
        connection = HJDeviceManager.getInstance().getStubBinder().getDeviceConnection(link.hjDevice());
        return open();
    }

    private static HjDevTestActivity open() {
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        info.findViewById(R.id.dev_details_btn_test).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        HjDevTestActivity activity = Robolectric.buildActivity(HjDevTestActivity.class, next).setup().get();
        idle();
        return activity;
    }

    private static String key(HjDevTestActivity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.test_key_container);
        return ((TextView) strip.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    @Config(shadows = standin.UsbCable.class)
    public void showsKeysAndMovesTheCursorOfAK5() throws Exception {
        Gamepad pad = UsbWire.connectK5();
        HjDevTestActivity activity = open();
        assertEquals("Input test", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.common_tool_bar)).getTitle());
        pad.press(96);
        UsbWire.await(() -> " keycode:96; action:0;".contentEquals(((TextView) activity.findViewById(R.id.dev_test_data)).getText()));
        assertEquals("R", key(activity, 0));

        pad.stick(3, 2);
        View cursor = activity.findViewById(R.id.img_cursor);
        UsbWire.await(() -> cursor.getLeft() == 15 && cursor.getTop() == 10);
    }

    @Test
    public void keyStripKeepsVisibleKeysInPlaceAndBringsBackHiddenOnes() {
        HjDevTestActivity activity = open("HJ D3       ");
        for (int code : new int[]{4, 5}) {
            connection.onKeyEvent(code, 1);
            idle();
        }
        connection.onKeyEvent(4, 0);
        idle();
        assertEquals("B", key(activity, 0));
        assertEquals("A", key(activity, 1));

        for (int code = 6; code < 30; code++) {
            connection.onKeyEvent(code, 1);
            idle();
        }
        connection.onKeyEvent(4, 1);
        idle();
        assertEquals("A", key(activity, 0));
    }

    @Test
    public void sticksMoveTheRockerOfANPro() {
        HjDevTestActivity activity = open("MelviVan nPro");
        View rocker = activity.findViewById(R.id.rocker_test_layout);
        shadowOf(rocker).clearWasInvalidated();
        connection.onMotionEvent(60, -40, 0, 0);
        idle();
        assertTrue(shadowOf(rocker).wasInvalidated());
        assertEquals(" x:60;y:-40;", ((TextView) activity.findViewById(R.id.dev_test_data)).getText());
    }
}
