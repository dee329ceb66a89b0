package com.melvivan.utman.exception;

/**
 * Writing the parameters into the device's RAM failed.
 */
public class UnableWriteRAM extends UnableWriteParamsException {

    public UnableWriteRAM(String message) {
        super(message);
    }
}
