// Stand-in for the gamepad, a device that is not rebuilt: it advertises over the host's Bluetooth (Robolectric's
// shadows), accepts the GATT link and answers the app's V2 protocol from its own state (name, firmware version,
// serial number, battery, phone type, connect type) and takes an image by OAD, then boots it; as an HSPro it
// notifies a finger's reports from its touch surface; by USB, as a K5, it also
// sends its flash log in frames and takes an image in blocks, then boots it. The phone's side of the run is here too: its radio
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
import com.melvivan.utman.hjdevice.KeyMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
    /** USB pads: the image that runs (0 the updater, 1 the app) and the version's patch level; the log it keeps. */
    public int image = 1, patch;
    public byte[] flashLog = "boot ok; battery 80%; fire mode 2; ".repeat(9).getBytes(StandardCharsets.US_ASCII);
    /** The report interval, the mouse's; log frame requests the pad misses after each frame, being busy; the image being written, its slot and block size. */
    public int interval = 8, mouseInterval = 4, missedLogRequests;
    /** K5: the fire config of each of its four guns (support, repeat, three powers). */
    public final byte[][] guns = {{1, 0, 10, 20, 30}, {0, 1, 10, 20, 30}, {0, 0, 10, 20, 30}, {1, 1, 10, 20, 30}};
    public byte[] written;
    /** What the app last sent by USB: the key map's parameters (command 1/16) and the four-stage fire support (1/33). */
    public byte[] keyMap, fireSupport;
    /** The force the app last set (K5), null before it sets one. */
    public Integer force;
    private int writing, block, busy;
    /** The pad on the phone's USB port, and what it has to say over it. */
    static Gamepad plugged;
    final BlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<>();
    UsbDevice port;
    private final BluetoothGattService power = service(BleUuids.batteryService, BleUuids.batteryLevelCharacteristic);

    /** Puts the pad in range: the phone's radio and location are on, and a scan hears the pad advertise. */
    public static Gamepad inRange() {
        return inRange("D3");
    }

    /** The same, as that model: "HSPro" advertises its own name, another model (D3, Xmax) "HJ <model>" padded to 12. */
    public static Gamepad inRange(String model) {
        Gamepad pad = new Gamepad();
        pad.name = model.startsWith("HSPro") ? model : String.format("HJ %-9s", model);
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
        pad.plugIn();
        return pad;
    }

    /** The pad comes on the bus, a new port each time, with nothing yet to say; the phone tells the apps. */
    private void plugIn() {
        UsbInterface usbInterface = new UsbInterface(0, 0, "k5", 0xff, 0xf1, 0x01);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "k5", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        port = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2345, 0x5, 0, 0, 0, "k5", "K5", "1",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Application host = RuntimeEnvironment.getApplication();
        toPhone.clear();
        shadowOf((UsbManager) host.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(port, true);
        plugged = this;
        host.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, port));
    }

    /** Pulls the cable: the port is gone and the phone tells the apps. */
    public static void detachUsb() {
        UsbDevice port = plugged.port;
        plugged = null;
        Application host = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) host.getSystemService(Context.USB_SERVICE)).removeUsbDevice(port);
        host.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, port));
    }

    /**
     * A key pressed and let go, by USB: the K5's key report (1/1: mouse buttons, x, y, wheel, modifiers, 0, six key
     * slots) with the key's usage in a slot, or its modifier bit, then an empty report. The key is given as the app
     * names it, which is 300 + usage (290 + bit) through the app's key table.
     */
    public void press(int keyCode) {
        byte[] report = new byte[14];
        for (int usage = 0; usage < 128; usage++) {
            if (KeyMapper.remapKeyCode(300 + usage) == keyCode) {
                report[8] = (byte) usage;
            } else if (usage < 8 && KeyMapper.remapKeyCode(290 + usage) == keyCode) {
                report[6] = (byte) (1 << usage);
            }
        }
        toPhone.add(packet(1, 0x01, report));
        toPhone.add(packet(1, 0x01, new byte[14]));
    }

    /** The stick moved by x, y from rest, by USB: a K5 has a mouse there, and its report gives the move. */
    public void stick(int x, int y) {
        toPhone.add(packet(1, 0x01, new byte[]{0, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), 0, 0, 0, 0, 0, 0, 0, 0, 0}));
    }

    /** A frame from the phone: its length, 02 02, then E3 E3, the packet's length, target, command and data. */
    void fromPhone(byte[] frame) {
        int target = frame[8], command = frame[9] & 0xff;
        ByteBuffer data = ByteBuffer.wrap(frame, 10, frame.length - 10).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (target == 1 && (command == 16 || command == 33)) {
            byte[] taken = Arrays.copyOfRange(frame, 10, 4 + (frame[6] & 0xff | (frame[7] & 0xff) << 8));
            if (command == 16) {
                keyMap = taken;
            } else {
                fireSupport = taken;
            }
            System.out.println("[pad] took " + (command == 16 ? "a key map" : "four-stage fire support") + ", " + taken.length + " bytes");
        } else if (target == 2 && command == 0x50) {
            // which image runs, the version, then the patch level
            reply(2, 0x50, new byte[]{(byte) image, (byte) hardware, (byte) software, (byte) patch, (byte) (patch >> 8)});
        } else if (target == 2 && command == 81) { // the flash log's length
            reply(2, 0x51, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(flashLog.length).array());
        } else if (target == 2 && command == 82 && busy-- <= 0) { // a frame of the log from an offset, as much as a packet holds
            int offset = data.getInt(0);
            reply(2, 0x52, Arrays.copyOfRange(flashLog, offset, Math.min(flashLog.length, offset + 194)));
            busy = missedLogRequests;
        } else if (target == 1 && command == 5) {
            reply(1, 0x05, new byte[]{(byte) interval});
        } else if (target == 1 && command == 6) {
            reply(1, 0x06, new byte[]{(byte) mouseInterval});
        } else if (target == 1 && command == 21) { // a gun's fire config: its index, then the config
            ByteBuffer config = ByteBuffer.allocate(6).put(data.get(0)).put(guns[data.get(0)]);
            reply(1, 0x15, config.array());
        } else if (target == 1 && command == 17) { // a gun's fire config is set: its index, then the config
            byte[] gun = guns[data.get(0)];
            data.position(1);
            data.get(gun);
        } else if (target == 1 && command == 3) {
            interval = data.get(0);
        } else if (target == 1 && command == 4) {
            mouseInterval = data.get(0);
        } else if (target == 1 && command == 36) {
            force = (int) data.get(0);
        } else if (target == 3 && command == 83) { // an image follows: 226 226, its slot, 0 0, its length, the block size
            written = new byte[data.getInt(5)];
            writing = data.get(2);
            block = data.get(9) & 0xff;
            reply(3, 84, new byte[]{0, 0});
        } else if (target == 3 && command == 84 && written != null) { // a block: its index, 0 0, then its bytes
            int index = data.getShort(0);
            System.arraycopy(frame, 14, written, index * block, Math.min(block, written.length - index * block));
            if ((index + 1) * block < written.length) {
                reply(3, 84, new byte[]{(byte) (index + 1), (byte) ((index + 1) >> 8)});
            } else { // all there: the pad boots the image it got, so it drops off the bus and comes back a second later
                image = writing;
                if (image == 1) { // the app image starts with its version: software, patch
                    software = written[0];
                    patch = (written[1] & 0xff) | (written[2] & 0xff) << 8;
                }
                System.out.println("[pad] took an image, " + written.length + " bytes; boots it: image " + image + ", " + hardware + "." + software + "." + patch);
                Handler main = new Handler(Looper.getMainLooper());
                main.post(Gamepad::detachUsb);
                main.postDelayed(this::plugIn, 1000);
            }
        }
    }

    private void reply(int target, int command, byte[] data) {
        toPhone.add(packet(target, command, data));
    }

    /** HSPro: its touch surface, whose finger reports it notifies on the secondary service. */
    private final BluetoothGattService surface = service(BleUuids.secondaryService, BleUuids.secondaryCharacteristic);

    /**
     * A finger put on the HSPro's surface at x, y and lifted, by BLE: two reports (the finger, 1; x and y high byte
     * first at 2..5; its state at 8, 0 down, 2 up), notified on the surface's characteristic.
     */
    public void touch(int x, int y) {
        BluetoothGattCharacteristic report = surface.getCharacteristic(BleUuids.secondaryCharacteristic);
        for (int state : new int[]{0, 2}) {
            report.setValue(new byte[]{1, 0, (byte) (x >> 8), (byte) x, (byte) (y >> 8), (byte) y, 0, 0, (byte) state, 0});
            app.onCharacteristicChanged(gatt, report);
        }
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
        if (name.startsWith("HSPro")) {
            shadowOf(link).addDiscoverableService(surface);
            shadowOf(link).allowCharacteristicNotification(surface.getCharacteristic(BleUuids.secondaryCharacteristic));
        }
        offerOad(link);
        publish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(link.getDevice())
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED), 100);
    }

    /** Puts the pad's state in the values that the app reads. */
    private void publish() {
        // version: two reserved bytes, software, hardware, image slot A, chip
        hid.getCharacteristic(BleUuids.hidOutputCharacteristic).setValue(new byte[]{0, 0, (byte) software, (byte) hardware, (byte) slot, 0});
        hid.getCharacteristic(BleUuids.hidBootCharacteristic).setValue(serial);
        hid.getCharacteristic(BleUuids.hidStatusCharacteristic).setValue(new byte[]{(byte) phoneType});
        hid.getCharacteristic(BleUuids.hidFeatureCharacteristic).setValue(connParams);
        power.getCharacteristic(BleUuids.batteryLevelCharacteristic).setValue(new byte[]{(byte) battery});
    }

    // OAD over Bluetooth: the image slot the pad runs (A or B, as its version tells it) and the OAD service it offers.
    public int slot = 'A';
    private static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000"),
            OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private final BluetoothGattService oad = service(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"), OAD_IDENTIFY, OAD_BLOCK);
    private boolean oadOpen;

    private void offerOad(BluetoothGatt link) {
        shadowOf(link).addDiscoverableService(oad);
        for (BluetoothGattCharacteristic c : oad.getCharacteristics()) {
            shadowOf(link).allowCharacteristicNotification(c);
        }
    }

    /**
     * The identify write (page size, length in words, the image's id) opens an image; each block (its index, then 16
     * bytes) is kept and the next one asked for; after the last the pad boots the image: it starts with its version
     * (hardware, software), and the id's last letter is its slot.
     */
    private void takeOad(BluetoothGatt g, BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        int next;
        if (c.getUuid().equals(OAD_IDENTIFY)) {
            written = new byte[((value[2] & 0xff) | (value[3] & 0xff) << 8) * 4];
            writing = value[7];
            oadOpen = true;
            next = 0;
        } else if (c.getUuid().equals(OAD_BLOCK) && value.length == 18 && oadOpen) {
            int index = (value[0] & 0xff) | (value[1] & 0xff) << 8;
            System.arraycopy(value, 2, written, index * 16, Math.min(16, written.length - index * 16));
            next = index + 1;
        } else {
            return;
        }
        if (next * 16 < written.length) {
            BluetoothGattCharacteristic request = oad.getCharacteristic(OAD_BLOCK);
            request.setValue(new byte[]{(byte) next, (byte) (next >> 8)});
            app.onCharacteristicChanged(g, request);
        } else {
            oadOpen = false;
            hardware = written[0];
            software = written[1];
            slot = writing;
            publish();
            System.out.println("[pad] took an image by OAD, " + written.length + " bytes; boots it: " + hardware + "." + software + ", image " + (char) slot);
            new Handler(Looper.getMainLooper()).postDelayed(this::restart, 2000);
        }
    }

    /** The pad restarts on the image it booted: its link drops, and it advertises until the app links it again. */
    private void restart() {
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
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
            takeOad(g, c);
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
