/*
 * Lazily builds one process-wide instance with double-checked locking on a volatile field; its
 * constructor runs Bootstrapper.initialize once, with the Context from the first getInstance call,
 * and later contexts are ignored.
 */
package app.touch;

import android.content.Context;

public class AppUsbInitializer {
    private Bootstrapper initializer;

    private static volatile AppUsbInitializer instance;

    public static AppUsbInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUsbInitializer.class) {
                if (instance == null) {
                    instance = new AppUsbInitializer(context);
                }
            }
        }
        return instance;
    }

    private AppUsbInitializer(Context context) {
        initializer = new Bootstrapper();
        initializer.initialize(context);
    }
}
