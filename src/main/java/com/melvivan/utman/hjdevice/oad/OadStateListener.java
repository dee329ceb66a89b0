package com.melvivan.utman.hjdevice.oad;

/**
 * Interface for {@link AbstractOad} state.
 */
interface OadStateListener {

    /**
     * Start OAD update.
     */
    void onIapStarted();

    /**
     * OAD complete.
     */
    void onIapFinished();

    /**
     * OAD error.
     */
    void onIapFailed();


}
