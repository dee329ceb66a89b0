package com.melvivan.base.utils;

/**
 * The MelvivanLog facade under the name part of the code uses, with its short i/w/e forms.
 */
public class LogUtil extends MelvivanLog {

    public static void i(String tag, String message, Object... args) {
        LOGGER.info(tag, null, message, args);
    }

    public static void w(String tag, String message, Object... args) {
        LOGGER.warn(tag, null, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        LOGGER.error(tag, null, message, args);
    }
}
