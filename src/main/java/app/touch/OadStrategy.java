/*
 * Skips all channel lookup and notification setup: service discovery calls initDevice at once, and
 * that only calls device.connect(). Enabling any characteristic, as through
 * enableSpeedNotifications, also calls device.connect() instead of enabling notifications.
 */
package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.DeviceConnection;

public class OadStrategy extends BaseStrategy {

    public OadStrategy(DeviceConnection device) {
        super(device);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        LogUtils.debug("OAD onServicesDiscovered");
        initDevice();
    }

    @Override
    protected void enableCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        initDevice();
    }

    @Override
    public void initDevice() {
        device.connect();
    }
}
