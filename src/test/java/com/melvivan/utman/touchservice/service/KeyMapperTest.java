package com.melvivan.utman.touchservice.service;

import com.google.gson.Gson;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.GlobalSetting;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.touch.TouchImitator;
import app.touch.UdpTouchInputClient;
import standin.TouchServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyMapperTest {
    private TouchServer touchServer;

    private String next() throws InterruptedException {
        return TestSupport.withoutId(touchServer.next());
    }

    /** Applies the key map of json, sending to the touch server, and returns the listener the device's keys go to. */
    private DeviceListener map(String json) throws IOException {
        touchServer = TouchServer.start(0);
        TouchImitator imitator = new TouchImitator();
        imitator.setServer(new UdpTouchInputClient());
        imitator.start();
        DeviceAdapter device = new DeviceAdapter();
        device.start();
        DirectionTracker direction = new DirectionTracker();
        GlobalMouseAdapter mouse = new GlobalMouseAdapter(RuntimeEnvironment.getApplication(), imitator);
        new KeyMapper(device, direction, imitator, RuntimeEnvironment.getApplication(), mouse)
                .applyParams(new Gson().fromJson(json, ParamsBean.class), new GlobalSetting(), RuntimeEnvironment.getApplication());
        return new DeviceListener(device, direction, mouse);
    }

    @Test
    public void shiftKeySwitchesToAltActionsAndReleasesTheMainPress() throws Exception {
        BaseBean.setScreenSize(5760, 3240);
        DeviceListener listener = map("{\"keys\":["
                + "{\"keyCode\":30,\"attribute\":{\"onDown\":{\"type\":1,\"x\":100,\"y\":200}}},"
                + "{\"keyCode\":30,\"attribute\":{\"shiftkey\":40,\"onDown\":{\"type\":1,\"x\":300,\"y\":400}}}]}");

        listener.deviceOnKey(1, 30);
        assertEquals("touch 0 100 200", next());
        listener.deviceOnKey(1, 40);
        // the key's release in alt mode still lifts the press its main action made
        listener.deviceOnKey(0, 30);
        assertEquals("touch 1 100 200", next());
        listener.deviceOnKey(1, 30);
        assertEquals("touch 0 300 400", next());
        listener.deviceOnKey(0, 40);
        listener.deviceOnKey(0, 30);
        assertEquals("touch 1 300 400", next());
    }

    @Test
    public void pointsScaleToTheLandscapeScreenAndDirectionKeysDragTheStick() throws Exception {
        // a size given in portrait order is taken long side first: 2340 x 1080
        BaseBean.setScreenSize(1080, 2340);
        DeviceListener listener = map("{\"keys\":[{\"keyCode\":30,\"attribute\":{\"onDown\":{\"type\":1,\"x\":1440,\"y\":810}}}],"
                + "\"direction\":{\"up\":19,\"down\":20,\"left\":21,\"right\":22,"
                + "\"attribute\":{\"centerX\":2880,\"centerY\":1620,\"radius\":324}}}");
        listener.deviceOnKey(1, 30);
        assertEquals("touch 0 585 270", next());
        // radius 324 of 3240 is 108 px; a diagonal keeps that length (76 each way)
        listener.deviceOnKey(1, 22);
        assertEquals("touch 0 1170 540", next());
        assertEquals("touch 2 1278 540", next());
        listener.deviceOnKey(1, 19);
        assertEquals("touch 2 1246 464", next());
        listener.deviceOnKey(0, 22);
        assertEquals("touch 2 1170 432", next());
        listener.deviceOnKey(0, 19);
        assertEquals("touch 1 1170 432", next());
    }
}
