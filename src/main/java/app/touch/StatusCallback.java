package app.touch;

/**
 * Receives integer status codes from the device side, optionally with a text message.
 */
public interface StatusCallback {

    /** Notify status change */
    void notifyStatus(int code);

    /**
     * Notify status change with a message
     */
    void notifyStatusText(int code, String msg);

}
