/*
 * Reads a signed 16-bit value at offset 0 as the remaining space, logs it, and passes it to the
 * connection's strategy. The strategy must implement GattEventListener, or the cast throws
 * ClassCastException.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.DeviceConnection;

/**
 * 空间读取
 */
public class SpaceReadParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        // FORMAT_SINT16 reads two bytes low byte first, so 0x10 0x00 gives 16, and 0xFF 0xFF gives
        // -1.
        int space = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0);
        LogUtils.info("space length:" + space);
        ((GattEventListener)deviceConnection.getStrategy()).setRemainingSpace(space);
    }

    @Override
    public String getName() {
        return "剩余空间读取";
    }
}
