/*
 * Classifies controllers from their advertised names into numeric type, subtype and chip codes,
 * and answers family questions by name or by the selected device. Most checks go through
 * startsWithAnyName, which upper-cases both sides and strips spaces before a prefix test. Because
 * of that, padded prefixes such as "HJ kmax     " match regardless of spacing or case. Subtypes
 * come from case-sensitive whole-name regexes, and chip codes from case-insensitive anchored
 * regexes. The isCurrent* methods read the selected device from the HJDeviceManager singleton and
 * return false when none is selected.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.melvivan.base.utils.MelvivanLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.touch.KeyConfigHelper;

public class DeviceNameUtils {
    private static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public static int getDevSubTypeByName(String name){
        int lv = 0;
        // Returns -1 for a null or empty name, 31 for a U-series name, 32 for a D-series name and
        // 0 otherwise; for example "HJ K3 U1A2" gives 31.
        if(TextUtils.isEmpty(name)){
            MelvivanLog.error("DeviceNameUtils","getDevSubTypeByName, empty name");
            return -1;
        }
        if(DeviceNameUtils.isUSeriesName(name)) {
            lv = 31;
        }else if(DeviceNameUtils.isDSeriesName(name)){
            lv = 32;
        }
        return lv;
    }

    public static int getDevIcByName(String name){
        if(TextUtils.isEmpty(name)){
            MelvivanLog.error("DeviceNameUtils","getDevIcByName, empty name");
            return -1;
        }
        // 254 is the result when no prefix matches, and the first matching pattern in the listed
        // order wins; for example "hj nano 2" gives 15. The patterns are compiled again on every
        // call.
        int ic = 254;
        if(Pattern.compile("^(?i)HJ Kmax").matcher(name).find())      ic = 10;
        else if(Pattern.compile("^(?i)HJ K3").matcher(name).find())   ic = 17;
        else if(Pattern.compile("^(?i)HJ D3").matcher(name).find())   ic = 16;
        else if(Pattern.compile("^(?i)HJ King1").matcher(name).find())   ic = 13;
        else if(Pattern.compile("^(?i)HJ Xmax").matcher(name).find()) ic = 14;
        else if(Pattern.compile("^(?i)HJ Nano").matcher(name).find()) ic = 15;
        else if(Pattern.compile("^(?i)HJ Tmax").matcher(name).find()) ic = 12;
        return ic;
    }

    public static int getDevTypeByName(String devAddr){
        // The argument is a device name despite the parameter name, and null or empty gives -1.
        if(devAddr == null || devAddr.equals("")){
            MelvivanLog.error("DeviceNameUtils","设备名称为空，无法判断设备类型");
            return -1;
        }
        // Branches are tested in order and the first match wins. Because spaces are stripped, "HJ
        // Kmax2 01" becomes "HJKMAX201", matches "HJKMAX" and gives 3; "HJ Tmax 01" gives 4.
        if (DeviceNameUtils.startsWithAnyName(devAddr, "MelviVan M2")) {
            return 1;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "MelviVan nPro", "MelviVan Pro", "HandJoyn", "HJ npro2    ")) {
            return 2;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HJ kmax     ", "STK M", "HJ D3       ", "HJ D4       ")) {
            return 3;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HJ tmax     ")) {
            return 4;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HY01")) {
            return 5;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HJ King1    ", "HJ K3       ")) {
            return 6;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HSPro")) {
            return 7;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "HJ Xmax     ", "HJ Nano     ")) {
            return 8;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "Melvivan-X")) {
            return 8;
        } else if (DeviceNameUtils.startsWithAnyName(devAddr, "K5")) {
            return 387;
        }
        return -1;
    }

    private static boolean isUSeriesName(String name){
        // The whole name must be "HJ", one space, a word, one or more spaces, then 'U' and exactly
        // three hex digits; unlike the prefix checks, this is case-sensitive.
        String uFormat = "^HJ \\w+ +U[\\da-fA-F]{3}$";
        Pattern pattern = Pattern.compile(uFormat);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    private static boolean isDSeriesName(String name){
        // Same shape as isUSeriesName, but with 'D' before the three hex digits.
        String uFormat = "^HJ \\w+ +D[\\da-fA-F]{3}$";
        Pattern pattern = Pattern.compile(uFormat);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    /**
     * 比较前缀时忽略大小写和空格
     */
    public static boolean startsWithAnyName(String deviceName, String ...prefixs) {
        // A null or empty name matches no prefix.
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        deviceName = deviceName.toUpperCase();
        for (int i = 0; i < prefixs.length; i++) {
            // Only space characters are removed, not tabs; toUpperCase uses the default locale.
            if (deviceName.replace(" ", "").startsWith(prefixs[i].toUpperCase().replace(" ", ""))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlockedName(String name) {
        return false;
    }

    public static boolean isKnownHJName(String name) {
        return startsWithAnyName(name, "HJ kmax     ", "HJ tmax     ", "STK M",
                "HJ D3       ", "HJ D4       ", "HJ npro2    ",
                "HJ King1    ", "HJ K3       ", "HJ Xmax     ","HJ Nano     ");
    }

    public static boolean isK3FamilyName(String name) {
        return startsWithAnyName(name, "HJ K3       ", "HJ D3       ", "HJ D4       ", "HJ tmax     ");
    }

    /**
     * Because startsWithAnyName ignores case, the "Melvivan" test also accepts "MelviVan M2",
     * "MelviVan nPro" and "Melvivan-X". An empty name logs an error inside getDevSubTypeByName,
     * gets subtype -1 and fails every other test.
     */
    public static boolean isHJCompatibleName(String devName) {
        int subType = getDevSubTypeByName(devName);
        return isMelvivanName(devName) || isKnownHJName(devName)
                || startsWithAnyName(devName, "HSPro", "HY01")
                || subType == 31
                || subType == 32;
    }

    private static boolean isMelvivanName(String name) {
        return startsWithAnyName(name, "Melvivan");
    }

    public static boolean isKmaxType(int devType) {
        return devType == 5;
    }

    public static boolean isNproType(int devType) {
        return false;
    }

    public static boolean isTmaxType(int devType) {
        return false;
    }

    public static boolean isXmaxType(int devType) {
        return false;
    }

    /**
     * The result depends only on v1 and KeyConfigHelper.hasBasicStrategy(); v1 must equal 0x84,
     * which is 132.
     */
    public static boolean isCompatVersion(int type, int v1) {
        return KeyConfigHelper.hasBasicStrategy() && v1 == 0x84;
    }

    /**
     * The device itself must be non-null because it is dereferenced directly; the "D4" prefix also
     * matches the name that HJDevice gives USB devices.
     */
    public static boolean isD4FamilyDevice(HJDevice device) {
        return startsWithAnyName(device.getDeviceName(), "HJ D3       ", "HJ D4       ", "HJ K3       ", "HJ tmax     ", "D4");
    }

    public static boolean isCurrentTmax() {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // 4 is the code getDevTypeByName gives names starting with "HJ tmax".
        return hjDevice != null && hjDevice.getDeviceType() == 4;
    }

    public static boolean isCurrentXmax() {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // 8 covers Xmax, Nano and "Melvivan-X" names.
        return hjDevice != null && hjDevice.getDeviceType() == 8;
    }

    public static boolean isCurrentTmaxOrXmax() {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        return hjDevice != null && ((hjDevice.getDeviceType() == 4) || (hjDevice.getDeviceType() == 8));
    }
}
