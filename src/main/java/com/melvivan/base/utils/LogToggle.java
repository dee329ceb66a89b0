package com.melvivan.base.utils;

import android.content.Context;

/**
 * Switches the app's Logger2 output on or off, keeping its level.
 */
public class LogToggle {
    private static LogToggle instance;

    public static synchronized LogToggle getInstance(Context context) {
        if (instance == null) {
            instance = new LogToggle();
        }
        return instance;
    }

    public LogToggle setEnabled(boolean enabled) {
        Logger2.setConfig(Logger2.getInstance().getLevel(), enabled);
        return this;
    }
}
