/*
 * Talks to V2 pads through the standard HID service instead of the vendor service. Its report,
 * control, feature, output, boot and input characteristics take the protocol, notification,
 * connection-parameter, firmware, serial-number and connect-type roles. Startup waits 1400 ms,
 * enables notifications on the control characteristic, then calls initDevice one second later.
 * Requests become raw reads and byte writes, and every changed or read characteristic is also
 * handed to a V2Protocol.
 */
package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceConnection;

/*
 * Bluetooth LE communication strategy with the V2 gamepad
 */

public class V2DeviceStrategy extends BaseStrategy {
    protected BluetoothGattCharacteristic protocolChannel;
    /**
     * Separate from BaseStrategy's private field of the same name, so base-class code such as
     * onCharacteristicChanged compares against its own field, not this one.
     */
    protected BluetoothGattCharacteristic notifyCharacteristic;
    protected BluetoothGattCharacteristic connParamCharacteristic;
    protected BluetoothGattCharacteristic firmwareInfoCharacteristic;
    protected BluetoothGattCharacteristic serialNoCharacteristic;
    protected BluetoothGattCharacteristic connectTypeCharacteristic;
    /**
     * Not assigned in onServicesDiscovered here, so phone-type reads and writes are skipped unless
     * this field is set elsewhere.
     */
    protected BluetoothGattCharacteristic phoneTypeCharacteristic;
    protected int state = 0;

    protected V2Protocol protocol;

    /**
     * createProtocol runs inside the constructor, so a subclass override executes before that
     * subclass's own field initializers; it should rely only on its argument.
     */
    public V2DeviceStrategy(DeviceConnection device) {
        super(device);
        createProtocol(device);
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // The status argument is ignored. Without the HID service, no channel is set and startup
        // never begins.
        BluetoothGattService service = gatt.getService(BleUuids.hidService);
        if (service != null) {
            LogUtils.info("V2DeviceStrategy", "Reading HJDevice channels2");
            protocolChannel = service.getCharacteristic(BleUuids.hidReportCharacteristic);
            notifyCharacteristic = service.getCharacteristic(BleUuids.hidControlCharacteristic);
            connParamCharacteristic = service.getCharacteristic(BleUuids.hidFeatureCharacteristic);
            firmwareInfoCharacteristic = service.getCharacteristic(BleUuids.hidOutputCharacteristic);
            serialNoCharacteristic = service.getCharacteristic(BleUuids.hidBootCharacteristic);
            connectTypeCharacteristic = service.getCharacteristic(BleUuids.hidInputCharacteristic);

            handler.postDelayed(() -> onServicesReady(gatt), 700* 2);
        }
    }

    private void onServicesReady(final BluetoothGatt gatt) {
        enableNotifications(gatt);
    }


    public void requestPhoneType(int type) {
        LogUtils.info("V2DeviceStrategy","request PhoneType:%d; Char:%s.",type,phoneTypeCharacteristic);
        if (phoneTypeCharacteristic != null) {
            // Only the low eight bits of type are sent; for example, 258 goes out as 2.
            writeCharacteristic(phoneTypeCharacteristic, new byte[]{(byte) type},
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }
    /**
     * Unlike the base version, this uses a plain Thread instead of the handler, so initDevice runs
     * on that thread. An interrupt only prints the stack trace, and initDevice then runs early.
     */
    protected void enableNotifications(final BluetoothGatt gatt) {
        LogUtils.info("V2DeviceStrategy","EnableNotifications1");
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        device.setNotification(notifyCharacteristic, true);

        // wait a moment before the first requests are sent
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

    /**
     * Subclasses override this to install a different V2Protocol; V2D3Strategy picks V2D3Protocol.
     */
    protected void createProtocol(DeviceConnection device) {
        protocol = new V2StandardProtocol(device.getDevice());
    }

    protected void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        device.readCharacteristic(characteristic, new byte[]{});
    }

    protected void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] bytes, int writeType) {
        device.writeCharacteristic(characteristic, bytes, writeType);
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        // After the base handling, the protocol receives every changed characteristic, whichever
        // channel it came from.
        super.onCharacteristicChanged(gatt, characteristic);
        protocol.handleChanged(characteristic, device);
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        protocol.handleRead(characteristic, device);
    }

    @Override
    public void requireFirmwareInfo() {
        LogUtils.info("V2DeviceStrategy","requireFirmwareInfo: ");
        readCharacteristic(firmwareInfoCharacteristic);
    }

    @Override
    protected void requireSerialNo() {
        LogUtils.info("V2DeviceStrategy","requireSerizeNo: ");
        readCharacteristic(serialNoCharacteristic);
    }

    /**
     * Left empty, so the inherited initDevice sends no firmware image request for V2 pads.
     */
    @Override
    protected void requireFirmwareImageInfo() {
    }

    @Override
    public void requestConnectType(int connectType) {
        // Fixed 16-byte payload with connectType in the first byte and all other bytes zero; for
        // example, 1 gives [1, 0, ..., 0].
        byte[] packet = new byte[16];
        packet[0] = (byte)connectType;
        writeCharacteristic(connectTypeCharacteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        LogUtils.info("V2DeviceStrategy","requestConnectType: " + connectType);
    }

    @Override
    protected void requestConnParam() {
        LogUtils.info("V2DeviceStrategy","requestConnprm: ");
        byte[] packet = new byte[]{12, 0, 12, 0, 3, 0, 100, 0};
        writeCharacteristic(connParamCharacteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Read counterpart of requestConnParam; V2D3Strategy uses it in its startup instead of writing
     * the parameters.
     */
    protected void readConnParam() {
        LogUtils.info("V2DeviceStrategy","readConnprm: ");
        readCharacteristic(connParamCharacteristic);
    }

}
