/*
 * Static helpers that split an int into bytes, join bytes into a short or int, and format byte
 * ranges as colon-separated hex.
 */
package app.touch;

public class ByteUtils2 {
    /**
     * Big-endian: the first byte is the high one, so {0x12, 0x34} gives 0x1234 and {0xFF, 0xFF}
     * gives -1. Fewer than two bytes throws.
     */
    public static short toShort(byte... bArr) {
        return (short) (((bArr[0] & 255) << 8) | (bArr[1] & 255));
    }

    public static String toHexString(byte[] bArr, int offset, int end) {
        StringBuilder sb = new StringBuilder();
        while (offset < end) {
            // Pads single-digit values so each byte prints as two lowercase digits. Every byte,
            // the last included, is followed by a colon, so {0x0A, 0xFF} gives "0a:ff:".
            if ((bArr[offset] & 255) < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bArr[offset] & 255));
            sb.append(":");
            offset++;
        }
        return sb.toString();
    }

    public static String toHexString(byte... bArr) {
        return toHexString(bArr, 0, bArr.length);
    }

    public static byte highByte(int i) {
        return (byte) ((i & 65280) >> 8);
    }

    public static byte byteAt(int i, int index) {
        int i2 = index * 8;
        return (byte) ((i & (255 << i2)) >> i2);
    }

    /**
     * Little-endian, the reverse of toShort: toInt(0x34, 0x12) returns 0x1234.
     */
    public static int toInt(byte b, byte b2) {
        return (b & 255) | ((b2 << 8) & 65280);
    }

    public static byte lowByte(int i) {
        return (byte) (i & 255);
    }

}
