package com.melvivan.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identity helpers: screen id, device id, local IP, camera access.
 */
public class DeviceUtils {

    /** The screen size with the long side first, e.g. "2340x1080". */
    public static String getScreenId(Context context, boolean real) {
        int[] size = ScreenUtils2.getScreenSizeArray(context, real);
        return Math.max(size[0], size[1]) + "x" + Math.min(size[0], size[1]);
    }

    /** ANDROID_ID, or its lowercase MD5 hex when hashed is set. */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context, boolean hashed) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) id = "";
        return hashed ? BytesFormatter.toHexString(UrlSigner.md5(id.getBytes()), true) : id;
    }

    /** The first non-loopback IPv4 address of this device, "" when there is none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MelvivanLog.warn("DeviceUtils", "getIpAddress: " + e);
        }
        return "";
    }

    /** Whether the camera can be opened, which also covers ROMs that deny it without asking. */
    public static boolean hasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) camera.release();
        }
    }
}
