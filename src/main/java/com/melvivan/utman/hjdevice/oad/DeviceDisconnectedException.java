/*
 * Checked exception the upload steps throw when the BLE link is lost mid-operation, with a message
 * naming the step.
 */
package com.melvivan.utman.hjdevice.oad;

public class DeviceDisconnectedException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;

	public DeviceDisconnectedException(final String message) {
		super(message);
	}
}
