package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGattCallback;

/**
 * OAD bluetooth gatt callback, to handle device
 */
interface OadProcess extends OadStateListener {

    /**
     * Method invoked to get current oad progress.
     */
    void onProgress(int percent);

    /**
     * Adds an onReady hook with a no-op default, so subclasses override only the callbacks they
     * need.
     */
    static class OadCallbackAdapter extends BluetoothGattCallback {
        /**
         * Invoked when the link to the device is lost.
         */
        public void onReady() {
            // empty default implementation
        }
    }

    /**
     * Method invoked to get gatt callback adapter.
     */
    OadCallbackAdapter getGattCallback();

    /**
     * Method invoked when the bond state of the device changes.
     */
    void onBondStateChanged(int bondState);

}
