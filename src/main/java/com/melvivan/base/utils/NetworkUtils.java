package com.melvivan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Network state checks.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /**
     * Whether host accepts a connection on port 80 within 3 s. The attempt runs on its own thread,
     * so it may be called from the main thread.
     */
    public static boolean isReachable(String host) {
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, 80), 3000);
                return true;
            }
        });
        new Thread(task, "isReachable").start();
        try {
            return task.get(4, TimeUnit.SECONDS);
        } catch (Exception e) {
            MelvivanLog.warn("NetworkUtils", host + " not reachable: " + e);
            return false;
        }
    }
}
