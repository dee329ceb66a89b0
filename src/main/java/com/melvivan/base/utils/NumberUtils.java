package com.melvivan.base.utils;

import java.util.regex.Pattern;

/**
 * Number helpers.
 */
public class NumberUtils {
    private static final Pattern NUMERIC = Pattern.compile("\\d+");

    /** Float comparison within 1e-6. */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < 1e-6f;
    }

    /** Only decimal digits, at least one: "12" yes, "-1", "1.5" and "" no. */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }
}
