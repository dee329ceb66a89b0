// Stand-in for the gamepad, a device that is not rebuilt: it advertises over the host's Bluetooth (Robolectric's
// shadows), accepts the GATT link and answers the app's V2 protocol from its own state (name, firmware version,
// serial number, battery, phone type, connect type). The phone's side of the run is here too: its radio
// and location are on, and it runs the app's device service when the app starts it.
package standin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

public class Gamepad {
    public String name = "HJ D3       ";
    public final String address = "C0:11:22:33:44:55";
    /** Hardware and software version, as the version characteristic carries them. */
    public int hardware = 8, software = 5;
    public int battery = 80;
    public final byte[] serial = {0x12, 0x34, 0x56, 0x78};
    /** What the app last wrote: the connect type, the phone type and the link's interval, latency and timeout. */
    public int connectType, phoneType = 1;
    public byte[] connParams = {12, 0, 12, 0, 0, 0, 100, 0};
    public BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final BluetoothGattService hid = service(BleUuids.hidService, BleUuids.hidReportCharacteristic,
            BleUuids.hidControlCharacteristic, BleUuids.hidFeatureCharacteristic, BleUuids.hidOutputCharacteristic,
            BleUuids.hidBootCharacteristic, BleUuids.hidInputCharacteristic, BleUuids.hidStatusCharacteristic);
    /** The pad on the phone's USB port, and what it has to say over it. */
    static Gamepad plugged;
    final BlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<>();
    private UsbDevice port;
    private final BluetoothGattService power = service(BleUuids.batteryService, BleUuids.batteryLevelCharacteristic);

    /** Puts the pad in range: the phone's radio and location are on, and a scan hears the pad advertise. */
    public static Gamepad inRange() {
        Gamepad pad = new Gamepad();
        Application host = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        Settings.Secure.putInt(host.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        BluetoothDevice device = adapter.getRemoteDevice(pad.address);
        shadowOf(device).setName(pad.name);
        shadowOf(device).setGattConnectionInterceptor(pad::accept);
        byte[] advert = pad.name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[advert.length + 2];
        record[0] = (byte) (advert.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(advert, 0, record, 2, advert.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        shadowOf(adapter).setProfileProxy(4, pad.new InputProfile()); // the phone's input-device (HID host) profile
        hostDeviceService();
        return pad;
    }

    /** Plugs the pad into the phone's USB port (host mode, as a K5 presents itself); the app may use it. */
    public static Gamepad attachUsb() {
        Gamepad pad = new Gamepad();
        UsbInterface usbInterface = new UsbInterface(0, 0, "k5", 0xff, 0xf1, 0x01);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "k5", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        pad.port = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2345, 0x5, 0, 0, 0, "k5", "K5", "1",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(pad.port, true);
        plugged = pad;
        return pad;
    }

    /** Pulls the cable: the port is gone and the phone tells the apps. */
    public void detachUsb() {
        plugged = null;
        Application host = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) host.getSystemService(Context.USB_SERVICE)).removeUsbDevice(port);
        host.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, port));
    }

    /** A frame from the phone: its length, 02 02, then E3 E3, the packet's length, target, command and data. */
    void fromPhone(byte[] frame) {
        int target = frame[8], command = frame[9] & 0xff;
        if (target == 2 && command == 0x50) {
            // which image runs, the version, then the patch level
            reply(2, 0x50, new byte[]{1, (byte) hardware, (byte) software, 0, 0});
        }
    }

    private void reply(int target, int command, byte[] data) {
        toPhone.add(packet(target, command, data));
    }

    /** A device packet: E3 E3, its length, target and command, then the data. */
    public static byte[] packet(int target, int command, byte[] data) {
        byte[] packet = new byte[data.length + 6];
        packet[0] = packet[1] = (byte) 0xE3;
        packet[2] = (byte) packet.length;
        packet[3] = (byte) (packet.length >> 8);
        packet[4] = (byte) target;
        packet[5] = (byte) command;
        System.arraycopy(data, 0, packet, 6, data.length);
        return packet;
    }

    /** The phone runs the app's device service when the app starts it, and hands its binder to the bindings. */
    public static HJDeviceService hostDeviceService() {
        Application host = RuntimeEnvironment.getApplication();
        HJDeviceService service = Robolectric.buildService(HJDeviceService.class).create().get();
        shadowOf(host).setComponentNameAndServiceForBindService(new ComponentName(host, HJDeviceService.class), service.onBind(new Intent()));
        Handler main = new Handler(Looper.getMainLooper());
        new Runnable() {
            private int handed;

            @Override
            public void run() {
                List<Intent> started = shadowOf(host).getAllStartedServices();
                for (; handed < started.size(); handed++) {
                    Intent intent = started.get(handed);
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(HJDeviceService.class.getName())) {
                        service.onStartCommand(intent, 0, handed + 1);
                    }
                }
                main.postDelayed(this, 10);
            }
        }.run();
        return service;
    }

    /** The phone's input-device profile: the pad becomes an input device when the app connects it. */
    public class InputProfile implements BluetoothProfile {
        private boolean input;

        public boolean connect(BluetoothDevice device) {
            input = device.getAddress().equals(address) && gatt != null;
            return input;
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public void onServiceConnected(android.os.IBinder service) {
        }

        public void onServiceDisconnected() {
        }

        public boolean disconnect(BluetoothDevice device) {
            input = false;
            return true;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return input && device != null && device.getAddress().equals(address) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return getDevicesMatchingConnectionStates(new int[]{STATE_CONNECTED});
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            return java.util.Arrays.stream(states).anyMatch(s -> s == getConnectionState(pad)) ? java.util.Collections.singletonList(pad) : java.util.Collections.emptyList();
        }
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** The app opens a link: the pad offers its services, listens to the app's writes and comes up a moment later. */
    private void accept(BluetoothGatt link) {
        gatt = link;
        app = shadowOf(link).getGattCallback();
        shadowOf(link).setGattCallback(new Listener());
        shadowOf(link).addDiscoverableService(hid);
        shadowOf(link).addDiscoverableService(power);
        publish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(link.getDevice())
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED), 100);
    }

    /** Puts the pad's state in the values that the app reads. */
    private void publish() {
        // version: two reserved bytes, software, hardware, image slot A, chip
        hid.getCharacteristic(BleUuids.hidOutputCharacteristic).setValue(new byte[]{0, 0, (byte) software, (byte) hardware, 0x41, 0});
        hid.getCharacteristic(BleUuids.hidBootCharacteristic).setValue(serial);
        hid.getCharacteristic(BleUuids.hidStatusCharacteristic).setValue(new byte[]{(byte) phoneType});
        hid.getCharacteristic(BleUuids.hidFeatureCharacteristic).setValue(connParams);
        power.getCharacteristic(BleUuids.batteryLevelCharacteristic).setValue(new byte[]{(byte) battery});
    }

    /** Sits between the phone's GATT and the app: what the app writes changes the pad's state first. */
    private class Listener extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            UUID uuid = c.getUuid();
            if (uuid.equals(BleUuids.hidInputCharacteristic)) {
                connectType = c.getValue()[0];
            } else if (uuid.equals(BleUuids.hidStatusCharacteristic)) {
                phoneType = c.getValue()[0] & 0xff;
            } else if (uuid.equals(BleUuids.hidFeatureCharacteristic)) {
                connParams = c.getValue().clone();
            }
            publish();
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }
    }
}
