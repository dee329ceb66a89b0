/*
 * Changes the V2 startup for this pad type and uses a V2D3Protocol for incoming data. One second
 * after notifications are enabled, initDevice reads the firmware info and connection parameters,
 * writes the connect type, then reads the phone type and serial number. It sends neither a
 * connection-parameter write nor a close packet. Helpers are provided to read two channels and to
 * write acknowledgement bytes.
 */
package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.DeviceConnection;

public class V2D3Strategy extends V2XiaoyaoStrategy {
    public V2D3Strategy(DeviceConnection device) {
        super(device);

    }

    /**
     * Same as the parent version apart from the log text; initDevice runs on a new thread after a
     * one-second sleep.
     */
    @Override
    protected void enableNotifications(final BluetoothGatt gatt) {

        LogUtils.info("V2D3Strategy", "EnableNotifications v2 kmax");
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        device.setNotification(notifyCharacteristic, true);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initDevice();
            }
        }.start();
    }

    @Override
    public void initDevice() {
        requireFirmwareInfo();
        readConnParam();
        requestConnectType(HjApp.getInstance().getRuntimeState().getConnectType());
        readPhoneType();
        requireSerialNo();
    }

    @Override
    protected void createProtocol(DeviceConnection device) {
        protocol = new V2D3Protocol(device.getDevice());
    }

    public void requestInitInfo() {
        readCharacteristic(writeChannelF);
        readCharacteristic(ackChannel);
    }

    public void sendAckData(byte[] data) {
        writeCharacteristic(ackChannel, data,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Reads only when the phone-type characteristic has been set; otherwise nothing is requested
     * and no result arrives.
     */
    @Override
    protected void readPhoneType() {
        LogUtils.debug("read PhoneType");
        if (phoneTypeCharacteristic != null) {
            readCharacteristic(phoneTypeCharacteristic);
            LogUtils.debug("read PhoneType");
        }
    }
}
