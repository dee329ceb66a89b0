/*
 * Loads the key-mapping touch configuration for a package and keeps the latest result in a
 * process-wide singleton. loadConfig asks a KeysMapManager for the package's current file and
 * reports that file's params string to the caller. It then creates or refreshes sInstance with the
 * file's device, title and params. getInstance returns null until the first load callback has run.
 */
package com.melvivan.utman.beans;

import android.content.Context;
import android.text.TextUtils;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

/**
 * get userConfig config of selected package
 */
public class TouchConfigFile {
    private static final String TAG = "TouchConfigFile";
    private String resolution;
    private int device;
    private String title;
    private int touchid;
    private String mTouchConfigString;
    private ParamsBean mTouchConfig;
    private static TouchConfigFile sInstance;

    public static TouchConfigFile getInstance() {
        return sInstance;
    }

    public interface OnDataLoadedListener {
        void onDataLoaded(String touchid);
    }

    /**
     * The device type falls back to -1 when no device is selected. The listener fires before
     * sInstance is created or updated, so calling getInstance inside the callback yields the
     * previous result, or null on the first load.
     */
    public static void loadConfig(Context context, String pkgName, OnDataLoadedListener listener) {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        int type = hjDevice != null ? hjDevice.getDeviceType() : -1;
        new KeysMapManager(context, false).setReadyListener(manager -> {
            ParamsFileBean fileBean = manager.getCurrentFile();
            MelvivanLog.info(TAG, "connection type :%s,name:%s, p is %s", fileBean.device, fileBean.title,
                    fileBean.params);

            // Empty params and the literal text null after trimming are both reported as an empty
            // string, so " null " becomes "". sInstance below still stores the raw value.
            if (!TextUtils.isEmpty(fileBean.params) && !"null".equals(fileBean.params.trim())) {
                listener.onDataLoaded(fileBean.params);
            } else {
                listener.onDataLoaded("");
            }

            if (sInstance == null) {
                sInstance = new TouchConfigFile(context, fileBean.device, fileBean.title, fileBean.params);
            } else {
                sInstance.setData(context, fileBean.device, fileBean.title, fileBean.params);
            }


        }).loadPackage(pkgName, "", type);
    }

    TouchConfigFile(Context context, int device, String title, String touchPoint) {
        this.resolution = resolution;
        setData(context, device, title, touchPoint);
    }

    /**
     * Overwrites device, title and the raw touch string; context is accepted but not kept.
     */
    public void setData(Context context, int device, String title, String touchidString) {
        this.device = device;
        this.title = title;
        this.mTouchConfigString = touchidString;
    }

    public static String multiProcessGet(Context context) {
        return "";
    }

    public String getTouchConfigStr() {
        return mTouchConfigString;
    }

    public ParamsBean getTouchConfig() {
        return mTouchConfig;
    }

}
