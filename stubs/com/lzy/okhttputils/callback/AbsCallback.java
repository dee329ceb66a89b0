// A small stand-in for okhttputils (com.lzy.okhttputils), which the registry does not serve.
package com.lzy.okhttputils.callback;

import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of a request: parseNetworkResponse() turns the response into T on the network thread,
 * then onSuccess() or onError(), and last onAfter(), run on the main thread.
 */
public abstract class AbsCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no response arrived. */
    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
    }

    /** Called after onSuccess (with the result) or onError (with the exception). */
    public void onAfter(@Nullable T t, @Nullable Exception e) {
    }
}
