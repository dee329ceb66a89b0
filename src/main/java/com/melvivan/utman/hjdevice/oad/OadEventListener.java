package com.melvivan.utman.hjdevice.oad;

/**
 * Listener interface to receive callbacks when state of OAD Heal has changed.
 */
public interface OadEventListener {

    /**
     * Invoked by service when OAD upgrade is idle.
     *
     * @param deviceAddress device address in selected heal.
     */
    void onIdle(String deviceAddress);

    /**
     * Invoked on update upload progress.
     *
     * @param deviceAddress device address.
     * @param percent       percent of successful transmission (0 to 100).
     * @param speedBpms     speed of upload in bytes/millisecond.
     * @param avgSpeedBpms  average speed of upload in bytes/millisecond.
     * @param currentPart   the current part number.
     * @param totalParts    the total parts count.
     */
    void onProgress(final String deviceAddress, final int percent, final float speedBpms, final float avgSpeedBpms, final int currentPart, final int totalParts);

    /**
     * Invoked by service on secondary progress update.
     *
     * @param deviceAddress device address.
     * @param percent       secondary percent of successful transmission (0 to 100).
     * @param sentBytes     sent bytes.
     */
    void onSecondaryProgress(final String deviceAddress, final int percent, final int sentBytes);

    /**
     * Invoked when health service changes state to error.
     *
     * @param deviceAddress device address.
     * @param error         error code.
     * @param type          type of error (1 selects the detailed error text).
     * @param message       error message.
     */
    void onError(final String deviceAddress, final int error, final int type, final String message);


    /**
     * Invoked when the IAP bootloader has been entered.
     *
     * @param deviceAddress device address.
     */
    void onIapEntered(final String deviceAddress);

    /**
     * Invoked when the device has been identified.
     *
     * @param deviceAddress device address.
     */
    void onIdentified(final String deviceAddress);

    /**
     * IAP Integration preparation starts ..
     *
     * @param deviceAddress device address.
     */
    void onPreparing(final String deviceAddress);

    /**
     * Invoked when service connection disconnected.
     *
     * @param deviceAddress device address.
     */
    void onDisconnected(final String deviceAddress);

    /**
     * Invoked when service connected to devices.
     *
     * @param deviceAddress device address.
     */
    void onConnected(final String deviceAddress);

    /**
     * Invoked when heal is connecting.
     *
     * @param deviceAddress device address.
     */
    void onConnecting(final String deviceAddress);

    /**
     * Invoked when service finished file upgrade procedure.
     *
     * @param deviceAddress device address.
     */
    void onFinish(final String deviceAddress);

    /**
     * Invoked when service finished file upgrade procedure & success.
     *
     * @param deviceAddress device address
     */
    void onDone(final String deviceAddress);

    /**
     * Invoked when service stopped with a failure.
     *
     * @param deviceAddress device address
     */
    void onFailed(final String deviceAddress);
}
