package com.melvivan.utman.mvp.presenter;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.util.concurrent.TimeUnit;

import app.touch.BasePresenter;
import app.touch.ConnectContract;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Activation check: once the touch server is connected, a tap is injected in the middle of the
 * screen. Activation has succeeded when that tap reaches the view.
 */
public class HouseBeginPresenter extends BasePresenter<ConnectContract.View2, ConnectContract.Model> {
    private static final String TAG = "HouseBeginPresenter";
    /**
     * Seconds to wait for the touch server, and for the injected tap.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int TOUCH_TIMEOUT = 3;

    private boolean waitingForTouch;
    private int tapX;
    private int tapY;

    public HouseBeginPresenter(ConnectContract.View2 view, ConnectContract.Model model) {
        super(view, model);
    }

    public void startSimulateClick() {
        getView().onStartImitateClick();
        DisplayMetrics metrics = getView().getActivity().getResources().getDisplayMetrics();
        tapX = metrics.widthPixels / 2;
        tapY = metrics.heightPixels / 2;
        addDisposable(Observable.fromCallable(() -> injectTap(tapX, tapY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTapInjected, this::onInjectError));
    }

    private Boolean injectTap(int x, int y) throws InterruptedException {
        for (int i = 0; i < CONNECT_TIMEOUT * 10 && !getModel().isConnected(); i++) {
            Thread.sleep(100);
        }
        if (!getModel().isConnected()) {
            return false;
        }
        waitingForTouch = true;
        getModel().simulateClick(x, y);
        return true;
    }

    private void onTapInjected(Boolean injected) {
        if (!injected) {
            reportResult(1);
            return;
        }
        addDisposable(Observable.timer(TOUCH_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (waitingForTouch) {
                        reportResult(1);
                    }
                }));
    }

    private void onInjectError(Throwable throwable) {
        MelvivanLog.warn(TAG, "simulate click failed: %s", throwable);
        reportResult(1);
    }

    /**
     * Touches on the view are consumed; a press within a few pixels of the injected tap completes
     * the check.
     */
    public boolean onSimulateTouch(MotionEvent event) {
        if (waitingForTouch && event.getAction() == MotionEvent.ACTION_DOWN
                && Math.abs(event.getRawX() - tapX) < 5 && Math.abs(event.getRawY() - tapY) < 5) {
            reportResult(0);
        }
        return true;
    }

    private void reportResult(int code) {
        waitingForTouch = false;
        getView().onSimulateResult(code, code == 0 ? R.string.active_success : R.string.touch_server_start_failed_cmd_error);
    }
}
