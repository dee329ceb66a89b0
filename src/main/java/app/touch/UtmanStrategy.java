package app.touch;

import android.content.Context;

import com.google.gson.Gson;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.LoadingPresenter;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.sta.mz.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Strategy of mode 0: the device maps keys to touches itself, so the game's key map is written
 * into the device (ConfigTransfer) before the game starts.
 */
public class UtmanStrategy extends DefaultGameStrategy {
    private static final String TAG = "UtmanStrategy";

    public UtmanStrategy(Context context, HJDevice device, String packageName) {
        super(context, device, packageName);
    }

    /**
     * Writes the stored key map on the io thread; 0 from ConfigTransfer starts the game, and so does
     * -99, a game with no key map yet (with the tip that it has none, as GameDataStrategy gives);
     * any other code is reported as a write failure.
     */
    @Override
    public void attachPresenter(LoadingPresenter presenter) {
        presenter.addDisposable(Observable.just(getPackageName())
                .subscribeOn(Schedulers.io())
                .map(pkg -> writeParams(readParams(presenter.getModel().getParams(context, pkg))))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> onWritten(presenter, code), t -> onWriteError(presenter, t)));
    }

    private static ParamsBean readParams(ParamsFileBean fileBean) {
        return new Gson().fromJson(fileBean.params, ParamsBean.class);
    }

    private void onWritten(LoadingPresenter presenter, int code) {
        MelvivanLog.info(TAG, "write params: %d", code);
        if (code == 0) {
            presenter.getView().onGameDataWriteFinished(true, "");
        } else if (code == -99) {
            presenter.getView().onGameDataWriteFinished(false, context.getString(R.string.error_no_touch_data_tips));
        } else {
            presenter.getView().onGameDataWriteFailure(code);
        }
    }

    private void onWriteError(LoadingPresenter presenter, Throwable t) {
        presenter.getView().onGameDataWriteFailure(-96);
        GlobalExceptionHelper.getInstance().handleThrowable(t);
    }

    /**
     * A null mapping is not sent.
     */
    @Override
    public void apply(ParamsBean config, Object... objects) {
        if (config == null) {
            return;
        }
        Observable.just(config)
                .subscribeOn(Schedulers.io())
                .map(this::writeParams)
                .subscribe(code -> MelvivanLog.info(TAG, "apply params: %d", code),
                        GlobalExceptionHelper.getInstance());
    }

    /**
     * Returns ConfigTransfer's code: 0 on success, -99 without params.
     */
    private int writeParams(ParamsBean params) {
        ParamsPacketBuilder builder = new ParamsPacketBuilder();
        builder.setType(0);
        builder.setProfileName(getPackageName());
        builder.setParams(params);
        return new ConfigTransfer(context).sendParams(builder);
    }

    @Override
    public int getMode() {
        return 0;
    }
}
