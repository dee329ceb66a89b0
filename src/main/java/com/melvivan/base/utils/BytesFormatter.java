/*
 * Turns byte arrays into debug text: toArrayString lists a slice as a bracketed, comma-separated
 * list in decimal or hex, and toHexString joins all bytes into one hex string. Both use Java's
 * formatter, which prints a byte's hex as its unsigned value, so -1 shows as ff.
 */
package com.melvivan.base.utils;

import java.util.Locale;

public class BytesFormatter {
    public static String toArrayString(byte[] a, boolean hex) {
        if (a == null) {
            return "null";
        } else {
            return toArrayString(a, 0, a.length, hex);
        }
    }

    public static String toArrayString(byte[] a, int offset, int length, boolean hex) {
        if (a == null) {
            return "null";
        }
        int maxParts = offset + length;
        int ending = maxParts - 1;

        // Out-of-range or empty slices give "[]" rather than throwing; for a 4-byte array, offset
        // 2 with length 3 gives maxParts 5 > 4 and so "[]".
        if (offset < 0 || length < 1 || maxParts > a.length ) {
            return "[]";
        }

        StringBuilder reval = new StringBuilder();
        reval.append('[');
        if (hex) {
            for (int i=offset; i <= ending; i++) {
                // Hex is unpadded, so bytes {5, -1} give "[5, ff]", while the decimal branch gives
                // "[5, -1]".
                reval.append(String.format(Locale.getDefault(), "%x", a[i]));
                if (i == ending)
                    return reval.append(']').toString();
                reval.append(", ");
            }
        } else {
            for (int i = offset; i <= ending; i++) {
                reval.append(a[i]);
                if (i == ending)
                    return reval.append(']').toString();
                reval.append(", ");
            }
        }

        // Reached only if the loop ends without hitting ending, which the range check above rules
        // out.
        return String.format(Locale.getDefault(), "Absolutely impossible result(%d,%d),a.length=%d.", offset, length, a.length);
    }


    public static String toHexString(byte[] bytes, boolean prefixEnabled) {
        if (null == bytes) return null;
        StringBuilder ret = new StringBuilder();
        // The flag controls zero padding: 0x05 becomes "05" with it and "5" without, so only the
        // padded form has two characters per byte.
        String fmt = prefixEnabled ? "%02x" : "%x";
        for (byte b : bytes) {
            ret.append(String.format(Locale.getDefault(), fmt, b));
        }
        return ret.toString();
    }
}
