/*
 * Picks the window type for an overlay view from the API level and two RomUtils checks.
 */
package com.melvivan.base.utils;

import android.os.Build;
import android.view.WindowManager;

public class WindowTypeUtils {

    public static int getOverlayWindowType() {
        // API 19 to 24 uses TYPE_PHONE or TYPE_TOAST unless isLegacyTypeExcluded; 26 and up uses
        // TYPE_APPLICATION_OVERLAY; every other case, including 25, below 19 or excluded in 19 to
        // 24, falls to TYPE_PHONE.
        if (!RomUtils.isLegacyTypeExcluded() && ((Build.VERSION.SDK_INT >= 19) && Build.VERSION.SDK_INT <= 24)) {
            if (RomUtils.requiresPhoneWindowType()) {
                return WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                //KITKAT兼容
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            //android 8.0+
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_PHONE;
        }
    }
}
