/*
 * Mutable record of one scanned peripheral, built from a ScanResult and later updated in place by
 * DeviceListAdapter. Its identity is the Bluetooth address, which both matchesDevice and equals
 * compare.
 */
package com.melvivan.utman.common;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class ScannedDevice {
    public BluetoothDevice device;
    public String name;
    public int rssi;

    public ScannedDevice(final ScanResult result) {
        device = result.getDevice();
        // Null when the result has no scan record; the adapter then falls back to the cached
        // device name.
        name = (result.getScanRecord() != null) ? result.getScanRecord().getDeviceName() : null;
        rssi = result.getRssi();
    }

    public boolean matchesDevice(final ScanResult newResult) {
        return device.getAddress().equals(newResult.getDevice().getAddress());
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof ScannedDevice) {
            final ScannedDevice that = (ScannedDevice) o;
            return device.getAddress().equals(that.device.getAddress());
        } else
            return super.equals(o);
    }
}
