package com.melvivan.utman.firmware;

import android.app.Application;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.mvp.presenter.DeviceInfoPresenter;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HjFwDownloadServiceTest {
    private HttpServer server;

    /** Keeps the events the service posts, as their action and status. */
    public static class EventLog {
        volatile String last = "";
        volatile String all = "";

        @Subscribe
        public void onEvent(EventMessage msg) {
            last = msg.getAction() + ":" + msg.getStatus();
            all += last + ";";
        }
    }

    @After
    public void tearDown() {
        DeviceLink.release();
        server.stop(0);
    }

    private void runStartedService(EventLog log, String until) throws InterruptedException {
        Robolectric.buildService(HjFwDownloadService.class, DeviceLink.nextStart(HjFwDownloadService.class)).create().startCommand(0, 1);
        TestSupport.settle(() -> log.all.contains(until));
    }

    private HistoryFwBean fw(String version, String name) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        HistoryFwBean bean = new HistoryFwBean(version, base + "a", base + "b");
        bean.setDevIc(0x11);
        return bean;
    }

    @Test
    public void savesTheHistoryThenDownloadsAnOlderVersionUnderItsVersionedNames() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceIC(0x11);
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        Application app = RuntimeEnvironment.getApplication();

        HjFwDownloadService.startHistoryListDownload(app, new ArrayList<>(Arrays.asList(fw("1.3", "new"), fw("1.2", "old"))), false);
        runStartedService(log, "com.melvivan.fw_list_refresh:0");
        DeviceInfoPresenter presenter = new DeviceInfoPresenter(Robolectric.buildActivity(
                com.melvivan.utman.ui.activity.DeviceInfoActivity.class).setup().get());
        assertEquals("1.3", presenter.getFwHistoryList().get(0).getVersion());

        HjFwDownloadService.startHistoryDownload(app, presenter.getFwHistoryList().get(1), false, true);
        runStartedService(log, "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2");
        EventBus.getDefault().unregister(log);
        assertEquals("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2", log.last);
        File dir = new File(ServerConfig.firmwareDir, "0x11");
        assertArrayEquals("/olda".getBytes(), Files.readAllBytes(new File(dir, "dataImgA1.2.bin").toPath()));
        assertArrayEquals("/oldb".getBytes(), Files.readAllBytes(new File(dir, "dataImgB1.2.bin").toPath()));
    }
}
