/*
 * Forwards connection changes from HJDeviceManager to OadActivity, reading and setting its
 * package-level fields to resume the update. A reconnect of the updated device schedules prepare,
 * and a disconnect during an unfinished update schedules a new scan.
 */
package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

class OadConnectionCallback extends IDevConnectionChangeCallback.Stub {
    final OadActivity activity;

    OadConnectionCallback(OadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device, Intent i) {
        // Clears executing only for the device being updated.
        if (activity.isSameDevice(device)) {
            activity.executing = false;
        }
        // Every connected device becomes the selected one, whether it matches or not.
        HJDeviceManager.getInstance().setSelectedDevice(device);
        HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (dev == null) {
            MelvivanLog.error("err: on null hjdevice connected");
            return;
        }

        MelvivanLog.info("OadActivity", "onDeviceConnected:%s; current:%s; executed:%b; procedure:%d/%d; version:%s(t:%s).", device.getAddress(),
                activity.currentAddress, activity.executing, activity.procedure, activity.targetMode, dev.getDeviceVersion(),
                activity.fwVersion);
        // Resumes when idle on the same device and either rounds remain or its version differs
        // from fwVersion. Clearing the handler cancels the 15-second retry dialog before prepare
        // runs 2 s later.
        if (!activity.executing && activity.isSameDevice(device)
                && (!activity.isFinalProcedure()
                || !FirmwareUtils.isSameVersion(activity.fwVersion, dev.getDeviceVersion().toString()))) {
            activity.handler.removeCallbacksAndMessages(null);
            activity.handler.postDelayed(() -> activity.prepare(false), 2000);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, Intent i) {
        String dName = device != null ? device.getAddress() : null;
        if (device != null && activity.isSameDevice(device)) {
            activity.executing = false;
        }
        MelvivanLog.info("OadActivity", "onDeviceDisconnected:%s; current:%s; procedure:%d/%d; executed:%b.", dName,
                activity.currentAddress, activity.procedure, activity.targetMode, activity.executing);
        // Scanning restarts a second later only if rounds remain and nothing is flashing; a
        // disconnect of another device also triggers it.
        if (!activity.isFinalProcedure() && !activity.executing) {
            activity.canReconnect = true;
            activity.handler.postDelayed(() -> activity.scanAndConnect(), 1_000);
        }
    }

    @Override
    public void onUsbDeviceConnected(Intent i) {
        // ignore
    }

    @Override
    public void onUsbDeviceDisconnected(Intent i) {
        // ignore
    }
}
