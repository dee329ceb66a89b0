/*
 * Reacts to Bluetooth and USB device events for the main activity. A Bluetooth connect schedules a
 * chip status check one second later and posts BusEvent(1, false). Bluetooth and USB disconnects
 * share one sequence: notify and reset ScreenEventReader when the runtime is running, log, send
 * the presenter to the disconnected question, then post BusEvent(1, true). Connecting and
 * USB-connected events do nothing.
 */
package com.melvivan.utman.helper;

import android.bluetooth.BluetoothDevice;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.hjdevice.DeviceBroadcastReceiver.DeviceEventListener;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.MainPresenter2;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

import app.touch.ScreenEventReader;

public class HjDeviceStateHelper implements DeviceEventListener {

    /**
     * Its presenter must be a MainPresenter2, or the casts in both disconnect handlers throw
     * ClassCastException.
     */
    private MainActivity mainActivity;

    public HjDeviceStateHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        // Expects a non-null device, because its name is read without a check.
        MelvivanLog.info("HjDeviceStateHelper", "onDeviceConnected:%s", device.getName());
        // The 1000 ms delay runs through the main content view, so the check runs on the UI thread
        // one second after the connect.
        mainActivity.findViewById(R.id.ll_main_content).postDelayed(() -> checkChip559Status(), 1000L);
        RxBus.getInstance().post(new BusEvent(1, false));
    }

    private void checkChip559Status() {
        DeviceInfoActivity.checkChip559Status(mainActivity);
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnect(BluetoothDevice device) {
        // While ScreenEventReader runs, its listener is told about the disconnect before the connection
        // is reset.
        if(HjApp.getInstance().getRuntimeState().isRunning()){
            ScreenEventReader.getInstance().getListener().onDeviceDisconnected();
            ScreenEventReader.getInstance().resetConnection();
        }
        MelvivanLog.info("HjDeviceStateHelper", "onDeviceDisconnect:%s", (device != null ? device.getName() : "null"));
        ((MainPresenter2) mainActivity.getPresenter()).navigateToDisconnectedQuestion();
        RxBus.getInstance().post(new BusEvent(1, true));
    }

    @Override
    public void onUsbConnected(HJDevice device) {

    }

    /**
     * Same sequence as onDeviceDisconnect, and it logs with the same onDeviceDisconnect text.
     */
    @Override
    public void onUsbDisConnected(HJDevice device) {
        if(HjApp.getInstance().getRuntimeState().isRunning()){
            ScreenEventReader.getInstance().getListener().onDeviceDisconnected();
            ScreenEventReader.getInstance().resetConnection();
        }
        MelvivanLog.info("HjDeviceStateHelper", "onDeviceDisconnect:%s", (device != null ? device.getDeviceName() : "null"));
        ((MainPresenter2) mainActivity.getPresenter()).navigateToDisconnectedQuestion();
        RxBus.getInstance().post(new BusEvent(1, true));
    }
}
