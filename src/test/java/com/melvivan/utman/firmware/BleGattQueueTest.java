package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BleGattQueueTest {
    private static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID IMAGE_INFO = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    @Test
    public void aNotificationTheLinkRefusesEndsInTimeout() throws Exception {
        DeviceLink link = new DeviceLink("HJ D3       ");
        link.discover(OAD_SERVICE, IMAGE_INFO, new byte[0]);
        BleGattQueue queue = new BleGattQueue(RuntimeEnvironment.getApplication(), link.gatt);
        BluetoothGattCharacteristic imageInfo = link.gatt.getService(OAD_SERVICE).getCharacteristic(IMAGE_INFO);
        // Robolectric's link refuses notifications it was not told to allow
        FutureTask<Integer> call = new FutureTask<>(() -> queue.setNotification(imageInfo, true));
        new Thread(call).start();
        int result = call.get(10, TimeUnit.SECONDS);
        queue.stop();
        assertEquals(-3, result);
    }
}
