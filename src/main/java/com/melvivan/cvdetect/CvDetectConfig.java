/*
 * Holds a volatile enabled flag that threads can read without locking, and setAllEnabled, which
 * passes one on/off value to the toggle and to the battery, CPU, memory and FPS loggers in a
 * single call.
 */
package com.melvivan.cvdetect;

import android.content.Context;

import com.melvivan.base.utils.BatteryLogger;
import com.melvivan.base.utils.CpuLogger;
import com.melvivan.base.utils.FpsLogger;
import com.melvivan.base.utils.LogToggle;
import com.melvivan.base.utils.MemoryLogger;

public class CvDetectConfig {
    public static volatile boolean enabled = true;

    public static void setAllEnabled(Context context, boolean open) {
        LogToggle.getInstance(context).setEnabled(open);
        BatteryLogger.getInstance(context).selectLogFile(open);
        CpuLogger.getInstance(context).selectLogFile(open);
        MemoryLogger.getInstance(context).setOpenCvLog(open);
        FpsLogger.getInstance(context).selectLogFile(open);
    }
}
