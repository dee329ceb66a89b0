package com.melvivan.utman.firmware;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.TestSupport;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.UsbWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbWire.class)
public class UsbOadActivityTest {

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    @Test
    public void writesTheUpdaterImageInTheBlocksTheK5AsksFor() throws Exception {
        UsbWire.connectK5();
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File dir = new File(ServerConfig.firmwareDir, "0x14");
        dir.mkdirs();
        Files.write(new File(dir, "dataImgA1.2.37.bin").toPath(), image);
        Files.write(new File(dir, "dataImgB1.2.37.bin").toPath(), new byte[256]);

        ARouter.getInstance().build("/ui/dev/fw_writing_usb").withString("fw_version", "1.2.37").navigation();
        UsbOadActivity activity = Robolectric.buildActivity(UsbOadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // image 0 (the updater), git 37, 256 bytes, 128-byte blocks
        assertArrayEquals(new byte[]{(byte) 226, (byte) 226, 0, 0, 0, 0, 1, 0, 0, (byte) 128}, UsbWire.awaitSent(3, 83));
        for (int block = 0; block < 2; block++) {
            UsbWire.reply(3, 84, new byte[]{(byte) block, 0});
            byte[] sent = UsbWire.awaitSent(3, 84);
            assertArrayEquals(Arrays.copyOfRange(image, block * 128, block * 128 + 128), Arrays.copyOfRange(sent, 4, sent.length));
        }
        TestSupport.settle(activity::isFinishing);
    }
}
