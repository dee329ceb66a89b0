/*
 * Logs every error it receives at debug level, then posts it to Bugly's CrashReport unless its
 * exact class is in the ignored list. Errors arrive through RxJava's Consumer, the ErrorConsumer
 * callback or the static report method. All three entry points end in handleThrowable on one
 * lazily created singleton.
 */
package com.melvivan.utman.helper;

import android.support.annotation.NonNull;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.exception.KeyMigrationException;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import app.touch.ErrorConsumer;

public class GlobalExceptionHelper implements Consumer, ErrorConsumer {
    private static GlobalExceptionHelper instance;
    private static List<Class> ignoredExceptions = new ArrayList<>();

    /**
     * 忽略一些奇怪的异常不reportException，比如socket异常
     */
    static {
        ignoredExceptions.add(SocketException.class);
        ignoredExceptions.add(SocketTimeoutException.class);
        ignoredExceptions.add(ConnectException.class);
        ignoredExceptions.add(KeyMigrationException.class);
    }

    private GlobalExceptionHelper() {
    }

    /**
     * The lock makes concurrent first calls share a single instance.
     */
    public static GlobalExceptionHelper getInstance() {
        synchronized (GlobalExceptionHelper.class) {
            if (instance == null) {
                instance = new GlobalExceptionHelper();
            }
        }
        return instance;
    }

    @Override
    public void handleError(@NonNull Exception e) {
        handleThrowable(e);
    }

    public void handleThrowable(Throwable e) {
        MelvivanLog.debug("GlobalExceptionHelper", "some error generated", e);
        if (shouldReport(e)) {
            CrashReport.postCatchedException(e);
        }
    }

    private boolean shouldReport(Throwable e) {
        // Matches the exact runtime class only, so an unlisted subclass of SocketException, such
        // as java.net.NoRouteToHostException, is still reported.
        return !ignoredExceptions.contains(e.getClass());
    }

    public static void report(Throwable e) {
        getInstance().handleThrowable(e);
    }

    @Override
    public void accept(Object o) {
        // An argument that is not a Throwable throws ClassCastException here.
        handleThrowable((Throwable) o);
    }
}
