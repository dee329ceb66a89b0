package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.melvivan.base.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Contains methods related to the Input device profile of the phone, also known as HidProfile.
 *
 * Class is singleton and you access it through the getInstance() call.
 * Important methods are the following:
 * {@link #bindProfile}
 * {@link #getInputDeviceProfileId()}
 * {@link #getConnectionState(BluetoothDevice)}
 * {@link #connectDevice(BluetoothDevice)}
 * {@link #disconnectDevice(BluetoothDevice)}
 */
public class HidProfileManager {
    /**
     * Lazily created on first call.
     */
    private static HidProfileManager instance;

    public static HidProfileManager getInstance(){
        if (instance == null){
            instance = new HidProfileManager();
        }
        return instance;
    }

    private BluetoothProfile hidProfile;

    /**
     * Receives the proxy asynchronously after bindProfile. Until then hidProfile is null, and
     * every call below logs and returns a default.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener(){

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy){
            try{
                // Keeps only the input-device profile proxy. Exceptions here are swallowed.
                if (profile == getInputDeviceProfileId()){
                    LogUtil.warn("HidProfile connected!");
                    hidProfile = proxy;
                }
            } catch (Exception e){
            }
        }

        @Override
        public void onServiceDisconnected(int profile){
            // Clears the proxy on any profile disconnect, whatever the profile id.
            hidProfile = null;
        }
    };

    /**
     * Binds the Bluetooth Input Device Profile to the system and sets the BluetoothProfile class to use.
     */
    public void bindProfile(Context context){
        try {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, profileListener, getInputDeviceProfileId());
        } catch (Exception e){
            logError("bind getProfileProxy error: " + e);
        }
    }

    public boolean isConnected(BluetoothDevice device) {
        int connectionState = getConnectionState(device);
        LogUtil.warn("connectionState:"+connectionState);
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Returns -1 when no proxy is bound. That value is outside the BluetoothProfile STATE_*
     * constants, so isConnected reports false.
     */
    public int getConnectionState(BluetoothDevice device){
        if (hidProfile == null){
            logError("getConnectionState mHidProfile == null");
            return -1;
        }

        return hidProfile.getConnectionState(device);
    }

    /**
     * Disconnects a specified device from the host.
     */
    public void disconnectDevice(BluetoothDevice device) {
        // The device must be non-null, because getName is called on it outside the try.
        if (hidProfile == null) {
            logError("disconnect mHidProfile == null");
            return;
        }
        logInfo("HidProfile disconnect: \"" + device.getName() + "\"");
        try {
            // BluetoothProfile declares no disconnect, so it is looked up by name on the proxy's
            // class. getMethod finds only public methods, and any failure is just logged.
            Class btinput = hidProfile.getClass();
            btinput.getMethod("disconnect", BluetoothDevice.class).invoke(hidProfile, device);
        } catch (Exception e){
            logError("disconnect error: "+e);
        }
    }

    /**
     * Connects a specified device to the host.
     */
    public void connectDevice(BluetoothDevice device){
        if (hidProfile == null) {
            logError("connect mHidProfile == null");
            return;
        }
        logInfo("HidProfile connect: \"" + device.getName()+ "\"");
        try{
            // Same reflective lookup as disconnect. A missing or failing method only logs.
            Class btinput = hidProfile.getClass();
            Method method = btinput.getMethod("connect", BluetoothDevice.class);
            method.invoke(hidProfile, device);
        } catch(Exception e){
            logError("connect error: "+e);
        }
    }

    /**
     * Gets HID Input Device profile id with the reflection. If not found returns 4.
     */
    public static int getInputDeviceProfileId(){
        // Reads INPUT_DEVICE by reflection instead of referencing the constant. Fields that cannot
        // be read are skipped.
        Field[] fields = BluetoothProfile.class.getFields();
        for (Field aField : fields) {
            int modifiers = aField.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)&& Modifier.isFinal(modifiers)) {
                String fieldName = aField.getName();
                try {
                    if (fieldName.equals("INPUT_DEVICE")){
                        return aField.getInt(null);
                    }
                } catch (Exception e) {
                    // Just continue looping
                }
            }
        }
        // Fallback when no readable public static final INPUT_DEVICE field exists.
        return 4;
    }

    private void logError(String error){
        LogUtil.error("HidProfileManager", error);
    }

    private void logInfo(String info){
        LogUtil.info("HidProfileManager", info);
    }
}
