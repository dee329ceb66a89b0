package com.melvivan.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Screen size and notch helpers. "real" sizes include the status and navigation bars; all sizes
 * follow the current orientation.
 */
public class ScreenUtils2 {
    private static final String TAG = "ScreenUtils2";

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Fills out with the display size, the real one (with system bars) when real is set. */
    public static void obtainRealSize(Context context, boolean real, Point out) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (real && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(out);
        } else {
            display.getSize(out);
        }
    }

    /** {width, height} of the display. */
    public static int[] getScreenSizeArray(Context context, boolean real) {
        Point size = new Point();
        obtainRealSize(context, real, size);
        return new int[]{size.x, size.y};
    }

    public static int getWidthWithOrientation(Context context, boolean real) {
        return getScreenSizeArray(context, real)[0];
    }

    public static int getHeightWithOrientation(Context context, boolean real) {
        return getScreenSizeArray(context, real)[1];
    }

    /** The Huawei notch check needs no context; it is taken for the callers' convenience. */
    public static boolean hasNotchHuawei(Context context) {
        try {
            Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasNotchXiaomi() {
        return "1".equals(RomUtils.getSystemProperty("ro.miui.notch"));
    }

    public static boolean hasNotchOppo(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** Vivo's FtFeature notch flag (0x20); it needs no context either. */
    public static boolean isFtFeatureSupported(Context context) {
        try {
            Class<?> feature = Class.forName("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, 0x20);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasNotch(Context context) {
        return hasNotchHuawei(context) || hasNotchXiaomi() || isFtFeatureSupported(context) || hasNotchOppo(context);
    }

    /** The notch is as tall as the status bar; 0 without a notch. */
    public static int getNotchHeight(Context context) {
        if (!hasNotch(context)) return 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Lets the window lay out into the Huawei notch area (FLAG_NOTCH_SUPPORT). */
    public static void addNotchFlagHuawei(Window window) {
        try {
            Class<?> paramsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object ex = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(window.getAttributes());
            paramsEx.getMethod("addHwFlags", int.class).invoke(ex, 0x00010000);
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getAttributes());
        } catch (Throwable e) {
            MelvivanLog.warn(TAG, "addNotchFlagHuawei: " + e);
        }
    }

    /** Lets the window use the MIUI notch area, in both orientations. */
    public static void setFullScreenXiaomi(Window window) {
        try {
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            addExtraFlags.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Throwable e) {
            MelvivanLog.warn(TAG, "setFullScreenXiaomi: " + e);
        }
    }

    public static void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
