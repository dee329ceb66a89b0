package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.widget.TextView;

import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OadActivityTest {
    private static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    /**
     * The device end of the OAD link: it answers the identify write with a request for block 0 and
     * each block with a request for the next, until the last.
     */
    private static class OadTarget extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final int blocks;
        byte[] identify;
        final List<byte[]> written = new ArrayList<>();

        OadTarget(BluetoothGattCallback app, int blocks) {
            this.app = app;
            this.blocks = blocks;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(gatt, c, status);
            BluetoothGattCharacteristic block = c.getService().getCharacteristic(BLOCK);
            if (c.getUuid().equals(IDENTIFY)) {
                identify = value;
                request(gatt, block, 0);
            } else if (value.length == 18) {
                written.add(value);
                if (value[0] + 1 < blocks) {
                    request(gatt, block, value[0] + 1);
                }
            }
        }

        private void request(BluetoothGatt gatt, BluetoothGattCharacteristic block, int index) {
            block.setValue(new byte[]{(byte) index, 0});
            app.onCharacteristicChanged(gatt, block);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    /** A D3 that has told its version, IC 0x10 and that it runs image A; it takes OAD writes through target. */
    private static DeviceLink linkD3() {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.discover(OAD_SERVICE, IDENTIFY, new byte[0], BLOCK, new byte[0]);
        HJDevice device = link.hjDevice();
        device.setDeviceVersion(new DeviceVersionBean(8, 5));
        device.setDeviceIC(0x10);
        device.setFirmwareInfo(slot(FirmwareInfo.ImageSlot.A));
        return link;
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
        File dir = new File(ServerConfig.firmwareDir, "0x10");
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
        DeviceLink link = linkD3();
        OadTarget target = new OadTarget(shadowOf(link.gatt).getGattCallback(), 4);
        shadowOf(link.gatt).setGattCallback(target);
        // page size 64, 16 words, id "IMGB"
        byte[] header = {64, 0, 16, 0, 'I', 'M', 'G', 'B'};
        byte[] image = saveImage(header);

        OadActivity activity = startWriting();
        String finished = activity.getString(R.string.oad_activity_update_finish);
        assertEquals(finished, awaitStatus(activity, finished));
        assertArrayEquals(header, target.identify);
        assertEquals(4, target.written.size());
        for (int block = 0; block < 4; block++) {
            byte[] expected = new byte[18];
            expected[0] = (byte) block;
            System.arraycopy(image, block * 16, expected, 2, 16);
            assertArrayEquals(expected, target.written.get(block));
        }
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
