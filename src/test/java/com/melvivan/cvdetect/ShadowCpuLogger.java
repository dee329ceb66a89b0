package com.melvivan.cvdetect;

import com.melvivan.base.utils.CpuLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * CpuLogger loads the app's native module when its class starts; that library is Android-only,
 * so its loading is skipped here. CpuLogger calls nothing in it.
 */
@Implements(CpuLogger.class)
public class ShadowCpuLogger {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
