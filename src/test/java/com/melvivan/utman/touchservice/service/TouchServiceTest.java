package com.melvivan.utman.touchservice.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgsPool;
import com.melvivan.utman.touchservice.entity.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.touch.TouchServiceConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchServiceTest {

    @Test
    public void mappedKeyPressReachesTheLocalTouchServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatagramSocket touchServer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        touchServer.setSoTimeout(5000);
        File props = new File(ServerConfig.appDir + "etc/touch.props");
        props.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(props)) {
            w.write("touch.service.data.port=" + touchServer.getLocalPort() + "\n");
        }
        HJDeviceService deviceService = Robolectric.setupService(HJDeviceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HJDeviceService.class), deviceService.onBind(null));
        HJDeviceManager.getInstance().bindDeviceService(app);

        Intent start = new Intent(app, TouchService.class)
                .putExtra("params", "{\"keys\":[{\"keyCode\":30,\"attribute\":{\"onDown\":{\"type\":1,\"x\":2880,\"y\":1620}}}]}")
                .putExtra("com.melvivan.goplay.gamePkgName", "com.example.game");
        TouchService service = Robolectric.buildService(TouchService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchService.class), service.onBind(start));
        List<IGlobalMouse> bound = new ArrayList<>();
        TouchServiceConnector.getInstance().addListener(bound::add).bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", bound.get(0).getDataPkgName());
        assertTrue(bound.get(0).hasKeysMapData());

        deviceService.onKeyEvent(new HJDevice("00:11", "Test"), KeyEventArgsPool.getInstance().obtain(30, 1));
        byte[] buf = new byte[100];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        touchServer.receive(packet);
        String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        assertEquals("touch 0 ", line.substring(0, 8));
        assertEquals(BaseBean.getScreenWidth() / 2 + " " + BaseBean.getScreenHeight() / 2, line.substring(line.indexOf(' ', 8) + 1));
    }
}
