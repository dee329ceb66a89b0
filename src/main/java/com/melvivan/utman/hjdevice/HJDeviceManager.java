/*
 * Starts and binds to a device service and forwards queries and commands to its
 * IConnectionServiceInterface binder. It is held as a lazily created singleton. The binder field
 * is set only by bindDeviceService's connection or by setService. bindService and
 * bindRemoteServiceWithListener add per-context connections that notify a listener, but only once
 * that field is set. Each method that calls the binder checks it for null first. It returns a
 * default value or logs when the binder is unbound or when a RemoteException is caught.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.IConnectionServiceInterface;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.OADAndroidService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HJDeviceManager {
    /**
     * Keyed by the Context passed to bindService or bindRemoteServiceWithListener, with at most
     * one connection per context; unbindService uses it to release that binding. The map holds
     * contexts strongly until they are removed, and it is not synchronized.
     */
    private Map<Context, BinderConnection> connections = new HashMap<>();
    /**
     * Assigned only in serviceConnection.onServiceConnected or setService. The empty
     * onServiceDisconnected does not reset it, so a stale value can remain after the service goes
     * away.
     */
    private IConnectionServiceInterface service;
    private static volatile HJDeviceManager instance;

    /**
     * Double-checked locking: volatile ensures other threads see a fully constructed instance. The
     * second null check inside the lock stops two threads that both passed the first check from
     * each creating one.
     */
    public static HJDeviceManager getInstance(){
        if (instance == null){
            synchronized (HJDeviceManager.class){
                if (instance == null){
                    instance = new HJDeviceManager();
                }
            }
        }
        return instance;
    }

    public interface ServiceConnectionListener{

        void onServiceConnected();
        void onServiceDisconnected();
    }

    /**
     * Relays bind events to a listener held through weak references. It never assigns the outer
     * service field itself.
     */
    private class BinderConnection implements ServiceConnection {
        WeakReference<Context> contextRef;
        WeakReference<ServiceConnectionListener> listenerRef;

        BinderConnection(Context context, ServiceConnectionListener serviceConnectionListener){
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(serviceConnectionListener);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // This tests the outer service field, not iBinder. If bindDeviceService or setService
            // has not yet set it, this connect is not passed on and is not replayed later. The
            // listener is also skipped if either referent has been collected.
            if (service != null) {
                Context context = contextRef.get();
                ServiceConnectionListener listener = listenerRef.get();
                if (context != null && listener != null) {
                    listener.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (service != null) {
                Context context = contextRef.get();
                ServiceConnectionListener listener = listenerRef.get();
                if (context != null && listener != null) {
                    listener.onServiceDisconnected();
                }
            }
        }
    }

    /**
     * The service is started (as a foreground service on API 26+) before binding with flags 0,
     * because without BIND_AUTO_CREATE the bind does not create the service. The context must
     * implement ServiceConnectionListener, or the cast throws ClassCastException.
     */
    public void bindService(Context context, Class<? extends BaseHJDeviceService> bindServiceClass){
        LogUtil.debug("bindService context:" + context);

        Intent serviceIntent = new Intent(context, bindServiceClass);
        startServiceCompat(serviceIntent, context);
        BinderConnection connection = new BinderConnection(context, (ServiceConnectionListener)context);
        // The new binding is made before the previous one for this context is unbound, so the old
        // binding is released only after its replacement exists.
        context.bindService(serviceIntent, connection, 0);
        // Holds one entry per context. Binding again with the same context replaces the stored
        // connection and unbinds the previous one.
        BinderConnection previous = connections.put(context, connection);
        if (previous != null) {
            context.unbindService(previous);
        }
    }

    /**
     * Same flow as bindService, but it targets the service component by class name and takes the
     * listener as a separate argument, so the context need not implement the interface.
     */
    public void bindRemoteServiceWithListener(Context context, ServiceConnectionListener listener){
        LogUtil.debug("bindRemoteService context:" + context);
        Intent netWorkServiceIntent = new Intent();
        // The package comes from HjApp, whereas startServiceForDevice and startUsbConnection use
        // the caller's context package.
        netWorkServiceIntent.setComponent(new ComponentName(HjApp.getInstance().getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        startServiceCompat(netWorkServiceIntent, context);
        BinderConnection connection = new BinderConnection(context, listener);
        context.bindService(netWorkServiceIntent, connection, 0);
        BinderConnection previous = connections.put(context, connection);
        if (previous != null) {
            context.unbindService(previous);
        }
    }

    /**
     * Binds with the manager's own serviceConnection, which is what assigns service. Nothing is
     * stored in connections, so unbindService cannot release this binding.
     */
    public void bindDeviceService(Context context){
        LogUtil.debug("bindRemoteService context:" + context);
        Intent netWorkServiceIntent = new Intent();
        netWorkServiceIntent.setComponent(new ComponentName(HjApp.getInstance().getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        startServiceCompat(netWorkServiceIntent, context);
        context.bindService(netWorkServiceIntent, serviceConnection, 0);
    }


    /**
     * A context with no stored connection is ignored.
     */
    public void unbindService(Context context){
        BinderConnection connection = connections.get(context);
        if (connection != null) {
            context.unbindService(connection);
            connections.remove(context);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // For a binder in the same process, asInterface returns the local stub object itself;
            // across processes it returns a proxy.
            service = IConnectionServiceInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public IConnectionServiceInterface getService(){
        return service;
    }

    public BaseHJDeviceService.StubBinder getStubBinder(){
        // Non-null only when service is the same-process object and that object extends
        // StubBinder. A cross-process proxy yields null.
        if (service instanceof BaseHJDeviceService.StubBinder) {
            return (BaseHJDeviceService.StubBinder) service;
        }
        return  null;
    }


    public void startServiceForDevice(Context context, BluetoothDevice btDevice){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        // BluetoothDevice is Parcelable, so it travels in the intent and the service reads it back
        // under the "EXTRA_DEVICE" key.
        intent.putExtra("EXTRA_DEVICE", btDevice);
        startServiceCompat(intent, context);
    }


    public synchronized void startUsbConnection(Context context) {
        Intent usbServiceIntent = new Intent();
        usbServiceIntent.setComponent(new ComponentName(context.getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        // The action string is what separates this start request from the other start intents sent
        // to the same component.
        usbServiceIntent.setAction("com.melvivan.goplay.connecton_usb");
        startServiceCompat(usbServiceIntent, context);
    }


    /**
     * Disconnects from all devices.
     */
    public void disconnectAllDevices() {
        if (service != null) {
            try {
                service.disconnectFromAllDevices();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public boolean isDeviceConnected(BluetoothDevice device){
        if (device != null && service != null) {
            try {
                return service.isDeviceConnected(device.getAddress());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void setConnectType(HJDevice device, int type) {
        // The app-wide runtime state is updated first and unconditionally. The binder is told only
        // when both service and device are non-null, so the two can differ afterwards.
        HjApp.getInstance().getRuntimeState().setConnectType(type);
        if (service != null && device != null) {
            try {
                service.setConnectType(device, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public int getConnectType(HJDevice device) {
        if (service != null) {
            try {
                return service.getConnectType(device);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // 1 is returned both when unbound and when the remote call throws. Callers cannot tell
        // this fallback from a real value of 1.
        return 1;
    }


    /**
     * Sets currently selected device.
     * @param device A device you want to be the current selected. Can be null.
     */
    public void setSelectedDevice(BluetoothDevice device){
        // Nothing is sent while unbound. A null device sends a null address to the service.
        if (service != null){
            String address = null;
            if (device != null){
                address = device.getAddress();
                new HashMap<>();
            }
            try {
                service.setSelectedDevice(address);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Gets last selected Bluetooth device.
     */
    public BluetoothDevice getSelectedBluetoothDevice(){
        if (service == null){
            return null;
        }
        try{
            String address = service.getSelectedDeviceAddress();
            if (address != null){
                BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                // getRemoteDevice builds a BluetoothDevice object from the stored address string;
                // it does not connect or check that the device is in range.
                return bta.getRemoteDevice(address);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    public HJDevice getSelectedHJDevice(){
        LogUtil.info("HJDeviceManager", "getSelectedHJDevice, binder valid:%s.", service != null);
        if (service == null){
            LogUtil.warn("HJDeviceManager", "null binder,null seletedHJDevice");
            return null;
        }
        try {
            HJDevice selectedDevice = service.getSelectedDevice();
            return selectedDevice;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getConnectedDeviceCount(){
        LogUtil.info("HJDeviceManager", "getConnectedDeviceCount, binder valid:%s.", service != null);
        // 0 covers three cases: unbound, a failed remote call, and a true count of zero.
        if (service == null){
            return 0;
        }

        try {
            return service.getConnectedDeviceCount();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Gets the bonded Bluetooth devices that are HJ devices.
     */
    public List<BluetoothDevice> getBondedHJDevices(){
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        // getBondedDevices can return null while Bluetooth is off, so the empty list is returned
        // instead of looping.
        if (bta == null || bta.getBondedDevices() == null){
            // The Bluetooth might be turned off.
            return list;
        }
        Set<BluetoothDevice> bonded = bta.getBondedDevices();

        for (BluetoothDevice bd : bonded){
            // Only bonded devices accepted by HJDevice.isHJDevice are kept; the result is empty
            // when none match.
            if (HJDevice.isHJDevice(bd)){
                list.add(bd);
            }
        }
        return list;
    }


    public void startFirmwareUpdate(Context context, String firmwareFilePath, int targetDevice) {
        HJDeviceManager cm = getInstance();
        // This goes through getSelectedBluetoothDevice, so an unbound service, a failed call or no
        // selection all end in the logged early return below.
        BluetoothDevice bleDevice = cm.getSelectedBluetoothDevice();
        if (bleDevice == null) {
            LogUtil.error("HJDeviceManager", "Selected connection is null!");
            return;
        }
        startOadService(context, bleDevice, firmwareFilePath, targetDevice);
    }

    private void startOadService(Context context, BluetoothDevice device, String firmwareFilePath, int targetDevice) {
        // The device's address and name are passed to the OAD service along with the file path and
        // target.
        OADAndroidService.startUpdate(context, device.getAddress(), device.getName(), firmwareFilePath, targetDevice);
    }

    public void registerDeviceActionCallback(IDeviceActionCallback evtCallback){
        // A callback given while unbound is dropped with a warning, not queued, so register only
        // after service has been set.
        if (service != null) {
            try {
                service.registerDeviceActionCallback(evtCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            LogUtil.warn("HJDeviceManager", "binder is null, cannot register action callback:%s.", evtCallback);
        }
    }

    public void unregisterDeviceActionCallback(IDeviceActionCallback evtCallback){
        if (service != null) {
            try {
                service.unregisterDeviceActionCallback(evtCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            LogUtil.warn("HJDeviceManager", "binder is null, cannot unregister action callback:%s.", evtCallback);
        }
    }



    /**
     * As with the action callback, registration while unbound is logged and discarded.
     */
    public void registerDeviceConnectionChangeCallback(IDevConnectionChangeCallback stateCallback){
        LogUtil.info("HJDeviceManager", "registerDeviceStateCallback: ");
        if (service != null) {
            try {
                service.registerDeviceConnectionChangeCallback(stateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            LogUtil.warn("HJDeviceManager", "binder is null, cannot unregister state callback:%s.", stateCallback);
        }
    }

    public void unregisterDeviceConnectionChangeCallback(IDevConnectionChangeCallback stateCallback){
        if (service != null) {
            try {
                service.unregisterDeviceConnectionChangeCallback(stateCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else {
            LogUtil.warn("HJDeviceManager", "binder is null, cannot unregister state callback:%s.", stateCallback);
        }
    }

    /**
     * An alternative to bindDeviceService for supplying the binder; BinderConnection listeners
     * fire only after this or serviceConnection has set it.
     */
    public void setService(IConnectionServiceInterface service){
        this.service = service;
    }

    private void startServiceCompat(Intent serviceIntent, Context context){
        // On API 26+, a service started with startForegroundService must call startForeground soon
        // after it starts, or the system stops it.
        if (Build.VERSION.SDK_INT >= 26){
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
