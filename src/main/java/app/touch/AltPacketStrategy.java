/*
 * Sends the eight axis values as an AltAxisPacket instead of the parent's AxisPacket. Everything
 * else, including the startup sequence, comes unchanged from BaseStrategy.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;

public class AltPacketStrategy extends PacketStrategy {

    public AltPacketStrategy(DeviceConnection device) {
        super(device);
    }

    @Override
    public void sendAxisPacket(int left_x, int left_y, int right_x, int right_y, int lt, int rt, int hat_x, int hat_y) {
        AltAxisPacket packet = new AltAxisPacket(left_x,left_y,right_x,right_y,lt,rt,hat_x,hat_y);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
