/*
 * Runs the gamepad session over the vendor BLE service. On discovery it stores the notify,
 * speed-read and write characteristics, enables notifications on the notify channel 1400 ms later,
 * and 400 ms after that sends the startup requests as packets on the write characteristic.
 * Incoming notify and speed bytes go into separate ring buffers, which one PacketParser drains.
 * Delays run on the connection's Handler, and subclasses override initDevice and the request
 * methods to change the startup.
 */
package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.packet.v1.Packet;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;

import java.util.Arrays;

/*
 * Bluetooth LE communication strategy with the gamepad
 */

public class BaseStrategy {
    /**
     * Log tag shared by logInfo, logError and most direct LogUtils calls in this class.
     */
    private final String tag = "NProStrategy";
    protected final Handler handler;
    protected final DeviceConnection device;

    /**
     * One buffer per incoming channel, so bytes from the notify stream and the speed stream are
     * never parsed as one sequence.
     */
    private RingBuffer notifyBuffer;
    private RingBuffer speedBuffer;

    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic speedReaderCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * A single parser serves both buffers, and the device connection is passed to each parsePacket
     * call.
     */
    private PacketParser packetParser;

    public BaseStrategy(DeviceConnection device) {
        this.device = device;
        this.handler = device.getHandler();
        notifyBuffer = new RingBuffer(1000);
        speedBuffer = new RingBuffer(1000);
        packetParser = new PacketParser();
    }

    /**
     * status is not checked. If the vendor service is absent, nothing further happens: no
     * channels, no notifications and no startup requests. Any of the three characteristics may
     * still be null.
     */
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {

        LogUtils.info(tag, "onServicesDiscovered: lumen");
        BluetoothGattService service = gatt.getService(BleUuids.vendorService);
        if (service != null) {
            logInfo("Reading HJDevice channels");
            // notification, speed-read and write channels of the vendor service
            notifyCharacteristic = service.getCharacteristic(BleUuids.vendorNotifyCharacteristic);
            speedReaderCharacteristic = service.getCharacteristic(BleUuids.vendorReadCharacteristic);
            writeCharacteristic = service.getCharacteristic(BleUuids.vendorWriteCharacteristic);

            // 700 * 2 gives a 1400 ms pause before notifications are enabled.
            handler.postDelayed(() -> onServicesReady(gatt), 700 * 2);
        }
    }

    private void onServicesReady(final BluetoothGatt gatt) {
        enableNotifications(gatt);
    }

    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        // Both checks run independently. Only notify data makes the connection schedule its next
        // request; speed data is just parsed.
        if (notifyCharacteristic != null && characteristic.equals(notifyCharacteristic)) {
            handleNotifyData(characteristic.getValue());
            device.scheduleNextRequest();
        }

        if (speedReaderCharacteristic != null && characteristic.equals(speedReaderCharacteristic)) {
            handleSpeedData(characteristic.getValue());
        }
    }

    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Read results are only logged here; V2DeviceStrategy adds protocol handling on top of this.
     */
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic, int status) {
        LogUtils.info(tag, "onCharacteristicRead: " + characteristic.getUuid() +
                " value:" + Arrays.toString(characteristic.getValue()) + " status:" + status);
    }

    private void handleSpeedData(byte[] data) {
        feedBuffer(speedBuffer, data);
    }

    private void handleNotifyData(byte[] data) {
        feedBuffer(notifyBuffer, data);
    }

    /**
     * The loop stops once parsePacket returns false, so several packets delivered in one
     * notification are all handled before this returns.
     */
    private void feedBuffer(RingBuffer buffer, byte[] data) {
        buffer.write(data);
        // parse every complete packet held in the buffer
        while (packetParser.parsePacket(buffer, device)) ;
    }

    /**
     * Enables notification both on the Gatt object and through the connection. OadStrategy
     * overrides this, so subclasses may replace it entirely.
     */
    protected void enableCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        gatt.setCharacteristicNotification(characteristic, true);
        device.setNotification(characteristic, true);
    }

    /**
     * Not part of the base startup, so the speed channel delivers nothing until something calls
     * this.
     */
    public void enableSpeedNotifications(final BluetoothGatt gatt) {
        LogUtils.info("NProStrategy", "EnableNotifications4");
        if (speedReaderCharacteristic == null) {
            logError("EnableNotifications: mHJDeviceSpeedReaderCharacteristic == null");
        } else {
            enableCharacteristic(gatt, speedReaderCharacteristic);
        }
    }

    private void enableNotifications(final BluetoothGatt gatt) {
        LogUtils.info("NProStrategy", "EnableNotifications1");
        // initDevice is still scheduled 400 ms later even when the notify characteristic was not
        // found.
        if (notifyCharacteristic != null) {
            enableCharacteristic(gatt, notifyCharacteristic);
        }
        handler.postDelayed(this::initDevice, 400);
    }

    /**
     * Sends the startup requests in a fixed order: connection parameters, serial number, firmware
     * info 0, the connect type from the app's runtime state, firmware info 2 and 4, then the close
     * packet. Subclasses override this to change the order or to replace the sequence.
     */
    public void initDevice() {
        logInfo("initDevice");
        requestConnParam();
        requireSerialNo();
        requireFirmwareInfo();
        requestConnectType(HjApp.getInstance().getRuntimeState().getConnectType());

        requireFirmwareImageInfo();
        closeDevice();
    }

    public void requireFirmwareInfo() {
        LogUtils.info(tag, "requireFirmwareInfo: ");
        FirmwareInfoPacket packet = new FirmwareInfoPacket(0);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    protected void requireSerialNo() {
        SerialNoPacket packet = new SerialNoPacket();
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public void requestConnectType(int connectType) {
        LogUtils.info(tag, "requestConnectType: ");
        ConnectTypePacket packet = new ConnectTypePacket(connectType);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    protected void requireFirmwareImageInfo() {
        LogUtils.info(tag, "requireFirmwareImageInfo: 2");
        FirmwareInfoPacket packet = new FirmwareInfoPacket(2);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        LogUtils.info(tag, "requireFirmwareImageInfo: 4");
        FirmwareInfoPacket argv = new FirmwareInfoPacket(4);
        sendPacket(argv, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    protected void requestConnParam() {
        LogUtils.info(tag, "requestConnprm: ");
        ConnParamPacket packet = new ConnParamPacket(12, 12, 0, 100, 15);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    protected void closeDevice() {
        LogUtils.info(tag, "close0: ");
        ClosePacket packet = new ClosePacket();
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Every packet request goes to the vendor write characteristic found during discovery, and
     * that field is passed as is even when it was not found.
     */
    protected void sendPacket(Packet packet, int writeType) {
        device.writeCharacteristicPacket(writeCharacteristic, packet, writeType);
    }

    /**
     * Not called during startup; callers send a ModePacket on demand.
     */
    public void requestMode(int mode) {
        ModePacket packet = new ModePacket(mode);
        sendPacket(packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    private void logInfo(String msg) {
        LogUtils.info(tag, msg);
    }

    private void logError(String msg) {
        LogUtils.error(tag, msg);
    }
}
