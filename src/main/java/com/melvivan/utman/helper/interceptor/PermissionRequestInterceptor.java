/*
 * Lets a launch continue at once when PermissionUtils.AdbPermission reports the permission as
 * granted for the device and package. Otherwise it opens the tutorial route with the package name
 * and waits. The wait is an RxBus subscription to BusEvent, delayed 500 ms, observed on the main
 * thread and handed to the presenter. A type 2 event continues the chain and disposes the
 * subscription.
 */
package com.melvivan.utman.helper.interceptor;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.helper.MainGameItemHelper;

import java.util.concurrent.TimeUnit;

import app.touch.PermissionUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 权限请求检查
 */
public class PermissionRequestInterceptor implements MainGameItemHelper.Interceptor{
    private MainActivity activity;
    /**
     * Read back in onBusEvent to stop listening after the first type 2 event.
     */
    private Disposable disposable;

    public PermissionRequestInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        if (PermissionUtils.AdbPermission.isPermissionGranted(activity,
                activity.getPresenter().getModel().getDevice(),
                chain.getAppInfo2().getPkgName())) {
            chain.proceed(chain.getAppInfo2());
        } else {
            ARouter.getInstance().build("/ui/activity/tutorial")
                    .withString("tutorial_pkg", chain.getAppInfo2().getPkgName()).navigation();
            disposable = RxBus.getInstance().observe(BusEvent.class).delay(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(busEvent -> onBusEvent(chain, busEvent));
            activity.getPresenter().setSubscription(disposable);
        }
    }

    private void onBusEvent(MainGameItemHelper.Interceptor.Chain chain, BusEvent busEvent) {
        // Events of any other type are ignored, and the subscription keeps waiting.
        if (busEvent.getType() == 2) {
            MelvivanLog.info("PermissionRequestHelper","TYPE_START_GAME:busEvent:%s",busEvent);
            chain.proceed(chain.getAppInfo2());
            if (!disposable.isDisposed()){
                disposable.dispose();
            }
        }
    }
}
