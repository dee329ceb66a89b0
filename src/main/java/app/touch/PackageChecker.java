/*
 * Tests whether a package name starts with one fixed prefix; null gives false.
 */
package app.touch;

public class PackageChecker {
    private static final String TAG = "aix";

    public static boolean isHyxdPackage(String str) {
        return str != null && str.startsWith("com.netease.hyxd");
    }
}
