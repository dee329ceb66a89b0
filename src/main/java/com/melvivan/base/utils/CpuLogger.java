/*
 * Keeps one process-wide CPU logger, loads the native library nativeModule when the class is first
 * initialised, and tracks which file under the app's external "logs" folder is current.
 * getInstance builds the single object on its first call and deletes cpu.log when logging is
 * enabled. selectLogFile and resetLogFile later repoint the path, delete any existing file so
 * logging starts empty, and return the object for chaining.
 */
package com.melvivan.base.utils;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.List;

public class CpuLogger {
	private static final String TAG = "e";
	private static CpuLogger INSTANCE = null;

    static {
  	  // Runs once at class initialisation, before any instance exists; if the library cannot be
  	  // loaded, the class fails to initialise.
  	  System.loadLibrary("nativeModule");
    }

	private static long prevUserTime = 0, prevSystemTime = 0, prevIoTime = 0, prevIdleTime = 0;

	private static SparseArray<Long> lastPidTimes = new SparseArray<>();
	private static long lastTotalTime = 0;
	private static Long lastPid = -1L;
	private static int sampleCount = 0;

	private Integer cpuUsage = 0;
	private String processName = null;
	private int pid = 0;
    private List<ProcessInfo> cpuCores = null;

    private Context context;

    private volatile String logDirectory;
	private volatile boolean logEnabled;
    private String logFilePath;

  public static synchronized CpuLogger getInstance(Context context) {
    return CpuLogger.getInstance(context, false);
  }

	public static synchronized CpuLogger getInstance(Context context, boolean logEnabled) {
		if(null == INSTANCE) {
			INSTANCE = new CpuLogger(context, logEnabled);
		}
		return INSTANCE;
	}

	private CpuLogger(Context context, boolean logEnabled) {
	    this.context = context;
		this.logEnabled = logEnabled;
		this.logDirectory = this.context.getExternalFilesDir("logs").getAbsolutePath();
		if (this.logEnabled) resetLogFile("cpu.log");
	}

	public CpuLogger selectLogFile(boolean opencvLog) {
		this.resetLogFile(opencvLog ? "cpu-opencv.log" : "cpu.log");
		return this;
	}

	public CpuLogger resetLogFile(String logFile) {
		this.logFilePath = this.logDirectory + "/" + logFile;
		File f = new File(this.logFilePath);
		if (f.exists()) f.delete();
		return this;
	}
}
