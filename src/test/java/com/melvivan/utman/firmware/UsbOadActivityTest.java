package com.melvivan.utman.firmware;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.UsbWire;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.Gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = standin.UsbCable.class)
public class UsbOadActivityTest {

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    @Test
    public void writesTheUpdaterThenTheAppImageAndTheDeviceInfoShowsTheNewVersion() throws Exception {
        Gamepad pad = UsbWire.connectK5();
        byte[] updater = new byte[256], app = new byte[384];
        for (int i = 0; i < updater.length; i++) {
            updater[i] = (byte) (i * 7);
        }
        app[0] = 9; // the app image starts with its version: 9, patch 1
        app[1] = 1;
        File dir = new File(ServerConfig.firmwareDir, "0x" + Integer.toHexString(HJDeviceManager.getInstance().getSelectedHJDevice().getDeviceIC()));
        dir.mkdirs();
        Files.write(new File(dir, "dataImgA8.9.1.bin").toPath(), updater);
        Files.write(new File(dir, "dataImgB8.9.1.bin").toPath(), app);

        // the pad runs its app image: the updater goes first, then the app image once the updater runs
        for (byte[] image : new byte[][]{updater, app}) {
            ARouter.getInstance().build("/ui/dev/fw_writing_usb").withString("fw_version", "8.9.1").navigation();
            ActivityController<UsbOadActivity> screen = Robolectric.buildActivity(UsbOadActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            UsbOadActivity activity = screen.get();
            UsbWire.await(() -> activity.isFinishing() && pad.image == (image == app ? 1 : 0));
            assertArrayEquals(image, pad.written);
            screen.pause().stop().destroy();
            // the pad boots it: off the bus and back a second later; the app connects it again, as its connecting screen does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            HJDeviceManager.getInstance().startUsbConnection(RuntimeEnvironment.getApplication());
            UsbWire.await(() -> HJDeviceManager.getInstance().getSelectedHJDevice() != null
                    && HJDeviceManager.getInstance().getSelectedHJDevice().getDeviceVersion().getImg() == pad.image);
        }
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        assertEquals("8.9.1", ((TextView) info.findViewById(R.id.dev_fw_version).findViewById(R.id.item_content_tv)).getText().toString());
    }

    @Test
    public void sendsTheLastPartialBlockOfAnImageThatIsNotWholeBlocks() throws Exception {
        Gamepad pad = UsbWire.connectK5();
        byte[] updater = new byte[300]; // two 128-byte blocks and 44 bytes more
        Arrays.fill(updater, (byte) 7);
        File dir = new File(ServerConfig.firmwareDir, "0x" + Integer.toHexString(HJDeviceManager.getInstance().getSelectedHJDevice().getDeviceIC()));
        dir.mkdirs();
        Files.write(new File(dir, "dataImgA8.9.1.bin").toPath(), updater);
        Files.write(new File(dir, "dataImgB8.9.1.bin").toPath(), new byte[384]);

        ARouter.getInstance().build("/ui/dev/fw_writing_usb").withString("fw_version", "8.9.1").navigation();
        ActivityController<UsbOadActivity> screen = Robolectric.buildActivity(UsbOadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        UsbWire.await(screen.get()::isFinishing);
        // the screen is done, so the system destroys it: the pad gets only what was sent by then
        screen.pause().stop().destroy();
        UsbWire.await(() -> pad.image == 0);
        assertArrayEquals(updater, pad.written);
    }
}
