package com.melvivan.base.utils;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Detects the phone vendor's ROM (MIUI, EMUI, ColorOS, Funtouch, Flyme, 360, Letv) and opens its
 * floating-window and notification permission pages.
 */
public class RomUtils {
    private static final String TAG = "RomUtils";

    /** Reads an android.os.SystemProperties value; "" when absent or unreadable. */
    public static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            MelvivanLog.warn(TAG, "getSystemProperty " + key + " failed: " + e);
            return "";
        }
    }

    private static boolean manufacturerIs(String... names) {
        for (String name : names) {
            if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name)) return true;
        }
        return false;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi");
    }

    public static boolean isXiaomiRom() {
        return isMiui();
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isHuaweiRom() {
        return isHuawei() || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo");
    }

    public static boolean isOppoRom() {
        return isOppo();
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isVivoRom() {
        return isVivo();
    }

    public static boolean isSamsung() {
        return manufacturerIs("samsung");
    }

    public static boolean isFlymeRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean is360Rom() {
        return manufacturerIs("qiku", "360");
    }

    public static boolean isLetvRom() {
        return manufacturerIs("letv", "lemobile");
    }

    /**
     * 1 MIUI, 2 EMUI, 3 ColorOS (Oppo), 4 Funtouch (Vivo), 5 Flyme, 6 360, 7 Letv, 8 Samsung,
     * 0 anything else.
     */
    public static int getRomType() {
        if (isMiui()) return 1;
        if (isHuaweiRom()) return 2;
        if (isOppo()) return 3;
        if (isVivo()) return 4;
        if (isFlymeRom()) return 5;
        if (is360Rom()) return 6;
        if (isLetvRom()) return 7;
        if (isSamsung()) return 8;
        return 0;
    }

    /** Any vendor ROM rather than stock Android. */
    public static boolean isCustomRom() {
        return getRomType() != 0 && !isSamsung();
    }

    /** Below Lollipop, where the in-app BLE firmware writing is not used. */
    public static boolean isLegacyRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** MIUI: its background-popup switch sits on the app's permission page. */
    public static boolean isRomTypeOne() {
        return isMiui();
    }

    /** Vivo: background pop-ups are granted beside the notification settings. */
    public static boolean isRomTypeTwo() {
        return isVivo();
    }

    /** MIUI has the "USB debugging (security settings)" switch for simulated input. */
    public static boolean hasAdbSecuritySetting() {
        return isMiui();
    }

    /** ROMs that block a floating window added from the background. */
    public static boolean isRestrictedRom() {
        return isVivo() || isOppo();
    }

    /** MIUI does not accept TYPE_TOAST overlays on API 19-24. */
    public static boolean isLegacyTypeExcluded() {
        return isMiui();
    }

    /** Vivo needs TYPE_PHONE rather than TYPE_TOAST for overlays on API 19-24. */
    public static boolean requiresPhoneWindowType() {
        return isVivo();
    }

    /** MIUI resets the application's density, so the float ball re-applies the design width. */
    public static boolean shouldAdaptDensity() {
        return isMiui();
    }

    /** MediaProjection screen capture exists from Lollipop on. */
    public static boolean isCaptureSupportedRom() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasNotch() {
        return ScreenUtils2.hasNotch(null);
    }

    /** AppOps OP_SYSTEM_ALERT_WINDOW (24) check used below M and on 360/Flyme ROMs. */
    public static boolean checkFloatWindowPermission(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            return (Integer) checkOp.invoke(manager, 24, Process.myUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            MelvivanLog.warn(TAG, "checkFloatWindowPermission: " + e);
            return false;
        }
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    public static void applyXiaomiPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        start(context, intent);
    }

    public static void applyHuaweiPermission(Context context) {
        start(context, component("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
    }

    public static void applyOppoPermission(Context context) {
        start(context, component("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
    }

    public static void applyVivoPermission(Context context) {
        start(context, component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
    }

    public static void applyFlymePermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        start(context, intent);
    }

    public static void apply360Permission(Context context) {
        start(context, component("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
    }

    public static void applyLetvPermission(Context context) {
        start(context, component("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps"));
    }

    /** The app's own details page in system settings. */
    public static void openDefaultPermissionSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    public static void openOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        } else if (isMiui()) {
            applyXiaomiPermission(context);
        } else {
            openDefaultPermissionSettings(context);
        }
    }

    public static void openNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            start(context, intent);
        } else {
            openDefaultPermissionSettings(context);
        }
    }
}
