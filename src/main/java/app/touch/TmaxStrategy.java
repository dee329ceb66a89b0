/*
 * Uses the base startup sequence in the same order but adds one request: after the firmware image
 * queries and before the close packet, it asks the pad for absolute pad-type mode. Unlike the base
 * initDevice, it logs nothing of its own before sending.
 */
package app.touch;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.DeviceConnection;

public class TmaxStrategy extends BaseStrategy {

    public TmaxStrategy(DeviceConnection device) {
        super(device);
    }

    @Override
    public void initDevice() {
        requestConnParam();
        requireSerialNo();
        requireFirmwareInfo();
        requestConnectType(HjApp.getInstance().getRuntimeState().getConnectType());
        requireFirmwareImageInfo();
        requestPadType();
        closeDevice();
    }

    private void requestPadType() {
        LogUtils.info("TmaxStrategy", "requestPadType: ");
        PadTypePacket packet = new PadTypePacket(PadTypePacket.Mode.Absolute);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
