package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Rect;
import android.util.SparseIntArray;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.DeviceConnection;

import java.util.ArrayList;
import java.util.Arrays;

public class HsProStrategy extends BaseStrategy {
    private BluetoothGattCharacteristic notifyCharacteristic2;
    private SparseIntArray pressedKeys = new SparseIntArray();
    /**
     * Four zones; the zone index plus 240 is the key code, so (3000, 2000) gives 240.
     * Rect.contains excludes the right and bottom edges, so x = 4000 or y < 200 matches no zone.
     */
    private ArrayList<Rect> touchAreas = new ArrayList<Rect>(4);

    public HsProStrategy(DeviceConnection device) {
        super(device);
        touchAreas.add(new Rect(2500, 1750, 4000, 3500));
        touchAreas.add(new Rect(2500, 200, 4000, 1750));
        touchAreas.add(new Rect(0, 1750, 1500, 3500));
        touchAreas.add(new Rect(0, 200, 1500, 1750));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        MelvivanLog.info("HSProStrategy", "onServicesDiscovered: ");
        BluetoothGattService bGattService = gatt.getService(BleUuids.secondaryService);
        if (bGattService != null) {
            notifyCharacteristic2 = bGattService.getCharacteristic(BleUuids.secondaryCharacteristic);

            // Notifications start 1400 ms after discovery and connect follows 400 ms later.
            handler.postDelayed(() -> onServicesReady(gatt), 1400);
        }
    }

    private void onServicesReady(BluetoothGatt gatt) {
        enableNotifications(gatt);
    }

    private void enableNotifications(BluetoothGatt gatt) {
        enableCharacteristic(gatt, notifyCharacteristic2);

        handler.postDelayed(this::initDevice, 400);
    }

    @Override
    public void initDevice() {
        device.connect();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (characteristic.equals(notifyCharacteristic2)) {
            byte[] bs = characteristic.getValue();
            MelvivanLog.info("HSProStrategy", "onCharacteristicChanged: " + Arrays.toString(bs));
            handleSpeedData(bs);
        }
    }

    /**
     * 10-byte packet: byte 0 is the id, bytes 2-3 are x and 4-5 are y (high byte first), byte 8 is
     * the state. A state of 0 is a press, 1 is ignored and anything else is a release. Id 0 is
     * ignored.
     */
    private void handleSpeedData(byte[] bs) {
        //长度为10
        if (bs == null || bs.length != 10) {
            MelvivanLog.info("HSProStrategy", "parseFromCharacter: error value");
            return;
        }
        int id = bs[0];
        int padint = bs[8];
        int x;
        int y;
        int action;
        if (id == 0) {
            return;
        }

        if (padint == 1) {
            return;
        }
        if (padint == 0) {
            action = 1;
        } else {
            action = 0;
        }

        x = combineBytes(bs[2], bs[3]);
        y = combineBytes(bs[4], bs[5]);
        MelvivanLog.info("HSProStrategy", "parseFromCharacter: id:" + id + ",x:" + x + ",y:" + y + ",action:" + action);

        dispatchKeyEvent(id, action, x, y);
    }

    private void dispatchKeyEvent(int id, int action, int x, int y) {
        if (action == 1) {
            int keyCode = findTouchArea(x, y);
            if (keyCode == -1) {
                MelvivanLog.info("HSProStrategy", "notifyKey: outside location");
                return;
            }
            // One touch per zone: a second id pressing a held zone is dropped.
            if (pressedKeys.indexOfValue(keyCode) != -1) {
                //already down here
                MelvivanLog.info("HSProStrategy", "notifyKey: already down here");
                return;
            }
            pressedKeys.append(id, keyCode);
            device.onKeyEvent(keyCode, action);
        } else {
            // Returns 0 for an unknown id, which cannot clash with real codes starting at 240.
            int keyCode = pressedKeys.get(id);
            if (keyCode == 0) {
                MelvivanLog.warn("HSProStrategy", "notifyKey: 该ID没有录入");
                return;
            } else {
                device.onKeyEvent(keyCode, 0);
                pressedKeys.delete(id);
            }
        }
    }

    private int findTouchArea(int x, int y) {
        for (int i = 0; i < touchAreas.size(); i++) {
            if (touchAreas.get(i).contains(x, y)) {
                return i + 240;
            }
        }
        return -1;
    }

    /**
     * 将2个字节合并成int
     */
    private int combineBytes(byte h, byte l) {
        // Masking maps negative bytes to 0..255. For example, 0x0B and 0xB8 give 2816 + 184 =
        // 3000.
        int iH = h & 0xFF;
        int iL = l & 0xFF;
        return (iH << 8) + iL;
    }
}
