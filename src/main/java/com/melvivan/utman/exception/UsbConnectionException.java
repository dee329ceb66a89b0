package com.melvivan.utman.exception;

/**
 * The USB accessory link failed to open or to receive.
 */
public class UsbConnectionException extends Exception {

    public UsbConnectionException(String message) {
        super(message);
    }

    public UsbConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
