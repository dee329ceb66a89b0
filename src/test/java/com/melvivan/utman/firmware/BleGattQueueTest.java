package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceLink;
import com.melvivan.utman.hjdevice.UsbWire;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.Gamepad;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BleGattQueueTest {

    @After
    public void tearDown() {
        DeviceLink.release();
    }

    @Test
    public void aNotificationTheLinkRefusesEndsInTimeout() throws Exception {
        DeviceLink link = new DeviceLink(Gamepad.inRange().name);
        UsbWire.await(() -> link.hjDevice() != null && link.hjDevice().getFirmwareInfo() != null);
        BleGattQueue queue = new BleGattQueue(RuntimeEnvironment.getApplication(), link.gatt);
        // the pad notifies nothing of its battery level: the link refuses that notification
        BluetoothGattCharacteristic battery = link.gatt.getService(BleUuids.batteryService).getCharacteristic(BleUuids.batteryLevelCharacteristic);
        FutureTask<Integer> call = new FutureTask<>(() -> queue.setNotification(battery, true));
        new Thread(call).start();
        int result = call.get(10, TimeUnit.SECONDS);
        queue.stop();
        assertEquals(-3, result);
    }
}
