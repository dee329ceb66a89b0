package com.melvivan.utman.firmware;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

    @Test
    public void writesTheChosenImageBlockByBlock() throws Exception {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.discover(OAD_SERVICE, IDENTIFY, new byte[0], BLOCK, new byte[0]);
        // what the device told on connecting: version, IC and the image slot it runs
        HJDevice device = link.hjDevice();
        device.setDeviceVersion(new DeviceVersionBean(8, 5));
        device.setDeviceIC(0x10);
        FirmwareInfo slot = new FirmwareInfo();
        slot.image = FirmwareInfo.ImageSlot.A;
        device.setFirmwareInfo(slot);
        OadTarget target = new OadTarget(shadowOf(link.gatt).getGattCallback(), 4);
        shadowOf(link.gatt).setGattCallback(target);

        // a downloaded B image of 64 bytes: page size 64, 16 words, header "IMGB"
        byte[] image = new byte[64];
        for (int i = 12; i < image.length; i++) {
            image[i] = (byte) i;
        }
        System.arraycopy(new byte[]{64, 0, 16, 0, 'I', 'M', 'G', 'B'}, 0, image, 4, 8);
        File dir = new File(ServerConfig.firmwareDir, "0x10");
        dir.mkdirs();
        Files.write(new File(dir, "dataImgB1.2.bin").toPath(), image);

        Application app = RuntimeEnvironment.getApplication();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        OadActivity.launch(info, "1.2", 0);
        OadActivity activity = Robolectric.buildActivity(OadActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        Intent update = null;
        for (int i = 0; i < 200 && (update == null || !update.getComponent().getClassName().equals(OADAndroidService.class.getName())); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            update = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(OADAndroidService.class, update).create().startCommand(0, 1);

        TextView status = activity.findViewById(R.id.oadInfoTextView);
        String finished = activity.getString(R.string.oad_activity_update_finish);
        for (int i = 0; i < 1000 && !finished.contentEquals(status.getText()); i++) {
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(finished, status.getText().toString());
        assertArrayEquals(new byte[]{64, 0, 16, 0, 'I', 'M', 'G', 'B'}, target.identify);
        assertEquals(4, target.written.size());
        for (int block = 0; block < 4; block++) {
            byte[] expected = new byte[18];
            expected[0] = (byte) block;
            System.arraycopy(image, block * 16, expected, 2, 16);
            assertArrayEquals(expected, target.written.get(block));
        }
    }
}
