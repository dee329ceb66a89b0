/*
 * Runs a fixed initialisation sequence on the device. It reads the connection parameters, serial
 * number and firmware info, sends the connect type from the app's runtime state, reads the
 * firmware image info, then closes the device.
 */
package app.touch;

import com.melvivan.utman.app.HjApp;

public class HjAppInitStrategy extends TmaxStrategy {
    public HjAppInitStrategy(com.melvivan.utman.hjdevice.DeviceConnection connection) {
        super(connection);
    }

    @Override
    public void initDevice() {
        requestConnParam();
        requireSerialNo();
        requireFirmwareInfo();
        requestConnectType(
                HjApp.getInstance().getRuntimeState().getConnectType()
        );
        requireFirmwareImageInfo();
        closeDevice();
    }
}
