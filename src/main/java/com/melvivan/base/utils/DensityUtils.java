package com.melvivan.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to pixel conversion. The overloads without a Context use the system display metrics; the
 * several names (dp2px, dpToPx, dp, toPx, dp2pix) are the ones the callers use for the same thing.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, so 0.5dp at density 3 gives 2.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dp(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2pix(float dp) {
        return dp2px(null, dp);
    }

    public static int toPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int sp2px(float sp) {
        return sp2px(null, sp);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static int spToPx(float sp) {
        return sp2px(null, sp);
    }

    public static int getDimensionPixel(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
