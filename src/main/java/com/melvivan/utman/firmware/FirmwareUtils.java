package com.melvivan.utman.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.FwInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;

import java.util.ArrayList;
import java.util.Locale;

import app.touch.SettingStore;

/**
 * Firmware versions, device codes and the names of the local firmware files. A versioned image
 * file is its kind's name with the version before ".bin", e.g. dataImgB1.2.37.bin; each device IC
 * has its own directory named by toHexByte.
 */
public class FirmwareUtils {

    /**
     * The device IC, which names the firmware family of the device.
     */
    public static int getVersionCode(HJDevice device) {
        return device.getDeviceIC();
    }

    public static String getVersionString(HJDevice device) {
        return device.getDeviceVersion().toString();
    }

    public static int getMajorVersion(HJDevice device) {
        return device.getDeviceVersion().getV0();
    }

    /**
     * The high 32 bits of the serial number; its top nibble tells the hardware generation.
     */
    public static int getDeviceCode(HJDevice device) {
        return (int) Long.parseLong(device.getDeviceSerizeNo().substring(0, 8), 16);
    }

    /**
     * The firmware directory name of an IC, e.g. 0x1a.
     */
    public static String toHexByte(int value) {
        return String.format(Locale.US, "0x%02x", value);
    }

    public static String getHexVersion(HJDevice device) {
        return toHexByte(getVersionCode(device));
    }

    /**
     * The image slot the device runs, or an empty text when it is not known.
     */
    public static String getFlagMark(FirmwareInfo info) {
        return info == null || info.image == null ? "" : info.image.name();
    }

    /**
     * In OAD mode the device advertises with the last octet of its address raised by one; this
     * gives the address of the normal mode.
     */
    public static String convertAddress(String address) {
        int last = Integer.parseInt(address.substring(address.length() - 2), 16);
        return address.substring(0, address.length() - 2) + String.format(Locale.US, "%02X", (last + 0xFF) & 0xFF);
    }

    /**
     * Compares dotted versions number by number; a missing number counts as 0. With orEqual an
     * equal version also counts.
     */
    public static boolean isNewerVersion(String version, String other, boolean orEqual) {
        int diff = compare(version, other);
        return diff > 0 || orEqual && diff == 0;
    }

    public static boolean isSameVersion(String version, String other) {
        return version != null && other != null && compare(version, other) == 0;
    }

    /**
     * True when the firmware stored for the IC under the version is a set of the As route's three
     * images (As, Bb and Bt, as HjDbManager seeds them), kept as imgAs, imgBb<version> and imgBt;
     * other versions are plain A and B images, dataImgA/B<version>.
     */
    public static boolean isLatestVersion(int ic, String version) {
        FwInfo info = HjDbManager.get().db().accessFwInfo().getFwInfo(ic, FwInfo.TYPE_NORMAL, version);
        return info != null && !TextUtils.isEmpty(info.getImgBtUrl());
    }

    private static int compare(String version, String other) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = other == null ? new String[0] : other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = number(a, i) - number(b, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        if (index >= parts.length || !parts[index].matches("\\d+")) {
            return 0;
        }
        return Integer.parseInt(parts[index]);
    }

    /**
     * The version in a versioned file name of the given kind, e.g. 1.2.37 for dataImgB1.2.37.bin
     * and dataImgB.bin; empty when the name is of another kind.
     */
    public static String extractVersion(String fileName, String binName) {
        String prefix = binName.substring(0, binName.length() - 4);
        if (fileName == null || !fileName.startsWith(prefix) || !fileName.endsWith(".bin")) {
            return "";
        }
        return fileName.substring(prefix.length(), fileName.length() - 4);
    }

    public static boolean isBinFile(String fileName) {
        return fileName.endsWith(".bin");
    }

    public static boolean isImgBinName(String fileName) {
        return fileName.startsWith("imgBb") && isBinFile(fileName);
    }

    public static boolean isDataImgBinName(String fileName) {
        return fileName.startsWith("dataImgB") && isBinFile(fileName);
    }

    /**
     * Whether a firmware file belongs to the compat images (dataCompatImg) or, without isCompat,
     * to the others.
     */
    public static boolean isCompatImgName(String fileName, boolean isCompat) {
        return isBinFile(fileName) && fileName.startsWith("dataCompatImg") == isCompat;
    }

    /**
     * The firmware history that HjFwDownloadService saved for an IC directory ("version", or
     * "compat_ver" for compat images); empty when none was saved.
     */
    public static ArrayList<HistoryFwBean> getFirmwareList(Context context, String hexDir, boolean isTest, boolean isCompat) {
        String dir = isTest ? ServerConfig.firmwareTestDir : ServerConfig.firmwareDir
                + (((boolean) SettingStore.getInstance(context).get("firmware_debug", false)) ? "P" : "");
        ArrayList<HistoryFwBean> list = new Gson().fromJson(
                FileUtils.readFile(FileUtils.joinPath(dir, hexDir, isCompat ? "compat_ver" : "version")),
                new TypeToken<ArrayList<HistoryFwBean>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }
}
