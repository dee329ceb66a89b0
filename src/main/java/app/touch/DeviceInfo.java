/*
 * Reports the OS release, model and brand from android.os.Build, and returns a fixed app version
 * string.
 */
package app.touch;

import android.os.Build;

public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAppVersion() {
        return "1.30.3.3011_209f93f";
    }
}
