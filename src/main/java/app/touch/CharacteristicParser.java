package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;

/**
 * Parses the value of one GATT characteristic of a V2 device, after a read or a notification.
 */
public interface CharacteristicParser {

    void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection);

    String getName();
}
