package com.melvivan.utman.exception;

/**
 * Writing the parameters into the device's ROM failed.
 */
public class UnableWriteROM extends UnableWriteParamsException {

    public UnableWriteROM(String message) {
        super(message);
    }
}
