package com.melvivan.utman.touchservice.service;

import com.google.gson.Gson;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.GlobalSetting;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.touch.TouchCommand;
import app.touch.TouchImitator;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyMapperTest {
    private final LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();

    private String next() throws InterruptedException {
        String line = sent.poll(5, TimeUnit.SECONDS);
        // drop the touch id: "touch <type> <x> <y>"
        String[] p = line.split(" ");
        return p[0] + " " + p[1] + " " + p[3] + " " + p[4];
    }

    @Test
    public void shiftKeySwitchesToAltActionsAndReleasesTheMainPress() throws Exception {
        BaseBean.setScreenSize(5760, 3240);
        TouchImitator imitator = new TouchImitator();
        imitator.setServer(new TouchImitator.TouchServer() {
            @Override
            public void send(TouchCommand command) {
                sent.add(command.toLine());
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void close() {
            }
        });
        imitator.start();
        DeviceAdapter device = new DeviceAdapter();
        device.start();
        DirectionTracker direction = new DirectionTracker();
        GlobalMouseAdapter mouse = new GlobalMouseAdapter(RuntimeEnvironment.getApplication(), imitator);
        ParamsBean params = new Gson().fromJson("{\"keys\":["
                + "{\"keyCode\":30,\"attribute\":{\"onDown\":{\"type\":1,\"x\":100,\"y\":200}}},"
                + "{\"keyCode\":30,\"attribute\":{\"shiftkey\":40,\"onDown\":{\"type\":1,\"x\":300,\"y\":400}}}]}", ParamsBean.class);
        new KeyMapper(device, direction, imitator, RuntimeEnvironment.getApplication(), mouse)
                .applyParams(params, new GlobalSetting(), RuntimeEnvironment.getApplication());
        DeviceListener listener = new DeviceListener(device, direction, mouse);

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
        device.stop();
        imitator.stop();
    }
}
