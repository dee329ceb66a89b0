package com.melvivan.utman;

import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.hjdevice.HJDevice;

/**
 * Binder interface of the device service: connected devices, the selected device and callbacks.
 */
interface IConnectionServiceInterface {
    void disconnectFromAllDevices();
    int getConnectedDeviceCount();
    boolean isDeviceConnected(String deviceAddress);
    boolean isDeviceConnecting(String deviceAddress);
    void setSelectedDevice(String deviceAddress);
    String getSelectedDeviceAddress();
    HJDevice getSelectedDevice();
    void setConnectType(in HJDevice device, int type);
    int getConnectType(in HJDevice device);
    void registerDeviceActionCallback(IDeviceActionCallback callback);
    void unregisterDeviceActionCallback(IDeviceActionCallback callback);
    void registerDeviceConnectionChangeCallback(IDevConnectionChangeCallback callback);
    void unregisterDeviceConnectionChangeCallback(IDevConnectionChangeCallback callback);
}
