/*
 * Keeps one process-wide battery logger whose log directory is fixed to the app's external "logs"
 * folder. getInstance creates the object on its first call. selectLogFile and resetLogFile then
 * repoint the target file, delete any old copy, and return the same object so calls can be
 * chained.
 */
package com.melvivan.base.utils;

import android.content.Context;

import java.io.File;

public class BatteryLogger {
	private static final String TAG = "b";
	private static String currentNode;
	/**
	 * Created once by getInstance; later calls return it unchanged, so the context and flag from
	 * the first call are the ones kept.
	 */
	private static BatteryLogger INSTANCE = null;

	private static Long lastLogTime = 0L;

    private static final String[] batteryCurrentNodes = new String[] {
        "batt_current", "current_now", "batt_current_adc", "current_avg", "BatteryAverageCurrent"
    };

    private static boolean enabled = true;
    public static boolean debugEnabled = false;

    private Context context;

    private static float currentSum = 0;
    private static float currentMax = 0;
    private static long lastSampleTime = 0;

    private volatile String logDirectory;
	private volatile boolean opencvLog;
    private String logFilePath;

  public static synchronized BatteryLogger getInstance(Context context) {
    return BatteryLogger.getInstance(context, false);
  }

	public static synchronized BatteryLogger getInstance(Context context, boolean opencvLog) {
		if(null == INSTANCE) {
			INSTANCE = new BatteryLogger(context, opencvLog);
		}
		return INSTANCE;
	}

	private BatteryLogger(Context context, boolean opencvLog) {
	    this.context = context;
		this.opencvLog = opencvLog;
		this.logDirectory = this.context.getExternalFilesDir("logs").getAbsolutePath();
		if (this.opencvLog) resetLogFile("battery-opencv.log");
	}

	public BatteryLogger selectLogFile(boolean opencvLog) {
		this.resetLogFile(opencvLog ? "battery-opencv.log" : "battery.log");
		return this;
	}

	public BatteryLogger resetLogFile(String logFile) {
		// For example, selectLogFile(true) sets the path to logDirectory + "/battery-opencv.log"
		// and deletes any file already there.
		this.logFilePath = this.logDirectory + "/" + logFile;
		File f = new File(this.logFilePath);
		if (f.exists()) f.delete();
		return this;
	}
}
