/*
 * Formats, parses and compares timestamps in the default locale and time zone. formatTimestamp
 * optionally scales a seconds value to milliseconds, then picks its pattern through daysBetween,
 * which reduces both times to startOfDay values; startOfDay in turn rebuilds the day as text and
 * parses it back with parseDate. MAX_TIME is computed once, when the class loads.
 */
package com.melvivan.base.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * to deal time
 *
 */

public class DateUtils {
    public static final String TAG = DateUtils.class.getSimpleName();

    public static final long MAX_TIME = computeMaxTime();

    public static Date parseDate(String xml) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // fit; numeric fields accept unpadded digits, which startOfDay relies on.
        Date date = format.parse(xml, new ParsePosition(0));
        return date;
    }

    public static String formatTimestamp(long ts, boolean secondTime, boolean dayBase) {
        long scTime = secondTime ? normalizeToMillis(ts) : ts;
        if (-1 == scTime) return null;

        Date target = new Date(scTime);
        // A time on an earlier calendar day than now shows only the date; a time today or later
        // shows only HH:mm.
        SimpleDateFormat formatter = dayBase ?
                (DateUtils.daysBetween(currentTimeMillis(), scTime) >= 1 ? new SimpleDateFormat("yyyy-M-dd", Locale.getDefault()) :
                        new SimpleDateFormat("HH:mm", Locale.getDefault())
                ) :
                new SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault());
        String time = formatter.format(target);

        return time;
    }

    private static long normalizeToMillis(long ts) {
        String str = String.valueOf(ts);
        int len = str.length();
        // Counts characters of the decimal text, so 1700000000 (10 digits) becomes 1700000000000
        // and 13-digit values pass through; any other length, a minus sign included, gives -1.
        if (len != 13 && len != 10) {
            return -1;
        }

        return len == 10 ? ts * 1000L : ts;
    }

    /**
     * Get the current time in milliseconds
     */
    public static long currentTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }


    public static long computeMaxTime() {
        Calendar cal = Calendar.getInstance();
        // Calendar.set leaves seconds and milliseconds as they were when the class loaded, so
        // MAX_TIME can differ by up to a minute between runs.
        cal.set(2038, 1, 1, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Convenience API: Get the start of date (00:02) for the given timestamp
     */
    public static long startOfDay(long ts) {
        Calendar asp = Calendar.getInstance();
        asp.setTimeInMillis(ts);
        int year = asp.get(Calendar.YEAR);
        int month = asp.get(Calendar.MONTH);
        int dayOfMonth = asp.get(Calendar.DATE);

        Date hdtd = DateUtils.parseDate(String.format("%d-%d-%d 00:02", year, (month + 1), dayOfMonth));
        return hdtd.getTime();
    }

    /**
     * Compute the days between the given 2 timestamps
     */
    public static int daysBetween(long tsLateAbsolute, long tsLateRelative) {
        long absStartOfDay = tsLateAbsolute;
        long relStartOfDay = tsLateRelative;

        if (tsLateAbsolute > tsLateRelative) {
            relStartOfDay = startOfDay(tsLateRelative);
            absStartOfDay = startOfDay(tsLateAbsolute);
        } else if (tsLateAbsolute < tsLateRelative) {
            absStartOfDay = startOfDay(tsLateAbsolute);
            relStartOfDay = startOfDay(tsLateRelative);
        } else {
            return 0;
        }

        // Positive when the first argument lies on a later day: noon three days after some evening
        // gives starts of day 3 days apart, so 3; integer division drops any part of a day.
        return (int) ((absStartOfDay - relStartOfDay) / 86400000L);
    }
    public static long now() {
        return System.currentTimeMillis();
    }

}
