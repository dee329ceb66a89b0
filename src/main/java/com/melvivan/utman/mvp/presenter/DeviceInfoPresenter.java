package com.melvivan.utman.mvp.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;

import java.util.ArrayList;

import app.touch.PrefsManager;
import app.touch.UpgradeCache;

/**
 * Presenter of the device info screen: the selected device's names and versions, the firmware
 * update on offer (from the screen's intent or the cached upgrade), the stored firmware lists, and
 * the device and mouse report intervals the device last told.
 */
public class DeviceInfoPresenter {

    private final DeviceInfoView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String latestVersion;
    private int updateType;
    private boolean forceUpdate;
    /**
     * Device and mouse report intervals, as last read from or written to the device.
     */
    private int deviceInterval;
    private int mouseInterval;

    private final IDevConnectionChangeCallback connectionCallback = new IDevConnectionChangeCallback.Stub() {
        @Override
        public void onDeviceConnected(BluetoothDevice device, Intent intent) {
            view.onDeviceConnected(device);
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device, Intent intent) {
            view.onDeviceDisconnected(device);
        }

        @Override
        public void onUsbDeviceConnected(Intent intent) {
            view.onDeviceConnected(null);
        }

        @Override
        public void onUsbDeviceDisconnected(Intent intent) {
            view.onDeviceDisconnected(null);
        }
    };

    public DeviceInfoPresenter(DeviceInfoView view) {
        this.view = view;
        HJDeviceManager.getInstance().registerDeviceConnectionChangeCallback(connectionCallback);
    }

    public static void startDeviceInfo(Activity activity) {
        ARouter.getInstance().build("/ui/activity/device_info").navigation(activity);
    }

    public static void startDeviceInfoForFwUpdate(Activity activity, int updateType, boolean force, String version) {
        startDeviceInfoForFwUpdate(activity, updateType, force, version, false);
    }

    /**
     * popDialog makes the screen offer the update as soon as it shows.
     */
    public static void startDeviceInfoForFwUpdate(Activity activity, int updateType, boolean force, String version,
                                                  boolean popDialog) {
        ARouter.getInstance().build("/ui/activity/device_info")
                .withString("extra_fw_latest_ver", version)
                .withInt("extra_fw_update_type", updateType)
                .withBoolean("extra_fw_update_force", force)
                .withBoolean("extra_pop_fw_dialog", popDialog)
                .navigation(activity);
    }

    public HJDevice getHjDevice() {
        return HJDeviceManager.getInstance().getSelectedHJDevice();
    }

    public BluetoothDevice getBluetoothDevice() {
        return HJDeviceManager.getInstance().getSelectedBluetoothDevice();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The device name, or the unavailable text.
     */
    public String getConnectedDevice() {
        HJDevice device = getHjDevice();
        return device != null ? device.getDeviceName() : view.getContext().getString(R.string.hj_dev_info_unavailable);
    }

    /**
     * The connection parameters of a wireless link.
     */
    public String getFwStatusText() {
        HJDevice device = getHjDevice();
        return device != null ? device.getConnectionParametersString() : view.getContext().getString(R.string.hj_dev_info_unavailable);
    }

    /**
     * The serial number, broken into lines of at most width pixels at textSize.
     */
    public String formatFwSize(float textSize, int width) {
        HJDevice device = getHjDevice();
        String sn = device != null ? device.getDeviceSerizeNo() : null;
        if (sn == null) {
            return view.getContext().getString(R.string.hj_dev_info_unavailable);
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        StringBuilder text = new StringBuilder();
        int start = 0;
        while (width > 0 && start < sn.length()) {
            int count = Math.max(1, paint.breakText(sn, start, sn.length(), true, width, null));
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(sn, start, start + count);
            start += count;
        }
        return width > 0 ? text.toString() : sn;
    }

    /**
     * The firmware version the device runs.
     */
    public String getFwDescText() {
        HJDevice device = getHjDevice();
        return device != null ? FirmwareUtils.getVersionString(device) : "";
    }

    /**
     * The firmware version on offer.
     */
    public String getFwDeviceName() {
        return latestVersion;
    }

    public FirmwareInfo getFirmwareInfo() {
        HJDevice device = getHjDevice();
        return device != null ? device.getFirmwareInfo() : null;
    }

    public boolean isFwUpdatePending() {
        return latestVersion != null && !latestVersion.isEmpty()
                && !FirmwareUtils.isSameVersion(latestVersion, getFwDescText());
    }

    /**
     * Whether the update on offer must be installed.
     */
    public boolean isFwNewer() {
        return forceUpdate;
    }

    public int getUpdateType() {
        return updateType;
    }

    /**
     * A device test needs a connected device.
     */
    public boolean isFwDownloadComplete() {
        return getHjDevice() != null;
    }

    /**
     * Reads the update on offer from the intent, or from the cached firmware upgrade, and offers
     * it at once when the intent asks for that and popDialog allows it.
     */
    public void updateFwInfo(Intent intent, boolean popDialog) {
        latestVersion = intent.getStringExtra("extra_fw_latest_ver");
        updateType = intent.getIntExtra("extra_fw_update_type", 0);
        forceUpdate = intent.getBooleanExtra("extra_fw_update_force", false);
        Upgrade upgrade = UpgradeCache.getInstance().getUpgrade();
        if (latestVersion == null && upgrade != null && upgrade.getConfig() != null) {
            latestVersion = upgrade.getConfig().getVersion();
            forceUpdate = upgrade.getConfig().isForceUpgrade();
        }
        if (popDialog && intent.getBooleanExtra("extra_pop_fw_dialog", false) && isFwUpdatePending()) {
            // Offered once per intent.
            intent.removeExtra("extra_pop_fw_dialog");
            view.popFwUpdateDailog();
        }
    }

    private ArrayList<HistoryFwBean> getFirmwareList(boolean isTest, boolean isCompat) {
        HJDevice device = getHjDevice();
        if (device == null) {
            return new ArrayList<>();
        }
        return FirmwareUtils.getFirmwareList(view.getContext(), FirmwareUtils.getHexVersion(device), isTest, isCompat);
    }

    /**
     * The released firmware versions saved for the device.
     */
    public ArrayList<HistoryFwBean> getFwHistoryList() {
        return getFirmwareList(false, false);
    }

    /**
     * The test firmware versions saved for the device.
     */
    public ArrayList<HistoryFwBean> getFwHistoryBrief() {
        return getFirmwareList(true, false);
    }

    /**
     * The compatible firmware versions saved for the device, newest first.
     */
    public ArrayList<HistoryFwBean> getFwHistoryFull() {
        return getFirmwareList(false, true);
    }

    /**
     * The newest compatible firmware version, or the unavailable text.
     */
    public String getFwDownloadPath() {
        ArrayList<HistoryFwBean> compat = getFwHistoryFull();
        return compat.isEmpty() ? view.getContext().getString(R.string.hj_dev_info_unavailable) : compat.get(0).getVersion();
    }

    /**
     * The entries of the firmware menu; the screen acts on them by their text.
     */
    public String[] getFwHistoryVersions() {
        Context context = view.getContext();
        ArrayList<String> texts = new ArrayList<>();
        if (isFwUpdatePending()) {
            texts.add(context.getString(R.string.dev_fw_menu_upgrade));
        }
        texts.add(context.getString(R.string.dev_fw_ver_change));
        HJDevice device = getHjDevice();
        if (device != null && device.isUsbCompat()) {
            texts.add(context.getString(R.string.dev_fw_compat_write));
        }
        texts.add(context.getString(R.string.fw_writing_way_abequal));
        return texts.toArray(new String[0]);
    }

    /**
     * The screen shows the A/M settings only in the utman mode (0).
     */
    public void checkStrategy() {
        view.onStrategyReady(PrefsManager.getInstance().getGameModelStrategy());
    }

    public int getStrategy() {
        return deviceInterval;
    }

    public void setStrategy(int deviceInterval) {
        this.deviceInterval = deviceInterval;
    }

    public int getFwRetryCount() {
        return mouseInterval;
    }

    public void setFwRetryCount(int mouseInterval) {
        this.mouseInterval = mouseInterval;
    }

    public void onDestroy() {
        HJDeviceManager.getInstance().unregisterDeviceConnectionChangeCallback(connectionCallback);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The device info screen.
     */
    public interface DeviceInfoView {
        Context getContext();

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        void onStrategyReady(int appStrategy);

        /**
         * Index 1 names the A config item; any other index the M item.
         */
        void onReadDeviceInfoReady(int index, String value);

        void updateFwView();

        void updateFwView(ArrayList<SimpleTextRvAdapter.Item> fwHistoryVersions);

        void popFwUpdateDailog();

        void updateIapStatus(int status);
    }
}
