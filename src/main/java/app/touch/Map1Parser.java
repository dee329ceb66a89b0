/*
 * Parser for the map1 characteristic. It logs the raw bytes as formatted by BytesFormatter, then
 * hands them unchanged to the connection's broadcastTouchMapRead with slot number 1.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.DeviceConnection;

/**
 * map1参数解析器
 */
public class Map1Parser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        byte[] bytes = characteristic.getValue();
        LogUtils.info("Map1V2Reader", "map:" + BytesFormatter.format(bytes, false));
        deviceConnection.broadcastTouchMapRead(1, bytes);
    }

    @Override
    public String getName() {
        return "Map1参数";
    }
}
