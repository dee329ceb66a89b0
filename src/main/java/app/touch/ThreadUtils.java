/*
 * Static helpers: posting to the main thread through a lazily built Handler, a shared cached pool
 * for background work, and a sleep that swallows interrupts.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static volatile Handler mainHandler;

    public static void runOnMain(Runnable action) {
        runOnMainDelayed(action, 0);
    }

    public static void runOnMainDelayed(Runnable action, long delay) {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null)
                    mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // A zero delay still posts, so even when called on the main thread the action runs later,
        // not inline.
        mainHandler.postDelayed(action, delay);
    }

    public static void runInBackground(Runnable action) {
        executor.execute(action);
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is printed and not restored, so callers see only an early return.
            e.printStackTrace();
        }
    }

}
