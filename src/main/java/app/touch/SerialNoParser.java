/*
 * Turns the characteristic's raw bytes into a hex string, stores it as the device's serial number,
 * and then calls connect on the connection. Because of this order, the serial is set before
 * connect runs.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.DeviceConnection;

//序列号
public class SerialNoParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        String serialNo = BytesFormatter.toHexString(characteristic.getValue(), false);
        LogUtils.info("SerizeNoV2Parser", "onSerizeNoRead:%s.", serialNo);
        deviceConnection.getDevice().setDeviceSerizeNo(serialNo);
        deviceConnection.connect();
    }

    @Override
    public String getName() {
        return "SerizeNoV2Parser";
    }
}
