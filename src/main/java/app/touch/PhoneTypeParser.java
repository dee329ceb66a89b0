/*
 * Reads the phone type as an unsigned byte at offset 0, so the value is 0 to 255, and sets it as
 * the mode on the connection's strategy. The strategy must be a V2XiaoyaoStrategy, or the cast
 * throws ClassCastException.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;

/**
 * 手机类型解析器
 */
public class PhoneTypeParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        ((V2XiaoyaoStrategy)deviceConnection.getStrategy()).setMode(value);
    }

    @Override
    public String getName() {
        return "手机类型";
    }
}
