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
         * Invoked when ready to receive requests.
         */
        public void onReady() {
            // empty default implementation
        }
    }

    /**
     * Method invoked to get gatt callback adapter.
     */
    OadCallbackAdapter getCallback();

}
