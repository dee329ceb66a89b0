/*
 * Sends messages to android.util.Log at five numbered levels, from 1 (verbose) to 5 (error), and
 * drops any message below the configured minimum level. It also appends lines to a file on
 * external storage through a background handler thread. One eagerly created instance holds the
 * level and the enabled flag, both set through setConfig. The varargs overloads check the level
 * before formatting, so String.format is skipped for suppressed messages, while the plain
 * overloads rely on print's check. The enabled flag gates only writeToFile, not logcat output.
 */
package com.melvivan.base.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger2 {
	private static final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/utman/log.txt";

	/**
	 * Minimum level printed; the default 2 drops verbose (1) and passes debug through error.
	 */
	private int level = 2;
	private boolean enabled = true;
	private static Logger2 INSTANCE = new Logger2();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
	private File logFile;

	private Logger2() {
	}

	public static Logger2 getInstance() {
		return INSTANCE;
	}

	/**
	 * Changes the one shared instance for every caller; a level of 6 makes print return 0 for all
	 * five levels, which silences logcat.
	 */
	public static void setConfig(int level, boolean enabled) {
		INSTANCE.level = level;
		INSTANCE.enabled = enabled;
	}
	
	public int getLevel(){
		return level;
	}

	public void verbose(String tag, String message) {
		print(1, tag, message, null);
	}

	public void verbose(String tag, Throwable t, String message, Object... args) {
		if (1 >= level) {
			print(1, tag, format(message, args), t);
		}
	}

	public void debug(String tag, String message) {
		print(2, tag, message, null);
	}

	public void debug(String tag, Throwable t, String message, Object... args) {
		if (2 >= level) {
			print(2, tag, format(message, args), t);
		}
	}

	public void info(String tag, String msg){
		print(3, tag, msg, null);
	}

	public void info(String tag, Throwable t, String message, Object... args) {
		if (3 >= level) {
			print(3, tag, format(message, args), t);
		}
	}

	public void warn(String tag, String msg){
		print(4, tag, msg, null);
	}

	public void verbose(String tag, Throwable t, String message) {
		print(1, tag, message, t);
	}

	public void warn(String tag, Throwable t, String message, Object... args) {
		if (4 >= level) {
			print(4, tag, format(message, args), t);
		}
	}

	public void error(String tag, String message) {
		print(5, tag, message, null);
	}

	public void debug(String tag, Throwable t, String message) {
		print(2, tag, message, t);
	}

	public void error(String tag, Throwable t, String message, Object... args) {
		if (5 >= level) {
			print(5, tag, format(message, args), t);
		}
	}

	/**
	 * Formats only when args are given, so a message with no args, including one with a literal
	 * '%', is returned unchanged.
	 */
	private static String format(String msg, Object... args) {
		if (args != null && args.length > 0) {
			return String.format(msg, args);
		} else {
			return msg;
		}
	}

	/**
	 * Returns android.util.Log's result, or 0 when the message is below the minimum. A level
	 * outside 1..5 that passes the check throws IllegalArgumentException, and the parameter
	 * shadows the field.
	 */
	private int print(int level, String tag, String message, Throwable t) {
		if (level < this.level) {
			return 0;
		}
		int n = 0;
		if (t == null) {
			switch (level) {
			case 1:
				n = android.util.Log.v(tag, message);
				break;
			case 2:
				n = android.util.Log.d(tag, message);
				break;
			case 3:
				n = android.util.Log.i(tag, message);
				break;
			case 4:
				n = android.util.Log.w(tag, message);
				break;
			case 5:
				n = android.util.Log.e(tag, message);
				break;
			default:
				throw new IllegalArgumentException("no such level:" + level);
			}
		} else {
			switch (level) {
			case 1:
				n = android.util.Log.v(tag, message, t);
				break;
			case 2:
				n = android.util.Log.d(tag, message, t);
				break;
			case 3:
				n = android.util.Log.i(tag, message, t);
				break;
			case 4:
				n = android.util.Log.w(tag, message, t);
				break;
			case 5:
				n = android.util.Log.e(tag, message, t);
				break;
			default:
				throw new IllegalArgumentException("no such level:" + level);
			}
		}
		return n;
	}

	/** 写log到文件里 */
	HandlerThread writeThread;
	Handler writeHandler;

	/**
	 * Synchronized so the handler thread is created once, on the first enabled call. Each call
	 * posts one task, and the tasks run in posting order; the timestamp is taken when the task
	 * runs.
	 */
	public synchronized void writeToFile(final char levelChar, final String tag, final String message) {
		if (!enabled) {
			return;
		}

		if (writeHandler == null) {
			writeThread = new HandlerThread("writelog");
			writeThread.start();
			writeHandler = new Handler(writeThread.getLooper());
		}
		writeHandler.post(new Runnable() {

			@Override
			public void run() {

				/** 格式定义 */
				String formatter = "%s %s/%s:%s\n";
				/** 当前要写入的内容 */
				String log = String.format(formatter, dateFormat.format(new Date()), levelChar, tag, message);
				// logFile is read and set only inside tasks on the writer thread.
				if (logFile == null) {
					logFile = new File(LOG_PATH);
				}
				BufferedWriter writer = null;
				try {
					// Creates missing parent directories first; the stream then opens in append
					// mode, adding one line of the form time level/tag:message.
					if (!logFile.exists()) {
						logFile.getParentFile().mkdirs();
						logFile.createNewFile();
					}
					FileOutputStream outputStream = new FileOutputStream(LOG_PATH, true);
					writer = new BufferedWriter(new OutputStreamWriter(outputStream));
					writer.write(log);
					writer.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Errors are only printed, so a failed write loses that line without telling
					// the caller.
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
}
