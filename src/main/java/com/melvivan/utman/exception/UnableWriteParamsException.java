package com.melvivan.utman.exception;

/**
 * The device did not accept a key-map parameter packet.
 */
public class UnableWriteParamsException extends Exception {

    public UnableWriteParamsException(String message) {
        super(message);
    }
}
