/*
 * Subclass of BaseHJDeviceService that adds only a log tag and a started flag.
 */
package com.melvivan.utman.hjdevice;

public class HJDeviceService extends BaseHJDeviceService {
	private static String TAG = "HJDeviceService";
	private boolean started = false;

}
