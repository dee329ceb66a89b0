/*
 * Message-less checked exception that AbstractOad's blocking operations throw once the upload has
 * been flagged aborted.
 */
package com.melvivan.utman.hjdevice.oad;

public class UploadAbortedException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;
}
