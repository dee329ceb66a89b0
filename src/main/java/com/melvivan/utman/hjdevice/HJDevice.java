/*
 * Describes one controller: address, name, serial, type codes, firmware versions and BLE
 * connection parameters. It may also hold a Bluetooth DeviceConnection or an HjUsbConnection. The
 * Bluetooth constructors derive deviceType and devSubType from the name through DeviceNameUtils,
 * while the USB constructor sets type 259 and the name "D4". supportRepeatSupport and supportAi
 * combine the type, the firmware version and the app state. writeToParcel and the Parcel
 * constructor use the same field order; neither connection is parceled, so a device read from a
 * Parcel has no connection.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.FirmwareUpdateDialog;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;

import app.touch.HjUsbConnection;

public class HJDevice implements Parcelable {
    public static final String EMPTY_SN = "0000000000000000";
    private String deviceAddress;
    private String deviceId;
    private String deviceName;
    private String deviceSerizeNo = EMPTY_SN;
    /**
     * Starts as an empty bean so getDeviceVersion is non-null for new devices; compatFwVer stays
     * null until it is set.
     */
    private DeviceVersionBean deviceVersion = new DeviceVersionBean();
    private DeviceVersionBean compatFwVer;
    private int d4UpdaterGitVer;
    private int deviceIC = -1;
    private FirmwareInfo firmwareInfo;
    private int interval;
    private int latency;
    private int timeout;
    private int deviceType;
    private int devSubType;
    private boolean isUsbCompat;
    /**
     * mConn is null unless it was passed to the Bluetooth constructor; USB devices use mUsb
     * instead.
     */
    private DeviceConnection mConn;
    private HjUsbConnection mUsb;

    public HJDevice(BluetoothDevice device) {
        this(device, null);
    }

    public HJDevice(BluetoothDevice device, DeviceConnection conn) {
        // device must be non-null, and an unrecognised name gives deviceType -1.
        deviceAddress = device.getAddress();
        deviceName = device.getName();
        deviceType = DeviceNameUtils.getDevTypeByName(device.getName());
        devSubType = DeviceNameUtils.getDevSubTypeByName(deviceName);
        mConn = conn;
    }

    protected HJDevice(Parcel in) {
        // The read order must match writeToParcel field for field, or every later field is read
        // wrongly.
        this.deviceAddress = in.readString();
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceSerizeNo = in.readString();
        this.deviceVersion = in.readParcelable(DeviceVersionBean.class.getClassLoader());
        this.compatFwVer = in.readParcelable(DeviceVersionBean.class.getClassLoader());
        this.d4UpdaterGitVer = in.readInt();
        this.deviceIC = in.readInt();
        this.firmwareInfo = in.readParcelable(FirmwareInfo.class.getClassLoader());
        this.interval = in.readInt();
        this.latency = in.readInt();
        this.timeout = in.readInt();
        this.deviceType = in.readInt();
        this.devSubType = in.readInt();
        this.isUsbCompat = in.readInt() == 1 ? true : false;
    }

    public HJDevice(String address, String deviceName) {
        // Type and subtype stay 0 here and are not derived from the name.
        this.deviceAddress = address;
        this.deviceName = deviceName;
    }

    public HJDevice(HjUsbConnection usb) {
        // USB 标志位 0x100 | 类型 3
        this.deviceType = 259;
        // 259 is 0x100 | 3, and isUsbDevice tests the 0x100 bit.
        this.deviceAddress = "";
        this.deviceName = "D4";
        this.mUsb = usb;
    }

    public static boolean isHJDevice(BluetoothDevice device) {
        // True for any name getDevTypeByName recognises, including the Melvivan, HY01, HSPro and
        // K5 prefixes.
        return DeviceNameUtils.getDevTypeByName(device.getName()) != -1;
    }

    public static boolean isRealHJDevice(BluetoothDevice device) {
        int type = DeviceNameUtils.getDevTypeByName(device.getName());
        // Excludes codes 1, 5, 7 and 387, which belong to names without an "HJ" prefix.
        return type == 2 || type == 4
                || type == 6 || type == 8
                || type == 3;
    }

    public DeviceConnection getConnection() {
        return mConn;
    }

    public HjUsbConnection getUsbConnection() {
        return mUsb;
    }

    public BluetoothGatt getGatt() {
        // Null when there is no Bluetooth connection; the two setters below likewise do nothing
        // without one.
        return mConn != null ? mConn.getGatt() : null;
    }

    public void setCharChangeListener(FirmwareUpdateDialog.FirmwareListener listener) {
        if (mConn != null) {
            mConn.setFirmwareListener(listener);
        }
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        if (mConn != null) {
            mConn.setDelegateCallback(callback);
        }
    }

    public boolean supportRepeatSupport(int keyCode) {
        // USB devices accept any key. Otherwise only keyCode 0 on types 3 and 6 with firmware at
        // least 8.5.884 qualifies: 8.6.0 compares at 1 and passes, while 8.5.800 compares at -84
        // and fails.
        if (isUsbDevice()) return true;
        if (keyCode != 0) {
            return false;
        }
        switch (deviceType) {
            case 3:
            case 6:
                DeviceVersionBean deviceVersion = getDeviceVersion();
                if (deviceVersion != null
                        && deviceVersion.compareTo(new DeviceVersionBean(8, 5, 884)) >= 0) {
                    // 固件 8.5.884 及以上
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean supportAi(String pkgName) {
        // All four conditions must hold: type 387, that package name, a running runtime state and
        // firmware at least 31.8.478.
        if (!isK5()) {
            return false;
        }
        if (!"com.tencent.tmgp.pubgmhd".equals(pkgName)) {
            return false;
        }
        if (!HjApp.getInstance().getRuntimeState().isRunning()) {
            return false;
        }
        DeviceVersionBean deviceVersion = getDeviceVersion();
        return deviceVersion != null
                && deviceVersion.compareTo(new DeviceVersionBean(31, 8, 478)) >= 0;
    }

    public boolean isUsbDevice() {
        // 259 has this bit set, and so does 387 (0x183), so K5 devices also count as USB here.
        return (deviceType & 0x100) != 0;
    }


    public boolean isK5() {
        return deviceType == 387;
    }


    public boolean isUsbCompat() {
        return isUsbCompat;
    }

    public void setUsbCompat(boolean usbCompat) {
        isUsbCompat = usbCompat;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSerizeNo() {
        return deviceSerizeNo;
    }

    public void setDeviceSerizeNo(String deviceSerizeNo) {
        this.deviceSerizeNo = deviceSerizeNo;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    public DeviceVersionBean getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(DeviceVersionBean deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public DeviceVersionBean getCompatFwVer() {
        return compatFwVer;
    }

    public void setCompatFwVer(DeviceVersionBean compatFwVer) {
        this.compatFwVer = compatFwVer;
    }

    public int getD4UpdaterGitVer() {
        return d4UpdaterGitVer;
    }

    public void setD4UpdaterGitVer(int d4UpdaterGitVer) {
        this.d4UpdaterGitVer = d4UpdaterGitVer;
    }

    public int getDeviceIC() {
        return deviceIC;
    }

    public void setDeviceIC(int deviceIC) {
        this.deviceIC = deviceIC;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDevSubType() {
        return devSubType;
    }

    public void setDevSubType(int devSubType) {
        this.devSubType = devSubType;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getConnectionParametersString() {
        // For example interval 12, latency 0 and timeout 400 give "12, 0, 400".
        return interval + ", " + latency + ", " + timeout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceAddress);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceSerizeNo);
        dest.writeParcelable(this.deviceVersion, flags);
        dest.writeParcelable(this.compatFwVer, flags);
        dest.writeInt(this.d4UpdaterGitVer);
        dest.writeInt(this.deviceIC);
        dest.writeParcelable(this.firmwareInfo, flags);
        dest.writeInt(this.interval);
        dest.writeInt(this.latency);
        dest.writeInt(this.timeout);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.devSubType);
        // The boolean is written as 1 or 0 because the constructor reads it back with readInt.
        dest.writeInt(isUsbCompat ? 1 : 0);
    }

    public static final Creator<HJDevice> CREATOR = new Creator<HJDevice>() {
        @Override
        public HJDevice createFromParcel(Parcel source) {
            return new HJDevice(source);
        }

        @Override
        public HJDevice[] newArray(int size) {
            return new HJDevice[size];
        }
    };

    @Override
    public String toString() {
        return "HJDevice{" + deviceName + "}";
    }
}
