package com.melvivan.utman.hjdevice.oad;

/**
 * Empty oad heal log listener.
 */
public class NoOpLogListener implements OadLogListener {
    /**
     * Drops every message, for callers that must pass a log listener but want no output.
     */
    @Override
    public void onLog(String deviceAddress, int level, String message) {
        // Ignore logs
    }
}
