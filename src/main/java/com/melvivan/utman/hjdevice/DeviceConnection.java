/*
 * Manages one Bluetooth LE GATT link to a controller and hands its traffic to a protocol strategy
 * chosen after service discovery. The constructor opens the connection at once. A successful
 * connect clears pending requests and starts service discovery after a delay that depends on bond
 * state. Discovery picks the strategy from the device type and whether the vendor service is
 * present. Each GATT callback goes to the optional delegate, the firmware listener and the
 * strategy, and reads and writes run one at a time through a queue that each completion callback
 * advances. Input reported by the strategy reaches the DeviceListener that the Context implements,
 * and link events go out as local broadcasts carrying the BluetoothDevice.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgsPool;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgsPool;
import com.melvivan.utman.hjdevice.oad.Chip559OadImpl;
import com.melvivan.utman.hjdevice.packet.v1.HybridPacketParser;
import com.melvivan.utman.hjdevice.packet.v1.Packet;
import com.melvivan.utman.hjdevice.packet.v1.PacketEncoder;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Queue;

import app.touch.AltPacketStrategy;
import app.touch.BaseStrategy;
import app.touch.HjAppInitStrategy;
import app.touch.HsProStrategy;
import app.touch.HyPadStrategy;
import app.touch.LegacyProtocolStrategy;
import app.touch.LegacyProtocolStrategyExt;
import app.touch.OadStrategy;
import app.touch.PacketStrategy;
import app.touch.V2XiaoyaoStrategy;
import app.touch.RingBuffer;
import app.touch.TmaxStrategy;
import app.touch.ToastUtil;
import app.touch.V2D3Strategy;
import app.touch.V2DeviceStrategy;

/**
 * The callbacks are final, so the ordering shown here (delegate first, then this class, then the
 * strategy) holds for every GATT event.
 */
public class DeviceConnection extends BluetoothGattCallback {

    /**
     * Main scheduler for delayed work: discovery, reconnects, HID profile connect, strategy init
     * and queue polling all post here, so they run on the thread that built the connection.
     */
    private final Handler handler;
    private final Handler callbackHandler;
    /**
     * Replaced by startGatt on every reconnect, so a caller that keeps an older reference may hold
     * a closed GATT.
     */
    public BluetoothGatt gatt;
    /**
     * Set true only in connect(), not when the link comes up, and cleared on every disconnect
     * path.
     */
    private boolean connected = false;
    private boolean paused;
    private boolean closing;
    /**
     * Taken from the extra of the request that last started. While it is non-zero, processQueue
     * will not start the next request; only setBusyState(0) followed by another processQueue run
     * resumes the queue.
     */
    private int busyState;

    private DeviceListener listener;

    /* Handlers to gather and fire GATT requests sequentially */
    private final Queue<GattRequest> requestQueue;
    /**
     * True from the moment the head request is started until processQueue removes it, whether the
     * start succeeded or not.
     */
    private boolean requestActive;

    private final BluetoothDevice bluetoothDevice;
    /**
     * Sees connection status, changed values and write results in parallel with the strategy; when
     * null those calls are skipped.
     */
    private FirmwareUpdateDialog.FirmwareListener firmwareListener;
    /**
     * When set, it gets every GATT callback before this class and the strategy handle it.
     */
    private BluetoothGattCallback delegateCallback;
    private final Context context;

    /* BLE stack state */
    private int infoMajor = -1;
    /**
     * These values stay -1 until the matching characteristic read fills them in.
     */
    private int infoMinor = -1;
    private int statMin = -1;
    private int statMax = -1;
    private int connInterval = -1;
    private int connLatency = -1;
    private int connTimeout = -1;
    /**
     * Written both by setMode, as the requested mode, and by the write callback of the HID input
     * characteristic, as its first byte, so it holds whichever happened last.
     */
    private int lastWriteValue;
    private String deviceName;
    private int batteryLevel;

    /**
     * Null until the first successful service discovery creates a strategy.
     */
    public BaseStrategy getStrategy() {
        return strategy;
    }

    /**
     * 协议策略
     */
    private BaseStrategy strategy;

    public boolean isConnected() {
        return connected;
    }

    /**
     * Strategies can set this to hold or release the request queue; see canSend.
     */
    public void setBusyState(int busyState) {
        this.busyState = busyState;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The values are kept here and also pushed to the current HJDevice. A reconnect creates a new
     * HJDevice, and a stat characteristic read overwrites connLatency and connTimeout.
     */
    public void setConnectionParams(int interval, int latency, int timeout) {
        this.connInterval = interval;
        this.connLatency = latency;
        this.connTimeout = timeout;
        device.setInterval(interval);
        device.setLatency(latency);
        device.setTimeout(timeout);
    }

    /**
     * Characteristics read directly by this connection
     */
    private BluetoothGattCharacteristic
            batteryCharacteristic,
            infoCharacteristic,
            statCharacteristic,
            deviceNameCharacteristic;
    /**
     * Shared singleton used for the HID-profile connection that runs alongside GATT.
     */
    private final HidProfileManager bondManager;

    /**
     * The Context must implement DeviceListener, because the cast fails otherwise. The connection
     * attempt starts before the constructor returns, so callbacks can arrive right after.
     */
    public DeviceConnection(Context c, BluetoothDevice remote) {
        context = c;
        handler = new Handler();
        callbackHandler = new Handler();
        bluetoothDevice = remote;
        requestQueue = new LinkedList<>();
        deviceName = remote.getName();
        bondManager = HidProfileManager.getInstance();
        listener = (DeviceListener) context;
        startGatt(remote);
    }

    /**
     * The delegate always sees the raw transition first. On GATT_SUCCESS a connect triggers
     * delayed discovery and a disconnect closes the GATT. Any other status closes or tears down
     * the link, and statuses 0x22 and 0x28 also trigger an automatic reconnect.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    final public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
        if (delegateCallback != null) {
            delegateCallback.onConnectionStateChange(gatt, status, newState);
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MelvivanLog.info("HJDeviceConnection", "onConnectionStateChange, new state:%d; status:%d.", newState, status);
            // 2 is the value of BluetoothProfile.STATE_CONNECTED.
            if (newState == 2) {
                if (firmwareListener != null)
                    firmwareListener.onStatus(gatt.getDevice().getAddress(), status);
                // Requests left from an earlier session would target stale characteristics, so
                // they are dropped under the same lock the queue methods use.
                synchronized (this) {
                    requestQueue.clear();
                }
                broadcastEvent("ACTION_DEVICE_CONNECTING_", newState);
                if (listener == null) {
                    MelvivanLog.error("HJDeviceConnection", "Listener is null");
                } else {
                    listener.onConnectionChanged(bluetoothDevice, newState);
                }
                // An unbonded device waits 1500 ms and then another 400 ms through
                // scheduleServiceDiscovery, 1900 ms in all. A bonded one waits 1000 ms before
                // discovery.
                final boolean notBonded = bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE;
                if (notBonded) {
                    handler.postDelayed(this::scheduleServiceDiscovery, 1500);
                } else {
                    handler.postDelayed(this::discoverServices, 1000);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (firmwareListener != null)
                    firmwareListener.onDisconnected(gatt.getDevice().getAddress(), status);
                connected = false;
                // Unlike the error paths below, this calls the listener without a null check.
                listener.onDisconnected(bluetoothDevice, newState);
                broadcastEvent("ACTION_DEVICE_DISCONNECTED_", newState);
                // After close this GATT object can no longer be used, so a later link needs
                // startGatt.
                gatt.close();
            }
        } else {
            MelvivanLog.info("HJDeviceConnection", "onConnectionStateChange, status:0x%x; addr:%s; listener:%s.", status, gatt.getDevice().getAddress(), firmwareListener);
            if (firmwareListener != null)
                firmwareListener.onDisconnected(gatt.getDevice().getAddress(), status);
            // For status 0x13 the bond is dropped and the listener told at once, while cache
            // refresh and close wait 1000 ms in handleRemoteDisconnect.
            if (status == 0x13) {
                removeBond();
                connected = false;
                if (listener != null) {
                    listener.onDisconnected(bluetoothDevice, newState);
                }
                handler.postDelayed(() -> handleRemoteDisconnect(gatt, newState), 1000);
            } else {
                // Any other failure status closes the GATT immediately.
                broadcastEvent("ACTION_DEVICE_DISCONNECTED_", newState);
                connected = false;
                if (listener != null) {
                    listener.onDisconnected(bluetoothDevice, newState);
                }
                gatt.close();
            }
            // This runs after the close above, so reconnectGatt opens a fresh GATT through
            // startGatt 500 ms later.
            if (status == 0x22 || status == 0x28) {
                handler.postDelayed(() -> reconnectGatt(status), 500);
            }
        }
    }

    /**
     * Forces the GATT cache refresh even for a bonded device so the next connection discovers
     * services again, then closes and announces the remote disconnect.
     */
    private void handleRemoteDisconnect(BluetoothGatt gatt, int newState) {
        refreshCache(gatt, true);
        gatt.close();
        broadcastEvent("ACTION_DEVICE_REMOTE_DISCONNECTED_", newState);
    }

    /**
     * Shows the error code in a toast only when firmware debugging is on, then reconnects with a
     * new HJDevice and GATT.
     */
    private void reconnectGatt(int errannu) {
        if (HjApp.getInstance().isFirmwareDebugEnabled()) {
            ToastUtil.showShort(context, MessageFormat.format(context.getString(R.string.dev_conn_error_and_reconnect_desc), errannu));
        }
        MelvivanLog.error("HJDeviceConnection", "gatt自动重连中，错误码：%d", errannu);
        startGatt(bluetoothDevice);
    }

    /**
     * Adds a further 400 ms on top of the delay already used by the caller.
     */
    private void scheduleServiceDiscovery() {
        handler.postDelayed(this::discoverServices, 400);
    }

    /**
     * The result only tells whether discovery started; the outcome arrives in
     * onServicesDiscovered.
     */
    private void discoverServices() {
        boolean started = gatt.discoverServices();
        MelvivanLog.info("HJDeviceConnection", "discover services, started:%b(%s)(%d).", started, gatt, Thread.currentThread().getId());
    }

    /**
     * bv1 is true when the vendor service is absent. Sub-types 31 and 32 always get the OAD
     * strategy whatever the type. For types 4, 8, 6 and 3 bv1 chooses between two strategies,
     * types 7 and 5 have a single one, and any other type gets BaseStrategy. For example, type 3
     * with no vendor service gets V2D3Strategy and with it gets PacketStrategy.
     */
    private void createStrategy(boolean bv1) {
        if (device.getDevSubType() == 31
                || device.getDevSubType() == 32) {
            MelvivanLog.info("HJDeviceConnection", "OAD strategy");
            strategy = new OadStrategy(this);
        } else if (device.getDeviceType() == 4) {
            if (bv1) {
                MelvivanLog.info("HJDeviceConnection", "tmax v2 strategy");
                strategy = new LegacyProtocolStrategyExt(this);
            } else {
                MelvivanLog.info("HJDeviceConnection", "tmax strategy");
                strategy = new TmaxStrategy(this);
            }
        } else if (device.getDeviceType() == 7) {
            // Type 7 also fixes the device version at 2.3 on the HJDevice.
            device.setDeviceVersion(new DeviceVersionBean(2, 3));
            strategy = new HsProStrategy(this);
        } else if (device.getDeviceType() == 5) {
            strategy = new HyPadStrategy(this);
            // Only type 5 sets the packet parser here; for the other types getPacketParser keeps
            // whatever value it had before.
            packetParser = new HybridPacketParser();
        } else if (device.getDeviceType() == 8) {
            if (bv1) {
                MelvivanLog.info("HJDeviceConnection", "xmax v2 strategy");
                strategy = new V2XiaoyaoStrategy(this);
            } else {
                MelvivanLog.info("HJDeviceConnection", "xmax strategy");
                strategy = new HjAppInitStrategy(this);
            }
        } else if (device.getDeviceType() == 6) {
            if (bv1) {
                MelvivanLog.info("HJDeviceConnection", "king v2 strategy");
                strategy = new LegacyProtocolStrategy(this);
            } else {
                MelvivanLog.info("HJDeviceConnection", "king strategy");
                strategy = new AltPacketStrategy(this);
            }
        } else if (device.getDeviceType() == 3) {
            if (bv1) {
                MelvivanLog.info("HJDeviceConnection", "kmax v2 strategy");
                strategy = new V2D3Strategy(this);
            } else {
                MelvivanLog.info("HJDeviceConnection", "kmax strategy");
                strategy = new PacketStrategy(this);
            }
        } else {
            strategy = new BaseStrategy(this);
        }
    }

    /**
     * Only V2DeviceStrategy instances get the request (phone type 0xFF); for other strategies the
     * call does nothing.
     */
    public void sendReset() {
        if (strategy instanceof V2DeviceStrategy) {
            ((V2DeviceStrategy) strategy).requestPhoneType(0xFF);
        }
    }

    /**
     * Drops the HID-profile connection first, then calls BluetoothDevice.removeBond by reflection
     * because it is not public API. Any failure is only logged.
     */
    private void removeBond() {
        unpairDevice();
        final BluetoothDevice device = bluetoothDevice;
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
        } catch (Exception ex) {
            MelvivanLog.error("HJDeviceConnection", ex.getMessage());
        }
    }

    /**
     * Disconnects the HID profile only if the manager reports it connected; the GATT link is
     * untouched.
     */
    public void unpairDevice() {
        if (bondManager.isConnected(bluetoothDevice)) {
            bondManager.disconnectDevice(bluetoothDevice);
        }
    }

    /**
     * Sends the map number and its raw parameter bytes as a local broadcast.
     */
    public void broadcastTouchMapRead(int no, byte[] params) {
        final Intent intent = new Intent("ACTION_TOUCH_MAP_READ_");
        intent.putExtra("EXTRA_NO_", no);
        intent.putExtra("EXTRA_PARAMS_", params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Every connection broadcast carries an int in EXTRA_DATA (the new state for state changes)
     * and the BluetoothDevice in EXTRA_DEVICE.
     */
    public void broadcastEvent(String name, int extra) {
        final Intent intent = new Intent(name);
        intent.putExtra("EXTRA_DATA", extra);
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastFirmwareInfo(String version) {
        final Intent intent = new Intent("ACTION_DEVICE_FIRMWAREINFO_");
        intent.putExtra("ACTION_DEVICE_FIRMWAREINFO_VERSION", version);
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs 50 ms after connect() so the strategy can turn on its notifications on the discovered
     * GATT.
     */
    private void initStrategy() {
        strategy.enableSpeedNotifications(gatt);
    }

    /**
     * Uses the strategy, so it must run after onServicesDiscovered has created one. OAD strategies
     * stop after the connected broadcast, while others also start bonding when unbonded and
     * connect the HID profile 1500 ms later if it is not already up.
     */
    public void connect() {
        handler.postDelayed(this::initStrategy, 50);
        connected = true;
        broadcastConnected();
        if (strategy instanceof OadStrategy) {
            return;
        }
        int bondState = bluetoothDevice.getBondState();
        if (bondState == BluetoothDevice.BOND_NONE) {
            // createBond only starts bonding; the bond state changes later and is not waited for
            // here.
            bluetoothDevice.createBond();
        }
        if (!bondManager.isConnected(bluetoothDevice)) {
            handler.postDelayed(this::connectHidProfile, 1500);
        }
    }

    /**
     * Runs on the handler 1500 ms after connect(), giving bonding a chance to begin first.
     */
    private void connectHidProfile() {
        MelvivanLog.info("HJDeviceConnection", "Connect HID Profile");
        bondManager.connectDevice(bluetoothDevice);
    }


    public void broadcastConnected() {
        final Intent intent = new Intent("ACTION_DEVICE_CONNECTED_");
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Announces that keymap slot no was applied on this device.
     */
    public void broadcastKeymapSet(int no) {
        final Intent intent = new Intent("ACTION_CJZC_KEYMAP_SET_");
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceType());
        intent.putExtra("EXTRA_CJZC_KEYMAP_NO", no);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceAddress());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Logs and broadcasts the slot number with seven key codes, one extra per key.
     */
    public void broadcastKeymapRequest(int no, int key1, int key2, int key3, int key4, int key5, int key6, int key7) {
        MelvivanLog.info("HJDeviceConnection", "keymap:%d,%d,%d,%d,%d,%d,%d,%d", no, key1, key2, key3, key4, key5, key6, key7);
        final Intent intent = new Intent("ACTION_CJZC_KEYMAP_REQUEST_");
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceType());
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceAddress());
        intent.putExtra("EXTRA_CJZC_KEYMAP_NO", no);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY1", key1);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY2", key2);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY3", key3);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY4", key4);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY5", key5);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY6", key6);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY7", key7);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * On failure nothing is set up, so the strategy stays as it was (null after a first connect)
     * and setMode will then disconnect. On success the battery characteristic is cached, the
     * strategy is built, and the strategy runs its own discovery handling before the USB-compat
     * flag is set.
     */
    @Override
    final public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        MelvivanLog.info("HJDeviceConnection", "onServicesDiscovered: status:" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            MelvivanLog.warn("HJDeviceConnection", "service discovery error:%d. ", status);
            return;
        }
        BluetoothGattService batteryService = gatt.getService(BleUuids.batteryService);
        if (batteryService != null) {
            batteryCharacteristic = batteryService.getCharacteristic(BleUuids.batteryLevelCharacteristic);
        }

        // The vendor service decides the protocol family: its absence makes bv1 true.
        boolean bv1 = gatt.getService(BleUuids.vendorService) == null;
        createStrategy(bv1);
        // The strategy gets the result before setUsbCompat runs, so it cannot yet read that flag
        // from the HJDevice.
        strategy.onServicesDiscovered(gatt, status);
        // The device counts as USB-compatible when the GATT exposes the service whose UUID
        // Chip559OadImpl declares.
        BluetoothGattService usbService = gatt.getService(Chip559OadImpl.SERVICE_UUID);
        device.setUsbCompat(usbService != null);
    }

    private RingBuffer receiveBuffer = new RingBuffer(1000);
    private RingBuffer sendBuffer = new RingBuffer(1000);
    private PacketEncoder packetEncoder = new PacketEncoder();
    private PacketParser packetParser;

    /**
     * The packet type becomes the request's extra, and so the busy state once the write starts. A
     * non-zero type therefore holds the queue after this write until it is cleared.
     */
    public void writeCharacteristicPacket(BluetoothGattCharacteristic characteristic, Packet packet, int writeType) {
        enqueueCharacteristicWithType(RequestType.WRITE_CHARACTERISTIC, characteristic, packet.getBytes(), writeType, packet.getType());
    }

    /**
     * Queues a plain write with extra 0, so it never holds the queue. A null characteristic is
     * ignored.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] packet, int writeType) {
        enqueueCharacteristic(RequestType.WRITE_CHARACTERISTIC, characteristic, packet, writeType);
    }

    /**
     * extra is stored as the request value but a read does not use it.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic, byte[] extra) {
        enqueueCharacteristic(RequestType.READ_CHARACTERISTIC, characteristic, extra, 0);
    }

    /**
     * A battery notification is decoded as one unsigned byte and broadcast. Every change, battery
     * included, also goes to the firmware listener, the delegate and the strategy.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (HjApp.firmwareDebug) {
            MelvivanLog.info("HJDeviceConnection", "onCharacteristicChanged:<%s>", BytesFormatter.toArrayString(characteristic.getValue(), true));
        }
        super.onCharacteristicChanged(gatt, characteristic);
        // Comparison uses the characteristic object cached during discovery, so after a
        // rediscovery only the newest object matches.
        if (characteristic.equals(batteryCharacteristic)) {
            int level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            final Intent intent = new Intent("BATTERY_LEVEL_NOTIFICATION_");
            intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
            intent.putExtra("EXTRA_DATA", level);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if (firmwareListener != null) {
            firmwareListener.onValueChanged(characteristic.getUuid().toString(), characteristic.getValue(), 0);
        }
        if (delegateCallback != null) {
            delegateCallback.onCharacteristicChanged(gatt, characteristic);
        }
        // Needs a strategy, which is only in place after a successful discovery.
        strategy.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * Every GATT completion calls this, so the queue moves one step 50 ms after each finished or
     * failed operation.
     */
    public void scheduleNextRequest() {
        handler.postDelayed(pollRunnable, 50);
    }

    /**
     * One shared Runnable lets processQueue be posted with the same object each time.
     */
    private Runnable pollRunnable = DeviceConnection.this::processQueue;

    /**
     * Known characteristics update the cached fields before the strategy sees the read. The queue
     * then advances even if the read failed.
     */
    @Override
    final public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        MelvivanLog.info("HJDeviceConnection", "onCharacteristicRead: " + characteristic.getUuid() + " value:" + toHexString(characteristic.getValue()) + " status:" + status);
        super.onCharacteristicRead(gatt, characteristic, status);
        if (delegateCallback != null) {
            delegateCallback.onCharacteristicRead(gatt, characteristic, status);
        }
        // The device-name and stat characteristics are checked for null first; a null
        // infoCharacteristic simply never equals the read one.
        if (deviceNameCharacteristic != null && characteristic.equals(deviceNameCharacteristic)) {
            readDeviceName();
        } else if (characteristic.equals(infoCharacteristic)) {
            readInfoCharacteristic();
        } else if (statCharacteristic != null && characteristic.equals(statCharacteristic)) {
            readStatCharacteristic();
        } else if (batteryCharacteristic != null && characteristic.equals(batteryCharacteristic)) {
            updateBatteryLevel();
        }
        strategy.onCharacteristicRead(gatt, characteristic, status);
        // Without this the read request would stay at the head of the queue and nothing after it
        // would run.
        scheduleNextRequest();
    }

    /**
     * A failed write is logged as an error, shown as a toast in firmware-debug mode and passed to
     * the global exception helper as an IllegalStateException. Processing then goes on as for
     * success.
     */
    @Override
    final public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final String logMsg = "onCharacteristicWrite: " + characteristic.getUuid() + " value:" + BytesFormatter.toArrayString(characteristic.getValue(), true) + " status:" + status;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MelvivanLog.info("HJDeviceConnection", logMsg);
        } else {
            MelvivanLog.error("HJDeviceConnection", logMsg);
            if (HjApp.getInstance().isFirmwareDebugEnabled()) {
                ToastUtil.showShort(context, logMsg);
            }
            GlobalExceptionHelper.getInstance().handleThrowable(new IllegalStateException(logMsg));
        }
        // For the HID input characteristic the first written byte is kept as lastWriteValue; an
        // empty value gives 0. For example, writing {0x03, 0x10} stores 3.
        if (characteristic.getUuid().compareTo(BleUuids.hidInputCharacteristic) == 0) {
            byte[] bs = characteristic.getValue();
            lastWriteValue = bs.length > 0 ? bs[0] : 0;
        }
        if (delegateCallback != null) {
            delegateCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
        if (firmwareListener != null) {
            firmwareListener.onWriteResult(characteristic, status);
        }
        // The strategy sees the write after the delegate and firmware listener, and the queue
        // advances last.
        strategy.onCharacteristicWrite(gatt, characteristic, status);
        scheduleNextRequest();
    }

    @Override
    final public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (delegateCallback != null) {
            delegateCallback.onDescriptorWrite(gatt, descriptor, status);
        }
        // A notification change is a write too: the firmware writer's queue waits for it.
        if (firmwareListener != null) {
            firmwareListener.onWriteResult(descriptor.getCharacteristic(), status);
        }
        // Descriptor writes do not reach the strategy; they only feed the delegate, the firmware
        // listener and the queue.
        scheduleNextRequest();
    }

    /**
     * Descriptor reads only reach the delegate and then advance the queue.
     */
    @Override
    final public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        if (delegateCallback != null) {
            delegateCallback.onDescriptorRead(gatt, descriptor, status);
        }
        scheduleNextRequest();
    }

    /**
     * A new HJDevice is made for each attempt, so state kept in the old one is dropped on
     * reconnect.
     */
    private void startGatt(BluetoothDevice target) {
        device = new HJDevice(target, this);
        MelvivanLog.info("HJDeviceConnection", "startConnectGatt...");
        // autoConnect is false, so this is a single direct attempt whose outcome arrives in
        // onConnectionStateChange.
        gatt = target.connectGatt(context, false, this);
    }


    public BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Pass null to stop the firmware callbacks.
     */
    public void setFirmwareListener(FirmwareUpdateDialog.FirmwareListener firmwareListener) {
        this.firmwareListener = firmwareListener;
    }

    public void setDelegateCallback(BluetoothGattCallback delegateCallback) {
        this.delegateCallback = delegateCallback;
    }

    /**
     * Only asks the stack to disconnect; closing happens in onConnectionStateChange when the
     * disconnected state arrives.
     */
    public final void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }


    /**
     * Without force this only refreshes for unbonded devices. The hidden BluetoothGatt.refresh
     * method is called by reflection, and any failure is logged at debug level and ignored.
     */
    protected void refreshCache(BluetoothGatt gatt, boolean force) {
        if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean success = (Boolean) refresh.invoke(gatt);
                    MelvivanLog.info("HJDeviceConnection", "refresh connection cache:%b.", success);
                }
            } catch (Exception e) {
                MelvivanLog.debug("HJDeviceConnection", "An exception occurred while refreshing connection", e);
            }
        }
    }

    /**
     * Reads the descriptor's locally held value, not the remote one. It counts as enabled only
     * when the first byte is 1, as in ENABLE_NOTIFICATION_VALUE; a null value counts as disabled.
     */
    private boolean isNotificationEnabled(BluetoothGattDescriptor descriptor) {
        byte[] value = descriptor.getValue();
        if (value == null)
            return false;
        return (value[0] == 1);
    }

    private final void updateBatteryLevel() {
        if (batteryCharacteristic != null) {
            batteryLevel = batteryCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        }
    }

    /**
     * A CCCD write is queued only when the wanted state differs from the descriptor's current
     * local value. The value changes when the queued write starts, so a second call made before
     * then queues again.
     */
    public final void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (characteristic != null) {
            final BluetoothGattDescriptor cccd = characteristic.getDescriptor(BleUuids.clientConfigDescriptor);
            if (enable) {
                if (!isNotificationEnabled(cccd)) {
                    enqueueDescriptorWrite(RequestType.WRITE_DESCRIPTOR, cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
            } else if (isNotificationEnabled(cccd)) {
                enqueueDescriptorWrite(RequestType.WRITE_DESCRIPTOR, cccd, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
        }
    }

    /**
     * With no strategy yet there is no protocol to send the mode, so the link is dropped instead.
     */
    public void setMode(int mode) {
        if (strategy == null) {
            disconnectGatt();
            return;
        }
        strategy.requestConnectType(mode);
        // Records the requested mode at once; a later HID input write callback may replace it with
        // the byte actually written.
        lastWriteValue = mode;
    }

    public int getLastWriteValue() {
        return lastWriteValue;
    }

    /**
     * Reads the cached value as a string from offset 0, keeps it as deviceName and returns it, or
     * null when the characteristic is unknown.
     */
    final String readDeviceName() {
        if (deviceNameCharacteristic != null) {
            deviceName = deviceNameCharacteristic.getStringValue(0);
            return deviceName;
        }
        return null;
    }


    /**
     * Recreated by every startGatt, and the object passed to all listener input callbacks.
     */
    private HJDevice device;

    /**
     * The value is little-endian, with the major number as uint16 at offset 0 and the minor as
     * uint8 at offset 2. For example, bytes 02 01 05 give major 0x0102 = 258 and minor 5.
     */
    private final void readInfoCharacteristic() {
        if (infoCharacteristic != null) {
            infoMajor = infoCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            infoMinor = infoCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        }
    }

    /**
     * Four little-endian uint16 fields at offsets 0, 2, 4 and 6, so at least eight bytes are
     * expected. Latency and timeout here replace values set by setConnectionParams.
     */
    private void readStatCharacteristic() {
        if (statCharacteristic != null) {
            statMin = statCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            statMax = statCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
            connLatency = statCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
            connTimeout = statCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        }
    }

    /**
     * Last reported stick positions, starting at 0, used to suppress repeats; a first centred
     * sample therefore sends nothing.
     */
    private int prevLeftX, prevLeftY, prevRightX, prevRightY;

    /**
     * The event args come from a pool rather than being newly allocated for each key.
     */
    public void onKeyEvent(int key, int action) {
        listener.onKeyEvent(device, KeyEventArgsPool.getInstance().obtain(key, action));
        MelvivanLog.info("HJDeviceConnection", "onKey: code:" + key + " action:" + action);
    }

    /**
     * A stick whose X and Y are both under 20 in magnitude is snapped to centre. For example, (15,
     * -12) becomes (0, 0) but (15, 30) passes unchanged. Each stick is reported only when its
     * position changes, with id 1 for the left and 2 for the right.
     */
    public void onMotionEvent(int leftX, int leftY, int rightX, int rightY) {
        // apply the stick dead zone
        leftX = applyDeadZoneX(leftX, leftY);
        // This receives the already-adjusted X. When X was zeroed the same test still holds, so
        // both axes end up zero together.
        leftY = applyDeadZoneY(leftX, leftY);
        rightX = applyDeadZoneX(rightX, rightY);
        rightY = applyDeadZoneY(rightX, rightY);

        if (prevLeftX != leftX || prevLeftY != leftY) {
            listener.onMotionEvent(device, buildMotionArgs(1, leftX, leftY));
            prevLeftX = leftX;
            prevLeftY = leftY;
        }
        if (prevRightX != rightX || prevRightY != rightY) {
            listener.onMotionEvent(device, buildMotionArgs(2, rightX, rightY));
            prevRightX = rightX;
            prevRightY = rightY;
        }
    }

    /**
     * Pooled args: id picks the stick, x and y are the position after the dead zone.
     */
    private MotionEventArgs buildMotionArgs(int id, int x, int y) {
        return MotionEventArgsPool.getInstance().obtain(id, x, y);
    }

    public void onAnalogMove(float leftX, float leftY) {
        listener.onAnalogMoved(device, leftX, leftY);
    }

    public void onTrigger(int trigger) {
        listener.onTriggerChanged(device, trigger);
    }

    public void onHatEvent(int hatX, int hatY) {
        listener.onHatMoved(device, hatX, hatY);
    }

    public void onButton(int button) {
        listener.onButtonPressed(device, button);
    }

    /**
     * Zeroes X only when both axes are inside the 20-unit dead zone; the Y counterpart below uses
     * the same test.
     */
    private int applyDeadZoneX(int leftX, int leftY) {
        if (Math.abs(leftX) < 20 && Math.abs(leftY) < 20)
            leftX = 0;
        return leftX;
    }

    private int applyDeadZoneY(int leftX, int leftY) {
        if (Math.abs(leftX) < 20 && Math.abs(leftY) < 20)
            leftY = 0;
        return leftY;
    }


    /**
     * The eight values go to sendAxisPacket on the strategy only for device types 6 and 3; other
     * types ignore the call.
     */
    public void setKeyMappingValues(
            int b0,
            int b1,
            int b2,
            int b3,
            int b4,
            int b5,
            int b6,
            int b7
    ) {
        if (device.getDeviceType() == 6) {
            ((AltPacketStrategy) strategy).sendAxisPacket(b0, b1, b2, b3, b4, b5, b6, b7);
        } else if (device.getDeviceType() == 3) {
            ((PacketStrategy) strategy).sendAxisPacket(b0, b1, b2, b3, b4, b5, b6, b7);
        }
    }

    /**
     * Silently ignored until a strategy exists.
     */
    public void setStrategyOption(int option) {
        if (strategy == null) {
            return;
        }
        strategy.requestMode(option);
    }


    /**
     * Implemented by the Context given to the constructor; raw connection events pass the
     * BluetoothDevice, decoded input passes the HJDevice.
     */
    public interface DeviceListener {
        void onConnectionChanged(BluetoothDevice device, int status);

        void onAnalogMoved(HJDevice device, float x, float y);

        void onButtonPressed(HJDevice device, int buttons);

        void onHatMoved(HJDevice device, int x, int y);

        void onKeyEvent(HJDevice device, KeyEventArgs args);

        void onMotionEvent(HJDevice device, MotionEventArgs args);

        void onDisconnected(BluetoothDevice device, int status);

        void onTriggerChanged(HJDevice device, int trigger);
    }


    /**
     * Kind of GATT operation a queued request starts in GattRequest.execute.
     */
    private enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
    }

    /* Request helper class encapsulating all data needed for a request */
    final private class GattRequest {
        final RequestType requestType;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        byte[] value;
        int writeType;
        /**
         * Copied into the busy state when the request starts; 0 leaves the queue free to continue.
         */
        int extra = 0;

        /**
         * Characteristic request with extra 0, used for plain reads and writes.
         */
        GattRequest(RequestType type, BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
            this.requestType = type;
            this.characteristic = characteristic;
            this.value = value;
            this.writeType = writeType;
        }

        GattRequest(RequestType type, BluetoothGattDescriptor descriptor, byte[] value) {
            this.requestType = type;
            this.descriptor = descriptor;
            this.value = value;
            this.writeType = 0;
        }

        /**
         * Used for packet writes, where extra carries the packet type.
         */
        GattRequest(RequestType type, BluetoothGattCharacteristic characteristic, byte[] value, int writeType, int extra) {
            this(type, characteristic, value, writeType);
            this.extra = extra;
        }


        /**
         * A failure to start is logged and the queue moves on. Writes set the value and write type on the shared
         * characteristic object just before sending.
         */
        void execute(final BluetoothGatt gatt) {
            try {
                switch (requestType) {
                    case READ_CHARACTERISTIC:
                        // A false return means no callback will come, so the queue is advanced
                        // here instead.
                        if (!gatt.readCharacteristic(characteristic)) {
                            MelvivanLog.error("HJDeviceConnection", "read failed:Characteristic is not valid: " + characteristic.getUuid().toString());
                            scheduleNextRequest();
                        }
                        break;
                    case READ_DESCRIPTOR:
                        if (!gatt.readDescriptor(descriptor)) {
                            MelvivanLog.error("HJDeviceConnection", "readDescriptor failed:Descriptor is not valid");
                            scheduleNextRequest();
                        }
                        break;
                    case WRITE_CHARACTERISTIC:
                        characteristic.setValue(value);
                        characteristic.setWriteType(writeType);
                        // Only a started write is logged here; a refused one just moves the queue
                        // on.
                        if (gatt.writeCharacteristic(characteristic))
                            MelvivanLog.info("HJDeviceConnection", "writeLine data:" + BytesFormatter.toHexString(value, true) + ",uuid:" + characteristic.getUuid());
                        else
                            scheduleNextRequest();
                        break;
                    case WRITE_DESCRIPTOR:
                        descriptor.setValue(value);
                        if (!gatt.writeDescriptor(descriptor))
                            scheduleNextRequest();
                        break;
                }
            } catch (Exception ex) {
                // Any exception while starting, such as a null characteristic or descriptor, is
                // treated like a refused start.
                ex.printStackTrace();
                MelvivanLog.error("HJDeviceConnection", "Request start ERROR!");
                scheduleNextRequest();
            }

        }
    }

    /**
     * Unlike the characteristic helpers, this does not filter a null descriptor, so a null only
     * fails later inside execute.
     */
    private void enqueueDescriptorWrite(RequestType requestType, BluetoothGattDescriptor descriptor, byte[] value) {
        final GattRequest request = new GattRequest(requestType, descriptor, value);
        enqueueRequest(request);
    }

    /**
     * A null characteristic is dropped without a request or a log.
     */
    private void enqueueCharacteristic(RequestType requestType, BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (characteristic != null) {
            enqueueRequest(new GattRequest(requestType, characteristic, value, writeType));
        }
    }

    /**
     * Same as enqueueCharacteristic but passes type through as the request's extra.
     */
    private void enqueueCharacteristicWithType(RequestType requestType, BluetoothGattCharacteristic characteristic, byte[] value, int writeType, int type) {
        if (characteristic != null) {
            enqueueRequest(new GattRequest(requestType, characteristic, value, writeType, type));
        }
    }


    /**
     * A size of 1 after adding means the queue was idle, so the request starts at once without
     * checking the busy state; otherwise it waits for processQueue.
     */
    private synchronized void enqueueRequest(GattRequest request) {
        requestQueue.add(request);
        if (requestQueue.size() == 1) {
            executeHeadRequest();
        }
    }

    /**
     * Starts the head but leaves it in the queue; processQueue removes it after its callback.
     */
    private void executeHeadRequest() {
        GattRequest request = requestQueue.peek();
        request.execute(gatt);
        // Happens after execute, so the busy state reflects the request just started, not the one
        // before it.
        setBusyState(request.extra);
        // Set even when the start failed, so the delayed processQueue still removes the failed
        // head.
        requestActive = true;
    }

    /**
     * Runs 50 ms after each callback. It first removes the finished head, then starts the next one
     * only if the busy state is 0. For example, after a packet write with type 2 the head is
     * removed but the rest waits.
     */
    private synchronized void processQueue() {
        if (requestQueue.isEmpty()) {
            return;
        }
        // While paused is set, the finished head stays and nothing new is started.
        if (requestActive && !paused) {
            requestQueue.remove();
            requestActive = false;
        }
        if (!requestQueue.isEmpty() && canSend() && !paused) {
            executeHeadRequest();
        }
    }


    // 判断是否可以执行下一个请求
    private boolean canSend() {
        // Only a busy state of exactly 0 lets the queue go on.
        return busyState == 0;
    }

    /**
     * Formats each byte as two lower-case hex digits followed by a colon, trailing colon included.
     * For example, {0x0A, 0xFF} gives "0a:ff:" and null gives "".
     */
    private String toHexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Pads values below 0x10 with a leading zero, since Integer.toHexString gives a single
            // digit for them.
            if ((data[i] & 0xFF) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(data[i] & 0xFF));
            sb.append(":");
        }
        return sb.toString();
    }

    /**
     * Returns the HJDevice of the latest connection attempt.
     */
    public HJDevice getDevice() {
        return device;
    }

    /**
     * Set here only for device type 5.
     */
    public PacketParser getPacketParser() {
        return packetParser;
    }
}
