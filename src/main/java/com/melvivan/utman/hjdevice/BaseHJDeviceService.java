/*
 * Runs as a foreground Android service that tracks controller connections over Bluetooth and USB
 * and relays connection changes and input events to bound clients in other processes. Bluetooth
 * devices enter through onStartCommand or the input-profile broadcast, pass through connectDevice
 * into the shared connectedDevices list and deviceConnections map, and leave through
 * onDisconnected or disconnectFromAllDevices. A USB connection is created by an intent action in
 * onStartCommand and held in usbConnection, which a 500 ms task reads from a pool thread to push
 * screen rotation. Clients bind to get StubBinder and register callbacks in two
 * RemoteCallbackLists. A shutdown broadcast from a process with a different name makes this
 * instance drop its Bluetooth devices and ignore later input-profile connections.
 */
package com.melvivan.utman.hjdevice;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.IConnectionServiceInterface;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.touch.HjUsbConnection;
import app.touch.K5ConnectionStrategy;
import app.touch.ToastUtil;

/**
 * Service base class for communication with a HJ device.
 * It enables monitoring of the device connection state from several seperate applications.
 */
public abstract class BaseHJDeviceService extends Service implements DeviceConnection.DeviceListener, HjUsbConnection.Listener{

    private static final String LOG_TAG = BaseHJDeviceService.class.getSimpleName();
    /**
     * Static, so shared by every instance in the process. The shutdown receiver clears it when the
     * broadcast comes from another process, and sendShutdownBroadcast sets it again. While false,
     * input-profile CONNECTED broadcasts no longer call connectDevice, but onStartCommand still
     * does.
     */
    public static boolean connectionActive = true;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread that ran onCreate.
     */
    private Handler handler;
    /**
     * Set true only in onRebind and false only in onUnbind; onBind leaves it unchanged.
     */
    protected boolean bound=false;

    /**
     * Receives input events. Each pass over the list must be wrapped in beginBroadcast and
     * finishBroadcast, and entries whose process has died are dropped by RemoteCallbackList.
     */
    private RemoteCallbackList<IDeviceActionCallback> actionCallbacks =
            new RemoteCallbackList<>();
    private RemoteCallbackList<IDevConnectionChangeCallback> connectionCallbacks =
            new RemoteCallbackList<>();

    /**
     * Besides being returned from onBind, this object is the lock guarding connectedDevices and
     * deviceConnections in onDisconnected and connectDevice. The synchronized methods of
     * StubBinder lock the same monitor.
     */
    private final StubBinder binder = new StubBinder();
    /**
     * Holds each accepted Bluetooth device once, because connectDevice checks contains before
     * adding. Address lookups in StubBinder scan this list and then read deviceConnections.
     */
    protected ArrayList<BluetoothDevice> connectedDevices;

    /**
     * Keyed by BluetoothDevice, whose equality is based on the hardware address, so a device
     * object obtained from the adapter for the same address finds the same entry.
     */
    protected Map<BluetoothDevice, DeviceConnection> deviceConnections;

    /**
     * Set by the first connected event when nothing is selected, or by setSelectedDevice. Cleared
     * when a device with the same address disconnects.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Volatile because the scheduler thread reads it in syncScreenRotation while onStartCommand
     * and resetUsbConnection write it on the main thread.
     */
    protected volatile HjUsbConnection usbConnection;

    private ScheduledExecutorService scheduler;
    private Display display;
    /**
     * Firmware below this version never receives rotation updates from syncScreenRotation.
     */
    private DeviceVersionBean minFirmwareVersion = new DeviceVersionBean(30,6,453);;
    /**
     * Starts at ROTATION_90, so a display already at ROTATION_90 sends nothing until the rotation
     * changes. A display at ROTATION_0 gets a send on the first eligible tick.
     */
    private int lastRotation = Surface.ROTATION_90;

    protected DeviceBroadcastReceiver deviceEventMonitor;

    /**
     * Finds this process's name by matching its own pid among the running app processes. Returns
     * null when no entry matches or when any exception is thrown. Used to tag and to filter
     * shutdown broadcasts.
     */
    private static String getRunningProcessName(){
        String procName = null;
        try{
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) HjApp.getInstance().getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    procName = appProcess.processName;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return procName;
    }
    /**
     * Re-enables connectionActive in this process and broadcasts the shutdown action tagged with
     * this process's name. Receivers in processes with a different name disconnect everything and
     * clear their flag. A receiver in the same process sees equal names and ignores it; two null
     * names also compare equal.
     */
    public static void sendShutdownBroadcast(Context context){
        connectionActive = true;
        LogUtil.info(LOG_TAG,"notifyStartConnect: enable zhiwan connect");
        Intent intent = new Intent("com.handjoylib.controller.controllerservice.shutdown");
        intent.putExtra("pid", getRunningProcessName());
        context.sendBroadcast(intent);
    }
    /**
     * HOGP连接
     */
    @Override
    public void onConnectionChanged(BluetoothDevice device, int rssi) {
        // Only logs; DeviceConnection entries are created in connectDevice.
        LogUtil.info(LOG_TAG, "onDeviceConnected:%s",device.getAddress());
    }

    /**
     * HOGP断开连接
     */
    @Override
    public void onDisconnected(BluetoothDevice device, int rssi) {

        // Same lock as the Runnable in connectDevice, so the map and list are not changed while a
        // new device is being added.
        synchronized (binder) {
            if(deviceConnections.containsKey(device)) {
                deviceConnections.remove(device);
            }
            LogUtil.info(LOG_TAG, "onDeviceDisconnected, dev:%s, current:%s.", device!=null?device.getAddress():null,
                    selectedDevice!=null?selectedDevice.getAddress():null);
            // Compares by address so a different BluetoothDevice object for the selected
            // controller still clears the selection.
            if (this.selectedDevice != null && (device != null && this.selectedDevice.getAddress().equals(device.getAddress()))) {
                deviceConnections.remove(selectedDevice);
                this.selectedDevice = null;
            }

            if (connectedDevices.contains(device))
            {
                connectedDevices.remove(device);
            }
        }

        // Runs outside the lock, and runs even if the device was never tracked. A non-null device
        // selects onDeviceDisconnected in broadcastConnectionState.
        broadcastConnectionState(device, false);
    }

    /**
     * USB连接
     */
    @Override
    public void onConnected(HjUsbConnection device) {

        // A null device selects the USB variants of the connection callbacks.
        broadcastConnectionState(null, true);

    }

    /**
     * USB断开连接
     */
    @Override
    public void onDisconnected(HjUsbConnection device) {
        // The reset is posted 20 ms ahead, so the broadcast below and the rest of this callback
        // still see the old usbConnection.
        handler.postDelayed(this::resetUsbConnection, 20);
        broadcastConnectionState(null, false);
    }

    private void resetUsbConnection(){
        usbConnection = null;
    }

    /**
     * The device and connected arguments pick one of four callbacks: null means USB and non-null
     * means Bluetooth, each in a connected or disconnected form. Nothing is sent while
     * deviceConnections is null, which is the case before onCreate. Locking on the service
     * instance serializes calls, since RemoteCallbackList does not allow a second beginBroadcast
     * before finishBroadcast.
     */
    private void broadcastConnectionState(BluetoothDevice device, boolean connected) {
        if (deviceConnections != null) {
            synchronized (this) {
                int len = connectionCallbacks.beginBroadcast();
                LogUtil.info(LOG_TAG, "broadcastConnSt, BEGIN, count:%d.", len);

                // One empty Intent is shared by every callback in this pass.
                Intent intent = new Intent();
                for (int n = 0; n < len; n++) {
                    IDevConnectionChangeCallback item = connectionCallbacks.getBroadcastItem(n);
                    if(item==null){
                        continue;
                    }
                    try {
                        LogUtil.info(LOG_TAG, "broadcastConnSt:%s, connected = %b", item, connected);
                        if (connected) {
                            if (device == null) {
                                item.onUsbDeviceConnected(intent);
                            } else {
                                item.onDeviceConnected(device, intent);
                            }
                        } else {
                            if (device == null) {
                                item.onUsbDeviceDisconnected(intent);
                            } else {
                                item.onDeviceDisconnected(device, intent);
                            }
                        }
                    } catch (RemoteException ignore) {
                        // A failing client is only logged, and the loop goes on to the remaining
                        // callbacks.
                        ignore.printStackTrace();
                    }
                }

                // Must pair with beginBroadcast. Otherwise the next beginBroadcast on this list
                // throws IllegalStateException.
                connectionCallbacks.finishBroadcast();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        HJDeviceManager.getInstance().setService(binder);
        HidProfileManager.getInstance().bindProfile(this);

        // Created before the two receivers are registered below, because their handlers read both
        // collections.
        deviceConnections = new HashMap<>();
        connectedDevices = new ArrayList<>();

        handler = new Handler();

        LogUtil.info(LOG_TAG,"onCreate called on Base service");

        registerConnectionReceiver();

        initDeviceEventMonitor();

        scheduler = Executors.newScheduledThreadPool(1);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // First run is immediate, then every 500 ms on the single pool thread. The task is stopped
        // by scheduler.shutdown in onDestroy.
        scheduler.scheduleAtFixedRate(this::syncScreenRotation, 0, 500, TimeUnit.MILLISECONDS);

        showForegroundNotification();

    }

    /**
     * Reads usbConnection once into a local so a concurrent reset cannot null it between the
     * checks. It sends only when the handler is a K5ConnectionStrategy, the firmware is at least
     * minFirmwareVersion, and the rotation has changed. For example, with lastRotation at 90 and
     * the display at 0, it calls setFire(0) and stores 0, and later ticks at 0 do nothing.
     */
    private void syncScreenRotation() {
        LogUtil.debug(LOG_TAG,"执行周期任务---");
        HjUsbConnection connection = usbConnection;
        if(connection != null && connection.getDataHandler() != null
                && connection.getDataHandler() instanceof K5ConnectionStrategy
                && connection.getHjDevice().getDeviceVersion().compareTo(minFirmwareVersion) >= 0){
            int rotation = display.getRotation();
            LogUtil.verbose("发送屏幕方向:"+rotation);
            if (rotation != lastRotation) {
                ((K5ConnectionStrategy)connection.getDataHandler()).setFire(rotation);
                lastRotation = rotation;
            }
        }
    }

    /**
     * Creates a high-importance channel and promotes the service to foreground with notification
     * id 1. NotificationChannel and the two-argument Notification.Builder exist from API level 26.
     */
    @TargetApi(26)
    private void showForegroundNotification() {
        String CHANNEL_ONE_ID = "HJDeviceService";
        String CHANNEL_ONE_NAME = "设备连接服务";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(notificationChannel);

        int NOTIFICATION_ID = 1;
        Notification notification = new Notification.Builder(this, CHANNEL_ONE_ID)
                .setContentTitle("设备连接服务")
                .setContentText("用于避免直玩后台服务被系统异常结束")
                .setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(
                                this.getResources(), R.mipmap.ic_launcher))
                .build();
        startForeground(NOTIFICATION_ID, notification);

    }

    /**
     * Subclasses may override this, but connectionReceiver must end up registered, because
     * onDestroy unregisters it unconditionally.
     */
    protected void registerConnectionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Assigned before registration so onDestroy unregisters this same instance.
        connectionReceiver = new ConnectionEventReceiver();
        intentFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("com.handjoylib.controller.controllerservice.shutdown");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(connectionReceiver, intentFilter);
    }
    protected ConnectionEventReceiver connectionReceiver;

    /**
     * Of the three events, only a connected event changes state: it may set the selection and it
     * notifies connection callbacks. A connecting event is ignored and a disconnect is only
     * logged, since disconnect handling arrives through onDisconnected.
     */
    protected void initDeviceEventMonitor(){
        deviceEventMonitor = DeviceBroadcastReceiver.create(
                new DeviceBroadcastReceiver.DeviceEventListener() {
                    @Override
                    public void onDeviceConnecting(BluetoothDevice device) {

                    }

                    @Override
                    public void onDeviceConnected(BluetoothDevice device) {
                        LogUtil.info(LOG_TAG, "HjDevEvetnReceiver, onDeviceConnected:%s.", device.getAddress());
                        // An existing selection is kept, so only the first device connected while
                        // nothing is selected becomes selected.
                        if (selectedDevice == null) {
                            selectedDevice = device;
                        }
                        broadcastConnectionState(device, true);
                    }

                    @Override
                    public void onDeviceDisconnect(BluetoothDevice device) {
                        LogUtil.info(LOG_TAG, "onDeviceDisconnected:%s.", device!=null?device.getAddress():null);
                    }
                });

        // Paired with unregisterReceiver2 in onDestroy.
        deviceEventMonitor.registerReceiver2(this);
    }

    /**
     * Fans each key event out to every action callback. A RemoteException from a dead client is
     * ignored so the others still receive it. The method lock keeps this broadcast from
     * overlapping other synchronized event broadcasts on actionCallbacks.
     */
    @Override
    public synchronized void onKeyEvent(HJDevice device, KeyEventArgs event) {
        LogUtil.info(LOG_TAG,device+" onKey: " + event);
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                LogUtil.debug("onKey N:"+len+" cur:"+actionCallbacks.getBroadcastItem(n));
                actionCallbacks.getBroadcastItem(n).onKey(device, event);
            } catch (RemoteException ignore){}
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * Motion events are forwarded unchanged to onMotion.
     */
    @Override
    public synchronized void onMotionEvent(HJDevice device, MotionEventArgs event) {
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                actionCallbacks.getBroadcastItem(n).onMotion(device, event);
            } catch (RemoteException ignore){}
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * Analog coordinates are passed to onAbsPad as received.
     */
    @Override
    public synchronized void onAnalogMoved(HJDevice device, float x, float y) {
        LogUtil.info(LOG_TAG,device+" onAbsPad: (" +x+ "," + y+") ");
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                actionCallbacks.getBroadcastItem(n).onAbsPad(device, x,y);
            } catch (RemoteException ignore){}
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * Hat values are delivered to clients through onMouse.
     */
    @Override
    public synchronized void onHatMoved(HJDevice device, int hat_mouse_x, int hat_mouse_y) {
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                actionCallbacks.getBroadcastItem(n).onMouse(device, hat_mouse_x,hat_mouse_y);
            } catch (RemoteException ignore){}
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * The button state is delivered through onMousez.
     */
    @Override
    public synchronized void onButtonPressed(HJDevice device, int hat_state_z) {
        LogUtil.info(LOG_TAG,device+" onMouse: z(" + hat_state_z+") ");
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                actionCallbacks.getBroadcastItem(n).onMousez(device, hat_state_z);
            } catch (RemoteException ignore) {
            }
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * The trigger value is delivered through onPadActionChange.
     */
    @Override
    public void onTriggerChanged(HJDevice device, int triggerValue) {
        int len = actionCallbacks.beginBroadcast();
        for(int n = 0; n < len; n++) {
            try {
                actionCallbacks.getBroadcastItem(n).onPadActionChange(device, triggerValue);
            } catch (RemoteException ignore) {
            }
        }
        actionCallbacks.finishBroadcast();
    }

    /**
     * The USB action builds a new HjUsbConnection and sets runtime connection type 2. Any other
     * action sets type 1 and reads EXTRA_DEVICE, connecting only when that device has no active
     * connection. A null intent does nothing.
     */
    @Override
    public  int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            LogUtil.info(LOG_TAG,"onStartCommand action:" + intent.getAction());
            if("com.melvivan.goplay.connecton_usb".equals(intent.getAction())){
                // Replaces any earlier reference. The service is passed as listener, so
                // onConnected and onDisconnected(HjUsbConnection) arrive here.
                usbConnection = new HjUsbConnection(this, this);
                LogUtil.debug("onStartCommand: name"+usbConnection.getHjDevice());
                HjApp.getInstance().getRuntimeState().setConnectionType(2);
                return START_NOT_STICKY;
            }else{
                HjApp.getInstance().getRuntimeState().setConnectionType(1);
            }
            BluetoothDevice dev = intent.getParcelableExtra("EXTRA_DEVICE");
            LogUtil.info(LOG_TAG,"onStartCommand, connection:%s.", dev !=null?dev.getAddress():"null");

            if(dev != null && !hasActiveConnection(dev)){

                connectDevice(dev);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * True only when the address is in connectedDevices and that entry has a DeviceConnection.
     * During connectDevice's delay neither exists yet, so a repeated start posts a second
     * Runnable. The contains checks inside it prevent duplicate entries.
     */
    private boolean hasActiveConnection(BluetoothDevice device) {
        for (BluetoothDevice dev : connectedDevices ){
            if ( device.getAddress().equals(dev.getAddress()) ){
                if(deviceConnections.containsKey(dev)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delays registration by 1000 ms for names DeviceNameUtils.isBlockedName reports, otherwise by
     * 0. The new Handler uses the calling thread's looper, so callers must run on a looper thread,
     * as onStartCommand and onReceive do. Inside the binder lock it creates a DeviceConnection
     * only if none exists and appends the device once.
     */
    private void connectDevice(final BluetoothDevice device) {
            long delaytime = DeviceNameUtils.isBlockedName(device.getName()) ? 1000 : 0;
            LogUtil.info(LOG_TAG,"connectDevice: delaytime:"+delaytime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    synchronized (binder) {
                        if (!deviceConnections.containsKey(device)) {
                            deviceConnections.put(device, new DeviceConnection(BaseHJDeviceService.this, device));
                            LogUtil.info(LOG_TAG,"connectDevice:startConnect");
                        }

                        if (!connectedDevices.contains(device)) {
                            connectedDevices.add(device);
                        }
                    }
                }
            }, delaytime);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        return binder;
    }

    /**
     * Final so subclasses react through onServiceRebound instead.
     */
    @Override
    public final void onRebind(Intent intent) {
        bound = true;
        onServiceRebound();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        bound = false;
        onServiceUnbound();
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    protected void onServiceRebound(){}
    protected void onServiceUnbound(){}

    /**
     * Unregisters both receivers and stops the rotation task. After shutdown, the executor runs no
     * further periodic executions.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(connectionReceiver);
        if(deviceEventMonitor!= null){
            deviceEventMonitor.unregisterReceiver2(this);
        }
        scheduler.shutdown();
        ToastUtil.noOpLogPair("K5DISCON","DeviceService onDestroy"+this+" app:"+ HjApp.getInstance());
        super.onDestroy();
        LogUtil.verbose(LOG_TAG,"onDestroy called on Base service");
    }

    /**
     * The interface handed to clients, also called in-process by the shutdown and Bluetooth-off
     * handlers. Address lookups scan connectedDevices for the first match and then read
     * deviceConnections.
     */
    public class StubBinder extends IConnectionServiceInterface.Stub {

        public StubBinder() {
        }

        @Nullable
        public HjUsbConnection getUsbConnection(){
            return usbConnection;
        }
        /**
         * Returns null when the address is not listed or the listed device has no map entry.
         */
        public DeviceConnection getDeviceConnection(HJDevice device){
            for (BluetoothDevice dev : connectedDevices) {
                if (dev.getAddress().equals(device.getDeviceAddress())){
                    return deviceConnections.get(dev);
                }
            }
            return null;
        }

        @Override
        public synchronized void disconnectFromAllDevices() throws RemoteException {

            LogUtil.info(LOG_TAG,"disconnectFromAllDevices count = " + connectedDevices.size());

            if(connectedDevices.size()>0) {

                for (int i = 0; i < connectedDevices.size(); i++) {

                    DeviceConnection controller = deviceConnections.get(connectedDevices.get(i));

                    if (controller!=null) {
                        LogUtil.info(LOG_TAG,"disconnectFromAllDevices: disconnect \""+controller.getDevice().getDeviceName()+"\"");
                        controller.disconnectGatt();
                    }

                }
                connectedDevices.clear();
                LogUtil.info(LOG_TAG,"disconnectFromAllDevices: release");
                deviceConnections.clear();
            }
        }

        @Override
        public int getConnectedDeviceCount(){
            LogUtil.info(LOG_TAG,"getConnectedDeviceCount: " + connectedDevices.size());

            return connectedDevices.size();
        }

        @Override
        public synchronized boolean isDeviceConnected(String deviceAddress) {

            for (BluetoothDevice dev : connectedDevices) {
                if (dev.getAddress().equals(deviceAddress)){
                    DeviceConnection deviceConnection = deviceConnections.get(dev);
                    if (deviceConnection != null) {
                        return deviceConnection.isConnected();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isDeviceConnecting(String deviceAddress) {
            for (BluetoothDevice dev : connectedDevices) {
                if (dev.getAddress().equals(deviceAddress)){
                    DeviceConnection deviceConnection = deviceConnections.get(dev);
                    if(deviceConnection!=null){
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void setSelectedDevice(String deviceAddress) {

            if (deviceAddress == null) {
                selectedDevice = null;
            } else {
                for (BluetoothDevice dev : BaseHJDeviceService.this.connectedDevices) {
                    if (dev.getAddress().equals(deviceAddress)) {
                        selectedDevice = dev;
                        break;
                    }
                }
            }
        }

        @Override
        public String getSelectedDeviceAddress() {

            if (selectedDevice != null) {
                return selectedDevice.getAddress();
            }
            return null;
        }

        @Override
        public HJDevice getSelectedDevice() {
            if(usbConnection != null && usbConnection.isConnected()){
                return usbConnection.getHjDevice();
            }else{
                DeviceConnection controller = deviceConnections.get(selectedDevice);
                if (controller == null)
                    return null;

                return controller.getDevice();
            }
        }

        @Override
        public void setConnectType(HJDevice device, int type) {
            if(device.isUsbDevice()){
                usbConnection.sendCommand(type);
            }else {

                BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceAddress());

                DeviceConnection controller = deviceConnections.get(dev);
                if (controller != null) {
                    LogUtil.info(LOG_TAG,"setConnectType:%d.", type);

                    controller.setMode(type);
                    controller.scheduleNextRequest();
                }
            }
        }

        public void setKeyMap(HJDevice device, int indexKey, int i, int i1, int i2, int i3, int i4, int i5,
                             int i6) {
            Log.i(LOG_TAG,"setKeyMap: no:"+indexKey);
            DeviceConnection deviceConnection = getConnection(device.getDeviceAddress());
            if(deviceConnection != null)
            deviceConnection.setKeyMappingValues(indexKey,i,i1,i2,i3,i4,i5,i6);
        }

        /**
         * Passes option to setStrategyOption on the matching connection, or does nothing when none
         * exists.
         */
        public void reqCjzcKeyMap(HJDevice device, int option) {
            DeviceConnection deviceConnection = getConnection(device.getDeviceAddress());
            if(deviceConnection != null)
                deviceConnection.setStrategyOption(option);
        }

        /**
         * Same first-match scan as getDeviceConnection, keyed by an address string.
         */
        private DeviceConnection getConnection(String deviceAddress) {
            for (BluetoothDevice dev : connectedDevices) {
                if (dev.getAddress().equals(deviceAddress)) {
                    return deviceConnections.get(dev);
                }
            }
            return null;
        }

        @Override
        public int getConnectType(HJDevice device) {

            BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceAddress());

            DeviceConnection controller = deviceConnections.get(dev);
            if (controller!=null){
                return controller.getLastWriteValue();
            }
            return 1;
        }

        @Override
        public void registerDeviceActionCallback(IDeviceActionCallback iDeviceActionCallback) {
            if(iDeviceActionCallback != null)
                actionCallbacks.register(iDeviceActionCallback);
        }

        @Override
        public void unregisterDeviceActionCallback(IDeviceActionCallback iDeviceActionCallback) {
            if(iDeviceActionCallback != null)
                actionCallbacks.unregister(iDeviceActionCallback);
        }

        @Override
        public void registerDeviceConnectionChangeCallback(IDevConnectionChangeCallback callback) {
            if(callback != null)
                BaseHJDeviceService.this.connectionCallbacks.register(callback);
        }

        @Override
        public void unregisterDeviceConnectionChangeCallback(IDevConnectionChangeCallback callback) {
            if(callback != null)
                BaseHJDeviceService.this.connectionCallbacks.unregister(callback);
        }
    }


    private class ConnectionEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }
            switch (action){
                case "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED":
                    // Defaults to 0 when the extra is absent. Only STATE_CONNECTED is acted on;
                    // disconnects are handled through onDisconnected.
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogUtil.info(LOG_TAG,"connection state change, state:%d; dev:%s; conn active:%s.", state,
                            dev.getAddress(), connectionActive);

                    if (state==BluetoothProfile.STATE_CONNECTED) {

                        // check if device is already set up
                        DeviceConnection controller = deviceConnections.get(dev);
                        // Skips devices that already have a connection, and while connectionActive
                        // is false.
                        if (controller == null) {
                            if(connectionActive) {
                                connectDevice(dev);
                            }else {
                                LogUtil.warn(LOG_TAG,"onReceive: connection not activate");
                            }
                        }

                    }
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to STATE_OFF, so such a broadcast also disconnects
                    // every device.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        try {
                            binder.disconnectFromAllDevices();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "com.handjoylib.controller.controllerservice.shutdown":
                    String customReciever = intent.getStringExtra("pid");
                    // A shutdown from a process with a different name disconnects all devices and
                    // clears connectionActive. One from this process is ignored.
                    String packageName = getRunningProcessName();
                    LogUtil.error(LOG_TAG,"onreceive:--receive pid:"+customReciever+"   --curPid:"+packageName);
                    if(!TextUtils.equals(customReciever, packageName)){
                        try {
                            binder.disconnectFromAllDevices();
                            LogUtil.info(LOG_TAG,"onReceive: disconnectFromAllDevices");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        connectionActive = false;
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Any USB detach is forwarded to the current connection, whichever device was
                    // removed. Nothing happens when no USB connection exists.
                    if(usbConnection != null) {
                        usbConnection.notifyDisconnected();
                    }
                    break;
            }
        }
    }
}
