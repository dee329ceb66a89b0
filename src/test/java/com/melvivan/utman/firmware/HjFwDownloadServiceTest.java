package com.melvivan.utman.firmware;

import android.app.Application;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.mvp.presenter.DeviceInfoPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.touch.ApiClient;
import app.touch.UpgradeCache;
import standin.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HjFwDownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        AppServer.stop();
    }

    private void runStartedService(EventLog log, String until) throws InterruptedException {
        Robolectric.buildService(HjFwDownloadService.class, DeviceLink.nextStart(HjFwDownloadService.class)).create().startCommand(0, 1);
        TestSupport.settle(() -> log.all.contains(until));
    }

    /** The server's folder holds versions 1.2 and 1.3 for the IC 0x14 (20, a K5's), each with images a and b. */
    @Before
    public void setUp() throws Exception {
        for (String image : new String[]{"1.2/a.bin", "1.2/b.bin", "1.3/a.bin", "1.3/b.bin"}) {
            File file = new File(folder.getRoot(), "firmware/20/" + image);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), image.getBytes());
        }
        AppServer.start(folder.getRoot());
    }

    @Test
    public void savesTheServersListThenDownloadsItsNewestTwoImagesUnderTheNamesTheWritersRead() throws Exception {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceIC(0x14);
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        Application app = RuntimeEnvironment.getApplication();

        // as MainPresenter.fetchFwHistory hands the server's list on
        ArrayList<HistoryFwBean> list = ApiClient.getInstance().getApiService().getFwHistory(0x14, "1.0", false).blockingFirst().getData();
        for (HistoryFwBean bean : list) {
            bean.setDevIc(0x14);
        }
        HjFwDownloadService.startHistoryListDownload(app, list, false);
        runStartedService(log, "com.melvivan.fw_list_refresh:0");
        DeviceInfoPresenter presenter = new DeviceInfoPresenter(Robolectric.buildActivity(
                com.melvivan.utman.ui.activity.DeviceInfoActivity.class).setup().get());
        assertEquals("1.3", presenter.getFwHistoryList().get(0).getVersion());

        log.all = ""; // the list run ends with a status 2 of its own
        HjFwDownloadService.startHistoryDownload(app, presenter.getFwHistoryList().get(0), false, true);
        runStartedService(log, "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2");
        EventBus.getDefault().unregister(log);
        assertEquals("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2", log.last);
        File dir = new File(ServerConfig.firmwareDir, "0x14");
        assertArrayEquals("1.3/a.bin".getBytes(), Files.readAllBytes(new File(dir, "dataImgA1.3.bin").toPath()));
        assertArrayEquals("1.3/b.bin".getBytes(), Files.readAllBytes(new File(dir, "dataImgB1.3.bin").toPath()));
    }

    @Test
    public void withNoUpgradeAtHandTheServersNewerImageIsFetchedAndDownloaded() throws Exception {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceIC(0x14);
        link.hjDevice().setDeviceVersion(new DeviceVersionBean(1, 2, 0));
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        HjFwDownloadService.startDownloadOverride(RuntimeEnvironment.getApplication(), true);
        runStartedService(log, "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2");
        EventBus.getDefault().unregister(log);
        assertEquals("1.3", UpgradeCache.getInstance().getUpgrade().getConfig().getVersion());
        assertArrayEquals("1.3/a.bin".getBytes(), Files.readAllBytes(new File(ServerConfig.firmwareDir, "0x14/dataImgA1.3.bin").toPath()));
    }

    @Test
    public void imagesServedWithoutContentLengthAreKeptAndReportedDone() throws Exception {
        AppServer.start(folder.getRoot()).chunked = true; // a plain chunked response: the length is unknown (-1)
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.hjDevice().setDeviceIC(0x14);
        link.hjDevice().setDeviceVersion(new DeviceVersionBean(1, 2, 0));
        EventLog log = new EventLog();
        EventBus.getDefault().register(log);
        HjFwDownloadService.startDownloadOverride(RuntimeEnvironment.getApplication(), true);
        Robolectric.buildService(HjFwDownloadService.class, DeviceLink.nextStart(HjFwDownloadService.class)).create().startCommand(0, 1);
        TestSupport.settle(() -> log.all.contains("STATUS:2;") || log.all.contains("STATUS:7;"));
        EventBus.getDefault().unregister(log);
        assertEquals("com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS:2", log.last);
        File dir = new File(ServerConfig.firmwareDir, "0x14");
        assertArrayEquals("1.3/a.bin".getBytes(), Files.readAllBytes(new File(dir, "dataImgA1.3.bin").toPath()));
        assertArrayEquals("1.3/b.bin".getBytes(), Files.readAllBytes(new File(dir, "dataImgB1.3.bin").toPath()));
    }
}
