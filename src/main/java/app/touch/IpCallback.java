/*
 * Turns the IP-check response into one of two outcomes for subclasses. The body is parsed with
 * Gson, and onAllowed runs only when ret is 1, data is present and abroad is false. Every other
 * case, including an empty or malformed body and a network error, ends in onRejected with a short
 * reason.
 */
package app.touch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.devcdkey.bean.IPAbroadBean;
import com.lzy.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;

public abstract class IpCallback extends StringCallback {

    private static final String TAG = "IpCallback";

    @Override
    public void onSuccess(String s, Call call, Response response) {
        MelvivanLog.info(TAG, "onSuccess,result: " + s);
        try {
            Gson gson = new Gson();
            IPAbroadBean bean = gson.fromJson(s, IPAbroadBean.class);
            if (bean == null) {
                this.onRejected("Service no response");
            } else if (bean.getRet() == 1 && bean.getData() != null && !bean.getData().getAbroad()) {
                this.onAllowed();
            } else {
                this.onRejected("not cn");
            }
        } catch (JsonSyntaxException ex) {
            onRejected("json parse error");
            MelvivanLog.verbose(TAG, "json parse error", ex);
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        // The base handler runs first, then the error is reported as a rejection, so callers have
        // a single failure path.
        super.onError(call, response, e);
        onRejected("Network request error");
    }

    public abstract void onAllowed();

    public abstract void onRejected(String message);
}
