// A small stand-in for AndroidAutoSize (me.jessyan.autosize), which the registry does not serve.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales a Resources' density so that a design size in dp spans the screen's width or height, or
 * puts the system density back.
 */
public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    /** After this, sizeInDp dp equal the screen width (isBaseOnWidth) or height in pixels. */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screenSize = isBaseOnWidth ? system.widthPixels : system.heightPixels;
        float density = screenSize / sizeInDp;
        float scaledDensity = density * (system.scaledDensity / system.density);
        setDensity(resources.getDisplayMetrics(), density, scaledDensity, (int) (density * 160));
    }

    /** Gives the resources the system's own density again. */
    public static void cancelAdapt(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        setDensity(resources.getDisplayMetrics(), system.density, system.scaledDensity, system.densityDpi);
    }

    private static void setDensity(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
