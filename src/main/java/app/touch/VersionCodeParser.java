/*
 * Builds the device's version record from a characteristic value and stores each part on the
 * connection's device. Fixed byte positions hold the versions, the firmware image slot, an
 * optional git value, and an optional IC byte. A null value returns before anything is set on the
 * device.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;

public class VersionCodeParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, DeviceConnection deviceConnection) {
        final byte[] bytes = characteristic.getValue();
        if (bytes == null) {
            return;
        }
        // Byte 3 holds the hardware version and byte 2 the software version. Because byte 4 is
        // read unconditionally, at least five bytes are required.
        byte hardver = bytes[3];
        byte softver = bytes[2];
        FirmwareInfo firmwareInfo = null;
        byte firmwareId = bytes[4];
        // 0x41 selects image slot A and 0x42 slot B. Any other value leaves firmwareInfo null, and
        // that null is still passed to setFirmwareInfo below.
        if (firmwareId == 0x41 || firmwareId == 0x42) {
            firmwareInfo = new FirmwareInfo();
            firmwareInfo.image = firmwareId == 0x41 ? FirmwareInfo.ImageSlot.A : FirmwareInfo.ImageSlot.B;
        }
        // The git value needs at least ten bytes and combines bytes 8 and 9 through
        // ByteUtils2.toInt; a shorter value gives 0.
        DeviceVersionBean deviceVersion = new DeviceVersionBean(hardver, softver)
                .setV_git(bytes.length > 9 ? ByteUtils2.toInt(bytes[8], bytes[9]) : 0);

        deviceConnection.getDevice().setDeviceVersion(deviceVersion);

        // setDeviceIC is called only when at least six bytes arrive.
        if (bytes.length > 5) {
            deviceConnection.getDevice().setDeviceIC(bytes[5]);
        }

        deviceConnection.getDevice().setFirmwareInfo(firmwareInfo);
    }

    @Override
    public String getName() {
        return "VersionCodeV2Parser";
    }
}
