/*
 * An IOException subtype that only carries a detail message, so existing I/O error handlers also
 * catch it.
 */
package com.melvivan.utman.hjdevice.oad;

import java.io.IOException;

public class SizeValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;

	public SizeValidationException(final String detailMessage) {
		super(detailMessage);
	}
}
