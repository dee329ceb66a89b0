// A small stand-in for okhttputils (com.lzy.okhttputils), which the registry does not serve.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to a URL with parameters and time-outs; execute() runs it on OkHttp and reports the
 * parsed result, or the failure, to the callback on the main thread.
 */
public abstract class BaseRequest<R extends BaseRequest> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private long readTimeOut;
    private long connTimeOut;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** Read time-out in milliseconds. */
    @SuppressWarnings("unchecked")
    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    /** Connect time-out in milliseconds. */
    @SuppressWarnings("unchecked")
    public R connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return (R) this;
    }

    protected abstract Request generateRequest();

    public <T> void execute(final AbsCallback<T> callback) {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (readTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        client.newCall(generateRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    deliverError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    final T result = callback.parseNetworkResponse(response);
                    OkHttpUtils.getDelivery().post(() -> {
                        callback.onSuccess(result, call, response);
                        callback.onAfter(result, null);
                    });
                } catch (Exception e) {
                    deliverError(callback, call, response, e);
                }
            }
        });
    }

    private static <T> void deliverError(AbsCallback<T> callback, Call call, Response response, Exception e) {
        OkHttpUtils.getDelivery().post(() -> {
            callback.onError(call, response, e);
            callback.onAfter(null, e);
        });
    }
}
