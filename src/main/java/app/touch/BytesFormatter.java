/*
 * Formats byte arrays for logs, either as a bracketed comma-separated list in hex or decimal, or
 * as one packed lowercase hex string.
 */
package app.touch;

import java.util.Locale;

/**
 *
 * pint的byte输出
 */
public class BytesFormatter {

    public static String format(byte[] ary, boolean useHexf) {
        if (ary == null) return "null";
        return format(ary, 0, ary.length, useHexf);
    }

    /**
     * Returns "[]" when start is negative, len is below 1 or the slice runs past the array. With
     * useHex each byte is unpadded, so {5, -1} prints as "[5, ff]".
     */
    public static String format(byte[] a, int start, int len, boolean useHex) {
        if (a == null) return "null";

        int iMax = start + len - 1;
        if (start < 0 || len < 1 || iMax + 1 > a.length) return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        if (useHex) {
            for (int i = start; i <= iMax; i++) {
                b.append(String.format(Locale.getDefault(),"%x", a[i]));
                if (i == iMax) return b.append(']').toString();
                b.append(", ");
            }
        } else {//打印为10进制
            for (int i = start; i <= iMax; i++) {
                b.append(a[i]);
                if (i == iMax) return b.append(']').toString();
                b.append(", ");
            }
        }
        return String.format(Locale.getDefault(), "Absolutely impossible result(%d,%d),a.length=%d.", start, len, a.length);
    }

    //hex输出
    public static String toHexString(byte[] bytes) {
        // Each byte becomes exactly two hex digits with no separator, so {5, -1} becomes "05ff". A
        // null input returns null rather than a string.
        if (bytes == null) return null;
        StringBuilder b = new StringBuilder();
        for (byte byt :
                bytes) {
            b.append(String.format(Locale.getDefault(), "%02x", byt));
        }
        return b.toString();
    }
}
