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
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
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
        hostDeviceService();
        return pad;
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
