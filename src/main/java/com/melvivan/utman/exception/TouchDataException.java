package com.melvivan.utman.exception;

import java.util.Locale;

/**
 * A key-map (touch data) file that could not be read or converted; the message is a format with
 * its arguments.
 */
public class TouchDataException extends Exception {

    public TouchDataException(Throwable cause, String format, Object... args) {
        super(String.format(Locale.getDefault(), format, args), cause);
    }
}
