package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

/**
 * All OAD procedures relative background methods
 */
interface OadProcedure extends OadProcess {

    /**
     * Helper method to setup update process by file type.
     */
    boolean prepareWithImage(Intent intent, BluetoothGatt gatt, OadImage image);

    /**
     * Helper method to setup update process by device connection type.
     */
    boolean prepareDevice(Intent intent, BluetoothGatt gatt);

    /**
     * Main upgrade procedures.
     */
    void performDfu(final Intent intent) throws DeviceDisconnectedException, OADException, UploadAbortedException;

    /**
     * Method to clear out object memories.
     */
    void finish();
}
