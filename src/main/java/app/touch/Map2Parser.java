/*
 * Parser for the map2 characteristic. It matches Map1Parser except that it passes slot number 2 to
 * broadcastTouchMapRead along with the raw bytes.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.DeviceConnection;

/**
 * map2参数解析器
 */
public class Map2Parser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        byte[] bytes = characteristic.getValue();
        LogUtils.info("Map2V2Reader", "map:" + BytesFormatter.format(bytes, false));
        deviceConnection.broadcastTouchMapRead(2, bytes);
    }

    @Override
    public String getName() {
        return "Map2参数";
    }
}
