package com.melvivan.utman.hjdevice.oad;

/**
 * Signals that an OAD step failed with a GATT status. The error number keeps the flag bits
 * (0x8000 connection, 0x4000 GATT) that OadBaseService reads.
 */
public class OADException extends Exception {
	private static final long serialVersionUID = 7395285213640811376L;

	private final int errorNumber;

	public OADException(final String message, final int errorNumber) {
		super(message);
		this.errorNumber = errorNumber;
	}

	public int getErrorNumber() {
		return errorNumber;
	}
}
