package app.touch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.devcdkey.bean.BaseHjResultBean;
import com.lzy.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;

public abstract class CdKeyCallback extends StringCallback {

    @Override
    public void onSuccess(String s, Call call, Response response) {
        MelvivanLog.info("CDKeyCallback", "onSuccess,result: " + s);
        try {
            Gson gson = new Gson();
            BaseHjResultBean hjResultBean = gson.fromJson(s, BaseHjResultBean.class);
            if (hjResultBean == null) {
                this.onError("Service no response");
                return;
            }
            this.onResultCode(hjResultBean.getRet());
        } catch (JsonSyntaxException e) {
            onError("json parse error");
            MelvivanLog.verbose("CDKeyCallback", "json parse error", e);
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        onError("Network request error");
    }

    /**
     * 返回结果码
     * @param code code
     */
    public abstract void onResultCode(int code);

    /**
     * 返回错误信息
     * @param msg error msg
     */
    public abstract void onError(String msg);
}
