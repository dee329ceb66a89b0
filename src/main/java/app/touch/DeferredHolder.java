/*
 * Holds one process-wide AndroidDeferredManager, created when the class loads, and a Handler bound
 * to the main thread's Looper.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.android.AndroidDeferredManager;

public class DeferredHolder {
    private static final AndroidDeferredManager promises = new AndroidDeferredManager();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AndroidDeferredManager getPromises() {
        return promises;
    }
}
