/*
 * Small static helpers: a hex dump of a byte array, little-endian reads of 16- and 32-bit values
 * from a byte array, and a check whether a package is installed.
 */
package app.touch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ByteUtils3 {
    /**
     * Returns null for a null or empty array; otherwise each byte becomes two lowercase hex digits
     * plus a space, e.g. {0x0A, (byte) 0xFF} gives "0a ff ".
     */
    public static String toHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder("");
        if(bytes == null || bytes.length <= 0){
            return null;
        }

        for (int  i = 0; i < bytes.length; i++) {
            int v = bytes[i] &0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2){
                sb.append(0);
            }
            sb.append(hv);
            sb.append(" ");
        }
        return  sb.toString();
    }

    public static int readShort(byte[] bytes, int pos) {
        // Little-endian: bytes[pos] = 0x34 and bytes[pos+1] = 0x12 give 0x1234; pos+1 must be in
        // range.
        return ((bytes [pos+1]  << 8) & 0xFF00) | (bytes [pos]&0xFF);
    }

    public static int readInt(byte[] bytes, int pos){
        // Little-endian. The result is negative when bytes[pos+3] is 0x80 or higher.
        return (bytes[pos+0]&0xFF) | ((bytes[pos+1]&0xFF) << 8) | ((bytes[pos+2]&0xFF) << 16) |((bytes[pos+3]&0xFF) << 24);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Returns false for a null context, and also when the package manager reports the name as
        // not found.
        if (context == null){
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }
}
