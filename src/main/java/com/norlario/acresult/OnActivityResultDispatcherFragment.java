/*
 * Headless fragment that launches intents for a result and routes each result to the callback
 * registered under its request code. startForResult stores the callback and then starts the
 * activity; onActivityResult removes and invokes the matching one, and removeCallback drops one
 * that never got a result.
 */
package com.norlario.acresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 结果分发用的无界面Fragment
 */
public class OnActivityResultDispatcherFragment extends Fragment {
    /**
     * Shared by every instance in the process; incrementAndGet hands out 1001, 1002, and so on.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger(1000);
    private SparseArray<ResultCallback> callbacks = new SparseArray<>();

    public OnActivityResultDispatcherFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保证屏幕旋转等情况下实例不会被销毁
        setRetainInstance(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            // Removed before the call, so each callback runs at most once; codes with no entry are
            // ignored.
            callbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }

    /**
     * 登记回调并使用指定requestCode启动intent
     */
    public void startForResult(Intent intent, ResultCallback callback, int requestCode) {
        // Registered before launching so the entry already exists whenever the result comes back.
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 结束时移除回调
     */
    public void removeCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    /**
     * 结果回调
     */
    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }
}
