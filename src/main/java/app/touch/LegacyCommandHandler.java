package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;

/**
 * Collects legacy command frames from a characteristic and parses every complete one with the v1
 * packet parser, as BaseStrategy does for the vendor notify channel.
 */
public class LegacyCommandHandler implements CharacteristicParser {
    private final RingBuffer buffer = new RingBuffer(1000);
    private final PacketParser packetParser = new PacketParser();

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        buffer.write(characteristic.getValue());
        while (packetParser.parsePacket(buffer, deviceConnection)) ;
    }

    @Override
    public String getName() {
        return "LegacyCommand";
    }
}
