package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
    public void showsKeysAndMovesTheCursorOfAD3() {
        HjDevTestActivity activity = open("HJ D3       ");
        assertEquals("Input test", ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.common_tool_bar)).getTitle());
        connection.onKeyEvent(4, 1);
        idle();
        assertEquals("A", key(activity, 0));
        assertEquals(" keycode:4; action:1;", ((TextView) activity.findViewById(R.id.dev_test_data)).getText());

        connection.onHatEvent(3, 2);
        idle();
        View cursor = activity.findViewById(R.id.img_cursor);
        assertEquals(15, cursor.getLeft());
        assertEquals(10, cursor.getTop());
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
