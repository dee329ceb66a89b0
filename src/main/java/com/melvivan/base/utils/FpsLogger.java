/*
 * Keeps one process-wide instance that holds a log directory under the app's external files folder
 * "logs" and a current log file path. Choosing a file through selectLogFile or resetLogFile points
 * the path at that file and deletes any existing file of that name, so each selection starts from
 * no file.
 */
package com.melvivan.base.utils;

import android.content.Context;

import java.io.File;

public class FpsLogger {
    private static final String TAG = "h";

    private static FpsLogger instance = null;
    private Context context = null;
    private volatile String logDir;
    private String logFilePath;
    // 开关
    private volatile boolean fileLogEnabled;

    public static synchronized FpsLogger getInstance(Context context) {
        return getInstance(context, false);
    }

    private FpsLogger(Context context, boolean enableLog) {
        this.context = context;
        this.fileLogEnabled = enableLog;
        logDir = this.context.getExternalFilesDir("logs").getAbsolutePath();

        if (fileLogEnabled) {
            resetLogFile("fps.log");
        }
    }

    /**
     * Only the first call's context and enableLog take effect; later calls return the same
     * instance and ignore both arguments, including the flag that deletes fps.log.
     */
    public static synchronized FpsLogger getInstance(Context context, boolean enableLog) {
        if (instance == null) {
            instance = new FpsLogger(context, enableLog);
        }

        return instance;
    }

    public FpsLogger selectLogFile(boolean withOpenCV) {
        resetLogFile(withOpenCV ? "fps-opencv.log" : "fps.log");
        return this;
    }

    public FpsLogger resetLogFile(String filename) {
        logFilePath = logDir + "/" + filename;
        File logFile = new File(logFilePath);
        if (logFile.exists()) {
            logFile.delete();
        }
        return this;
    }
}
