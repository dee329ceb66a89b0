/*
 * Classifies touch input with fixed pixel thresholds and a 300 ms limit; callers supply offsets or
 * points, and only isTap reads the clock itself.
 */
package com.melvivan.base.utils;

public class GestureUtils {


    public static boolean isTap(long start, int xOffRange, int yOffRange) {
        long cur = System.currentTimeMillis();
        boolean ret = (cur - start < 300) && Math.abs(xOffRange) < 10 && Math.abs(yOffRange) < 10;
        return ret;
    }

    public static boolean isSwipeLeft(float x0, float y0, float x1, float y1) {

        float rangeY = y0 - y1;

        float rangeX = x0 - x1;

        // True for a move toward larger y of over 100 px that is more than twice the x change,
        // e.g. (0,0) to (30,150): 150 > 100 and 150 > 60.
        if (rangeY < 0 && Math.abs(rangeY) > 100 && Math.abs(rangeY) > Math.abs(2 * (rangeX))) {
            return true;
        }

        return false;
    }

    public static boolean isSwipeRight(float x0, float y0, float x1, float y1) {

        float rangeY = y0 - y1;

        float rangeX = x0 - x1;

        if (rangeY > 0 && Math.abs(rangeY) > 100 && Math.abs(rangeY) > Math.abs(2 * (rangeX))) {
            return true;
        }

        return false;
    }


    public static boolean isMoving(int xOffset, int yOffset) {

        // An offset of exactly 10 counts neither as moving here nor as a tap or click, which need
        // less than 10.
        return Math.abs(xOffset) > 10 || Math.abs(yOffset) > 10;
    }

    /**
     * A click when the up point is within 10 px of the down point on both axes.
     */
    public static boolean isClick(int x, int y, int downX, int downY) {
        return Math.abs(x - downX) < 10 && Math.abs(y - downY) < 10;
    }

}
