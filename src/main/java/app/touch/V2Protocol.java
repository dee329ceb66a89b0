package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.HJDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Protocol of V2 devices: each read or changed characteristic goes to the parser registered for
 * its UUID. Every V2 protocol parses the firmware info, serial number, phone type and the two
 * touch map slots; subclasses add their own parsers in registerHandlers.
 */
public abstract class V2Protocol {
    protected final HJDevice device;
    protected final Map<UUID, CharacteristicParser> handlers = new HashMap<>();

    public V2Protocol(HJDevice device) {
        this.device = device;
        handlers.put(BleUuids.hidOutputCharacteristic, new VersionCodeParser());
        handlers.put(BleUuids.hidBootCharacteristic, new SerialNoParser());
        handlers.put(BleUuids.hidStatusCharacteristic, new PhoneTypeParser());
        // selectWriteChannel reads the ROM slot (or channel A) as map 1 and the other slot (or
        // channel B) as map 2.
        CharacteristicParser map1 = new Map1Parser();
        handlers.put(BleUuids.oadCharacteristic2006, map1);
        handlers.put(BleUuids.oadCharacteristic2002, map1);
        CharacteristicParser map2 = new Map2Parser();
        handlers.put(BleUuids.oadCharacteristic2102, map2);
        handlers.put(BleUuids.oadCharacteristic2003, map2);
        registerHandlers();
    }

    /**
     * Runs from the constructor, after the common parsers are in place.
     */
    protected void registerHandlers() {
    }

    public void handleRead(BluetoothGattCharacteristic characteristic, DeviceConnection connection) {
        dispatch(characteristic, connection);
    }

    public void handleChanged(BluetoothGattCharacteristic characteristic, DeviceConnection connection) {
        dispatch(characteristic, connection);
    }

    private void dispatch(BluetoothGattCharacteristic characteristic, DeviceConnection connection) {
        CharacteristicParser parser = handlers.get(characteristic.getUuid());
        if (parser != null) {
            MelvivanLog.info("V2Protocol", "parse %s by %s", characteristic.getUuid(), parser.getName());
            parser.parse(characteristic, connection);
        }
    }
}
