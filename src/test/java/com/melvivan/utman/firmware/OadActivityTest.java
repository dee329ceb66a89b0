package com.melvivan.utman.firmware;

import android.widget.TextView;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.UsbWire;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.Gamepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OadActivityTest {
    @After
    public void tearDown() {
        DeviceLink.release();
    }

    /** The stand-in D3 (version 8.5, image A) in range and linked through the app's device service. */
    private static Gamepad linkD3() throws InterruptedException {
        Gamepad pad = Gamepad.inRange();
        DeviceLink link = new DeviceLink(pad.name);
        UsbWire.await(() -> link.hjDevice() != null && link.hjDevice().getFirmwareInfo() != null);
        return pad;
    }

    private static FirmwareInfo slot(FirmwareInfo.ImageSlot image) {
        FirmwareInfo info = new FirmwareInfo();
        info.image = image;
        return info;
    }

    /** Saves a downloaded B image of version 1.2 with the given header (page size, words, 4-byte id). */
    private static byte[] saveImage(byte[] header) throws Exception {
        byte[] image = new byte[64];
        for (int i = 12; i < image.length; i++) {
            image[i] = (byte) i;
        }
        System.arraycopy(header, 0, image, 4, 8);
        File dir = new File(ServerConfig.firmwareDir, "0x00");
        dir.mkdirs();
        Files.write(new File(dir, "dataImgB1.2.bin").toPath(), image);
        return image;
    }

    /** Opens the writing screen for version 1.2 from the device info screen and runs the update it starts. */
    private static OadActivity startWriting() throws InterruptedException {
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        OadActivity.launch(info, "1.2", 0);
        OadActivity activity = Robolectric.buildActivity(OadActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        Robolectric.buildService(OADAndroidService.class, DeviceLink.nextStart(OADAndroidService.class)).create().startCommand(0, 1);
        return activity;
    }

    private static String awaitStatus(OadActivity activity, String expected) throws InterruptedException {
        TextView status = activity.findViewById(R.id.oadInfoTextView);
        for (int i = 0; i < 1000 && !expected.contentEquals(status.getText()); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return status.getText().toString();
    }

    @Test
    public void writesTheChosenImageBlockByBlock() throws Exception {
        Gamepad pad = linkD3();
        // page size 64, 16 words, id "IMGB"
        byte[] image = saveImage(new byte[]{64, 0, 16, 0, 'I', 'M', 'G', 'B'});

        OadActivity activity = startWriting();
        String finished = activity.getString(R.string.oad_activity_update_finish);
        assertEquals(finished, awaitStatus(activity, finished));
        assertArrayEquals(image, pad.written);
        assertEquals('B', pad.slot);
    }

    @Test
    public void anImageWhoseHeaderDisagreesWithItsSizeIsDownloadedAgain() throws Exception {
        linkD3();
        saveImage(new byte[]{64, 0, 8, 0, 'I', 'M', 'G', 'B'});
        OadActivity activity = startWriting();
        String again = activity.getString(R.string.fw_update_bin_size_invalid_re_download);
        assertEquals(again, awaitStatus(activity, again));
        DeviceLink.nextStart(HjFwDownloadService.class);
    }

    @Test
    public void choosesTheImageFileByDeviceStateAndTargetMode() {
        OadActivity activity = Robolectric.buildActivity(OadActivity.class).setup().get();
        String dir = ServerConfig.firmwareDir + "/0x00/";
        HJDevice device = new HJDevice("C0:11:22:33:44:55", "HJ D3       ");
        device.setDeviceVersion(new DeviceVersionBean(7, 9));
        device.setFirmwareInfo(slot(FirmwareInfo.ImageSlot.B));
        assertEquals(dir + "dataCompatImg1.2.bin", activity.findBinPath(activity, device, "1.2", true));
        assertEquals(dir + "dataImgA1.2.bin", activity.findBinPath(activity, device, "1.2", false));
        assertEquals(true, activity.isFinalProcedure());

        // from 8.0.0 on, a device on image B is first made A = B, and another round follows
        device.setDeviceVersion(new DeviceVersionBean(8, 5));
        assertEquals(ServerConfig.firmwareDir + "/test/King3_As_Equal.bin", activity.findBinPath(activity, device, "1.2", false));
        assertEquals(false, activity.isFinalProcedure());

        activity.targetMode = 4;
        assertEquals("com.melvivan.fw_redownload:bb", activity.findBinPath(activity, device, "1.2", false));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.oad_target_ver_bin_not_exists),
                ((TextView) activity.findViewById(R.id.oadInfoTextView)).getText().toString());
    }
}
