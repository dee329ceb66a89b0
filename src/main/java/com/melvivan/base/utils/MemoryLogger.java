package com.melvivan.base.utils;

import android.content.Context;

import java.io.File;

/**
 * Process-wide singleton beside BatteryLogger, CpuLogger and FpsLogger for the memory log file;
 * setOpenCvLog picks the file for runs with or without OpenCV detection.
 */
public class MemoryLogger {
    private static MemoryLogger instance = null;
    private final String logDir;
    private String logFilePath;

    public static synchronized MemoryLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryLogger(context);
        }
        return instance;
    }

    private MemoryLogger(Context context) {
        logDir = context.getExternalFilesDir("logs").getAbsolutePath();
    }

    /**
     * Points at memory-opencv.log or memory.log and deletes any existing file there.
     */
    public MemoryLogger setOpenCvLog(boolean openCv) {
        logFilePath = logDir + "/" + (openCv ? "memory-opencv.log" : "memory.log");
        File logFile = new File(logFilePath);
        if (logFile.exists()) {
            logFile.delete();
        }
        return this;
    }
}
