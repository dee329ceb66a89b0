/*
 * Keeps the InternalRequestOperation passed to the constructor, next to a static fixed pool of
 * five threads that every instance shares. The pool is built when the class loads, and each of its
 * threads gets the same name.
 */
package app.touch;

import com.alibaba.sdk.android.oss.internal.InternalRequestOperation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExtensionApiClient {
    private static ExecutorService threadPool = Executors.newFixedThreadPool(5, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "oss-android-extensionapi-thread");
        }
    });

    private InternalRequestOperation config;

    public ExtensionApiClient(InternalRequestOperation config) {
        this.config = config;
    }
}
