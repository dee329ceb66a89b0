/*
 * Pushes a stored profile's parameters to the device one second after sendRamMode is called, off
 * the main thread. The profile's JSON params are read through AppResourceModel, parsed with Gson
 * into a ParamsBean and handed to ConfigTransfer. The pipeline then logs on the main thread, and
 * any error goes to GlobalExceptionHelper.
 */
package app.touch;

import android.content.Context;

import com.google.gson.Gson;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ParamsSyncTask {

    private static final String TAG = "yr";

    public static void sendRamMode(final Context context, final String profile) {
        Observable.just(1)
            .delay(1, TimeUnit.SECONDS)//延迟 1 秒后再写入参数
            .map(integer -> writeParams(context, profile, integer))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Integer>) integer -> {
                onRamModeSet(integer);
            }, GlobalExceptionHelper.getInstance());
    }

    /**
     * Passes the incoming value through unchanged. When the profile has no params string nothing
     * is sent, but onRamModeSet still logs.
     */
    private static Integer writeParams(Context context, String profile, Integer integer) {
        AppResourceModel model = new AppResourceModel();
        ParamsFileBean paramsFileBean = model.getParams(context, profile);
        if (paramsFileBean.params != null) {
            ParamsBean paramsBean = new Gson().fromJson(paramsFileBean.params, ParamsBean.class);
            MelvivanLog.info(TAG, "paramsBean:%s", paramsBean);
            ParamsPacketBuilder paramsPacketBuilder = new ParamsPacketBuilder();
            // Type 0 becomes the handshake profile byte; the slot is never set, so it stays at its
            // default of 0.
            paramsPacketBuilder.setType(0);
            paramsPacketBuilder.setProfileName(profile);
            paramsPacketBuilder.setParams(paramsBean);
            ConfigTransfer configTransfer = new ConfigTransfer(context);
            // writeParams returns once sendParamsAsync returns, and that return is what lets
            // onRamModeSet run.
            configTransfer.sendParamsAsync(paramsPacketBuilder);
        }
        return integer;
    }

    private static void onRamModeSet(Integer integer) {
        MelvivanLog.info(TAG, "setRamMode");
    }


}
