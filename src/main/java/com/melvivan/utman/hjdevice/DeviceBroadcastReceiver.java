/*
 * Turns app-local connection broadcasts into calls on a DeviceEventListener. A caller builds the
 * receiver with create and subscribes it through registerReceiver2. Delivery stops only after
 * unregisterReceiver2 is called with a context from the same app. onReceive reads the action and
 * one of two device extras, then calls exactly one listener method for each recognised action.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public  class DeviceBroadcastReceiver extends BroadcastReceiver {
    private DeviceEventListener listener;
    public static DeviceBroadcastReceiver create(DeviceEventListener listener) {
        return new DeviceBroadcastReceiver(listener);
    }
    DeviceBroadcastReceiver(DeviceEventListener listener) {
        this.listener = listener;
    }

    public void registerReceiver2(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction("ACTION_DEVICE_CONNECTING_");
        filter.addAction("ACTION_DEVICE_CONNECTED_");
        filter.addAction("ACTION_DEVICE_DISCONNECTED_");
        filter.addAction("ACTION_DEVICE_REMOTE_DISCONNECTED_");
        filter.addAction("ACTION_USB_DEVICE_CONNECTED_");
        filter.addAction("ACTION_USB_DEVICE_DISCONNECTED_");
        // Registration goes through LocalBroadcastManager, so only intents sent with
        // LocalBroadcastManager in this process reach onReceive.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregisterReceiver2(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Both extras are read before the action is known; getParcelableExtra returns null when an
        // extra is absent, so listener methods can receive a null device.
        final BluetoothDevice mDevice = intent
                .getParcelableExtra("EXTRA_DEVICE");
        final HJDevice mUDevice = intent
                .getParcelableExtra("EXTRA_DEVICE_USB");
        // A null or empty action is dropped here, because switching on a null String would throw
        // NullPointerException.
        if (TextUtils.isEmpty(action)) return;
        switch (action) {//只区分连接状态（连接中，连接成功，断开连接）
            case "ACTION_DEVICE_CONNECTING_":
                listener.onDeviceConnecting(mDevice);
                break;
            case "ACTION_DEVICE_CONNECTED_":
                listener.onDeviceConnected(mDevice);
                break;
            case "ACTION_DEVICE_DISCONNECTED_":
                listener.onDeviceDisconnect(mDevice);
                break;
            // Remote and local disconnects call the same callback, so a listener cannot tell them
            // apart.
            case "ACTION_DEVICE_REMOTE_DISCONNECTED_":
                listener.onDeviceDisconnect(mDevice);
                break;
            case "ACTION_USB_DEVICE_CONNECTED_":
                listener.onUsbConnected(mUDevice);
                break;
            case "ACTION_USB_DEVICE_DISCONNECTED_":
                listener.onUsbDisConnected(mUDevice);
                break;
        }
    }
    /**
     * Implementers must supply the three Bluetooth callbacks; the USB callbacks default to doing
     * nothing.
     */
    public interface DeviceEventListener {
        void onDeviceConnecting(BluetoothDevice dev);

        void onDeviceConnected(BluetoothDevice dev);

        void onDeviceDisconnect(BluetoothDevice dev);

        default void onUsbConnected(HJDevice dev) {}

        default void onUsbDisConnected(HJDevice dev) {}
    }
}
