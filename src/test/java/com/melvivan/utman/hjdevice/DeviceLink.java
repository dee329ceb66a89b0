package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.melvivan.utman.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a Bluetooth device of the given name linked through the app's own HJDeviceService, as
 * the connecting screens start it, and selected; the device side is Robolectric's GATT.
 */
public final class DeviceLink {
    public final HJDeviceService service = Robolectric.buildService(HJDeviceService.class).create().get();
    public final BluetoothDevice device;
    public final BluetoothGatt gatt;

    public DeviceLink(String name) {
        TestSupport.restartRouter();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(device).setName(name);
        service.onStartCommand(new Intent().putExtra("EXTRA_DEVICE", device), 0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        HJDeviceManager.getInstance().setSelectedDevice(device);
    }

    public HJDevice hjDevice() {
        return HJDeviceManager.getInstance().getSelectedHJDevice();
    }

    /**
     * Offers one service with readable, writable and notifying characteristics holding the given values, then
     * lets the link connect and discover it.
     */
    public void discover(UUID serviceUuid, Object... uuidsAndValues) {
        BluetoothGattService gattService = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < uuidsAndValues.length; i += 2) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) uuidsAndValues[i],
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            c.setValue((byte[]) uuidsAndValues[i + 1]);
            c.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
            gattService.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /**
     * The intent of the next start of the given service, which Robolectric records instead of
     * running it; the main looper runs meanwhile, for work the app hands back to it.
     */
    public static Intent nextStart(Class<?> service) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
            Thread.sleep(intent == null ? 10 : 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        throw new AssertionError(service + " not started");
    }

    /** Ends the link for the next test: the manager keeps its binder in a static singleton. */
    public static void release() {
        HJDeviceManager.getInstance().setService(null);
    }
}
