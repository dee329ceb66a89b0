package com.melvivan.utman;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * Connection changes of Bluetooth and USB devices, sent by the device service to each registered client.
 */
interface IDevConnectionChangeCallback {
    void onDeviceConnected(in BluetoothDevice device, in Intent intent);
    void onDeviceDisconnected(in BluetoothDevice device, in Intent intent);
    void onUsbDeviceConnected(in Intent intent);
    void onUsbDeviceDisconnected(in Intent intent);
}
