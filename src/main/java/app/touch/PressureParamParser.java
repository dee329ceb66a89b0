/*
 * Copies the first four bytes of the characteristic as unsigned values into a new DataBlock, sets
 * its cachedValue to 2, and posts it on the default EventBus for subscribers to receive.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;

import org.greenrobot.eventbus.EventBus;

/**
 * 压枪参数解析器
 */
public class PressureParamParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        byte[] bytes = characteristic.getValue();
        DataBlock pack = new DataBlock();
        // Masking with 0xff turns a signed byte such as -1 into 255. A value shorter than four
        // bytes throws ArrayIndexOutOfBoundsException.
        pack.values[0] = bytes[0] & 0xff;
        pack.values[1] = bytes[1] & 0xff;
        pack.values[2] = bytes[2] & 0xff;
        pack.values[3] = bytes[3] & 0xff;
        pack.cachedValue = 2;
        EventBus.getDefault().post(pack);
    }

    @Override
    public String getName() {
        return "压枪参数";
    }
}
