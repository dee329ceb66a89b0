/*
 * Points at build.prop under the system root directory and holds a lock object, while
 * isDeviceSupported returns false on every call.
 */
package com.melvivan.base.utils;

import android.os.Environment;

import java.io.File;

public class BuildPropChecker {

    private static final File buildPropFile = new File(Environment.getRootDirectory(), "build.prop");

    private static final Object lock = new Object();

    public static boolean isDeviceSupported() {
        return false;
    }
}
