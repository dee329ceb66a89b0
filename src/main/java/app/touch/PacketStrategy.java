/*
 * Adds one outgoing request to the base strategy: eight integer axis values are packed into an
 * AxisPacket and written to the vendor write characteristic with the default write type.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;

public class PacketStrategy extends  BaseStrategy {

    public PacketStrategy(DeviceConnection device) {
        super(device);
    }

    public void sendAxisPacket(int left_x, int left_y, int right_x, int right_y, int lt, int rt, int hat_x, int hat_y) {
        AxisPacket packet = new AxisPacket(left_x, left_y, right_x, right_y, lt, rt, hat_x, hat_y);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
