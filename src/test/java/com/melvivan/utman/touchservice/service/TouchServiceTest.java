package com.melvivan.utman.touchservice.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.touch.TouchServiceConnector;
import standin.Gamepad;
import standin.TouchServer;

import static com.melvivan.utman.TestSupport.withoutId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchServiceTest {

    @Test
    public void mappedKeyPressAndStickMoveReachTheTouchServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TouchServer touchServer = TouchServer.start(0);
        Gamepad pad = Gamepad.inRange("HSPro");
        HJDeviceManager.getInstance().bindDeviceService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // the app links the HSPro: discovery, its surface's notifications, then it counts as connected
        HJDeviceManager.getInstance().startServiceForDevice(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pad.address));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HJDevice hspro = HJDeviceManager.getInstance().getSelectedHJDevice();

        Intent start = new Intent(app, TouchService.class)
                .putExtra("params", "{\"keys\":[{\"keyCode\":240,\"attribute\":{\"onDown\":{\"type\":1,\"x\":2880,\"y\":1620}}}],"
                        + "\"motions\":[{\"motionId\":1,\"attribute\":{\"centerX\":1440,\"centerY\":2430,\"r\":648}}]}")
                .putExtra("com.melvivan.goplay.gamePkgName", "com.example.game");
        TouchService service = Robolectric.buildService(TouchService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchService.class), service.onBind(start));
        List<IGlobalMouse> bound = new ArrayList<>();
        TouchServiceConnector.getInstance().addListener(bound::add).bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", bound.get(0).getDataPkgName());
        assertTrue(bound.get(0).hasKeysMapData());

        // a finger on the HSPro's surface inside its first zone (key 240), then outside every zone; then the left stick
        // pushed right by half, as the pad's connection hands it on (the HSPro has none)
        int w = BaseBean.getScreenWidth();
        int h = BaseBean.getScreenHeight();
        pad.touch(3000, 2000);
        assertEquals("touch 0 " + w / 2 + " " + h / 2, withoutId(touchServer.next()));
        assertEquals("touch 1 " + w / 2 + " " + h / 2, withoutId(touchServer.next()));
        pad.touch(2000, 2000);
        HJDeviceManager.getInstance().getStubBinder().getDeviceConnection(hspro).onMotionEvent(64, 0, 0, 0);
        assertEquals("touch 0 " + w / 4 + " " + h * 3 / 4, withoutId(touchServer.next()));
        assertEquals("touch 2 " + (w / 4 + h / 10) + " " + h * 3 / 4, withoutId(touchServer.next()));
        touchServer.close();
    }
}
