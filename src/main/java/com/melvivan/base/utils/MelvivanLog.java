/*
 * Static facade over the single Logger2 instance, mapping tag, message and args overloads onto
 * Logger2's level methods. Overloads without a tag log under "Melvivan" and prefix the message
 * with the caller's class.method:line, read from the current thread's stack. Varargs overloads
 * pass a null throwable into Logger2's formatting path.
 */
package com.melvivan.base.utils;

import java.util.Locale;

public class MelvivanLog {
	public static Logger2 LOGGER = Logger2.getInstance();

	public static void verbose(String tag, String message) {
		LOGGER.verbose(tag, message);
	}
	public static void verbose(String tag, String message, Object... args) {
		LOGGER.verbose(tag, null, message, args);
	}

	public static void debug(String tag, String message) {
		LOGGER.debug(tag, message);
	}
	public static void debug(String tag, String message, Object... args) {
		LOGGER.debug(tag, null, message, args);
	}
	public static void debug(String message) {
		LOGGER.debug("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}

	public static void info(String tag, String msg){
		LOGGER.info(tag, msg);
	}
	public static void info(String tag, String message, Object... args) {
		LOGGER.info(tag, null, message, args);
	}
	public static void info(String message) {
		LOGGER.info("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}

	public static void warn(String msg){
		LOGGER.warn("Melvivan", formatElement(getCallerElement()) + "--->" + msg);
	}
	public static void warn(String tag, String msg){
		LOGGER.warn(tag, msg);
	}

	/**
	 * Java tries fixed-arity methods before varargs, so a Throwable passed third lands here and is
	 * logged as an exception, not used as a format argument.
	 */
	public static void verbose(String tag, String message, Throwable throwable) {
		LOGGER.verbose(tag, throwable, message);
	}
	public static void debug(String tag, String message, Throwable throwable) {
		LOGGER.debug(tag, throwable, message);
	}
	public static void error(String tag, Throwable throwable, String message, Object... args) {
		LOGGER.error(tag, throwable, message, args);
	}

	/**
	 * Each file line carries 'a' as its level character, and nothing is written unless Logger2 is
	 * enabled.
	 */
	public static void writeToFile(String tag, String message) {
		LOGGER.writeToFile('a', tag, message);
	}

	public static void logStackTrace(String tag, String flag) {
		// Each frame becomes its own info line under the tag tag/flag, so the dump is filtered by
		// Logger2's level like any info message.
		StackTraceElement[] stackTraceElements = Thread.getAllStackTraces().get(Thread.currentThread());
		if(stackTraceElements != null && stackTraceElements.length > 0){
			for (StackTraceElement ste: stackTraceElements) {
				LOGGER.info(tag + "/" + flag, ste.toString());
			}
		} else {
			LOGGER.info(tag + "/" + flag, "EMPTY Stack array!");
		}
	}

	public static void warn(String tag, String message, Object... args) {
		LOGGER.warn(tag, null, message, args);
	}
	public static void error(String tag, String message) {
		LOGGER.error(tag, message);
	}

	public static void error(String tag, String message, Object... args) {
		LOGGER.error(tag, null, message, args);
	}
	public static void error(String message) {
		LOGGER.error("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}

	public static void verbose(String message) {
		LOGGER.verbose("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}

	/** log, print, logFormat, infoWithTag, infoFormat: the info level under the names callers use. */
	public static void log(String message) {
		LOGGER.info("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}
	public static void print(String message) {
		LOGGER.info("Melvivan", formatElement(getCallerElement()) + "--->" + message);
	}
	public static void log(String tag, String message) {
		LOGGER.info(tag, message);
	}
	public static void infoWithTag(String tag, String message) {
		LOGGER.info(tag, message);
	}
	public static void logFormat(String tag, String message, Object... args) {
		LOGGER.info(tag, null, message, args);
	}
	public static void infoFormat(String tag, String message, Object... args) {
		LOGGER.info(tag, null, message, args);
	}

	/** Fine-grained tracing, at the verbose level. */
	public static void trace(String tag, String message, Object... args) {
		LOGGER.verbose(tag, null, message, args);
	}

	private static String formatElement(StackTraceElement el) {
		// Produces text such as Foo.bar:42 with the full class name; Locale.CHINA fixes how %d is
		// rendered.
		return String.format(Locale.CHINA, "%s.%s:%d", el.getClassName(), el.getMethodName(), el.getLineNumber());
	}

	/**
	 * 跳过 getStackTrace、本方法和日志方法的栈帧，取调用者
	 */
	private static StackTraceElement getCallerElement() {
		// The fixed index fits only when this is called directly from a facade method that user
		// code called. Calling it from one level deeper, or through a helper, reports the wrong
		// frame, and a shorter stack throws ArrayIndexOutOfBoundsException.
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		StackTraceElement caller = stackTraceElements[4];
		return caller;
	}



}
