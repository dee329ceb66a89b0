package com.melvivan.utman.hjdevice.oad;

/**
 * Listener interface to receive log message from android oad heal.
 */
public interface OadLogListener {

    /**
     * Invoked by android oad library.
     *
     * @param deviceAddress device address in selected heal.
     * @param level         log level value.
     * @param message       log message.
     */
    void onLog(String deviceAddress, int level, String message);

}
