// A small stand-in for AndroidAutoSize (me.jessyan.autosize), which the registry does not serve.
package me.jessyan.autosize;

import android.app.Activity;

/**
 * Density adaptation of an activity and of its application's resources.
 */
public final class AutoSize {

    private AutoSize() {
    }

    /** Scales both resources so that sizeInDp dp span the screen's width or height. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeCompat.autoConvertDensity(activity.getResources(), sizeInDp, isBaseOnWidth);
        AutoSizeCompat.autoConvertDensity(activity.getApplication().getResources(), sizeInDp, isBaseOnWidth);
    }

    /** Gives both resources the system density again. */
    public static void cancelAdapt(Activity activity) {
        AutoSizeCompat.cancelAdapt(activity.getResources());
        AutoSizeCompat.cancelAdapt(activity.getApplication().getResources());
    }
}
