/*
 * Gates a game launch on device activation. When the current-or-default strategy for the selected
 * device and package reports mode 1, it opens an activation screen and waits on RxBus for a type-4
 * bus event before calling chain.proceed; any other mode proceeds at once. If a fixed package is
 * installed, an uninstall dialog comes first, and waiting starts only from that dialog's onEmpty
 * callback. The bus subscription is handed to the presenter through setSubscription, so the
 * presenter holds its lifetime.
 */
package com.melvivan.utman.helper.interceptor;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.MainPresenter2;
import com.melvivan.utman.ui.fragment.UninstallAppDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.ToastUtil;

public class ActiveInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;
    public static volatile boolean isActivating = false;

    public ActiveInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(Chain chain) {
        // The presenter is cast to MainPresenter2, so the activity must hold that presenter type
        // or this line throws ClassCastException.
        MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
        HJDevice hidDevice = presenter.getModel().getDevice();
        // Mode 1 is the only value that leads to activation; every other mode takes the else
        // branch and proceeds immediately.
        boolean needActive = HjStrategyHelper.getInstance().currentOrDefaultStrategy(activity, hidDevice, chain.getAppInfo2()
                .getPkgName()).getMode() == 1;
        if (needActive) { //激活连接
            // If com.melvivan.xiaoy is installed, the user is asked to uninstall it before
            // activation starts.
            boolean xyInstalled = SystemUtils.isPackageInstalled("com.melvivan.xiaoy", activity);
            // This path does not proceed the chain; only the dialog's onEmpty callback moves on
            // toward activation, and onDismiss leaves the launch stopped.
            if (xyInstalled) {
                showUninstallDialog(chain);
            } else {
                ToastUtil.noOpLog("needActive connection:" + hidDevice);
                MelvivanLog.warn("needActive connection:" + hidDevice);
                waitForActive(chain);
            }
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }

    private void showUninstallDialog(Chain chain) {
        //已安装小蚁未卸载，请卸载后再使用
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel(activity.getString(R.string.touch_spirit));
        appInfo.setPkgName("com.melvivan.xiaoy");
        ArrayList<AppInfo> appList = new ArrayList<>();
        appList.add(appInfo);
        // Removing any fragment with the same tag first keeps a repeated intercept from stacking
        // two uninstall dialogs.
        activity.dismissFragmentByTag("uninstall_tag_");
        UninstallAppDialog dialog = UninstallAppDialog.newInstance("", activity.getString(R.string.uninstall_desc), appList, "");
        UninstallAppDialog.DialogCallback callback = new UninstallAppDialog.DialogCallback() {
            @Override
            public void onEmpty() {
                dialog.dismissAllowingStateLoss();
                waitForActive(chain);
            }

            @Override
            public void onDismiss() {
                dialog.dismissAllowingStateLoss();
            }
        };
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "uninstall_tag_");
    }

    private void waitForActive(Chain chain) {
        // The activation screen is opened through the router path, and the bus is then watched for
        // its result.
        ARouter.getInstance().build("/ui/activity/housebegin").navigation();
        MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
        // take(1) ends the stream after the first type-4 event, so the chain proceeds at most once
        // per wait; throttleFirst drops repeats inside 500 ms, and the handlers run on the main
        // thread.
        presenter.setSubscription(RxBus.getInstance()
                .observe(BusEvent.class)
                .filter(busEvent -> busEvent.getType() == 4)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(busEvent -> onActiveEvent(chain, busEvent), e -> onActiveError(chain, e)));
    }

    private static void onActiveEvent(Chain chain, BusEvent event) {
        // Repeats the type check already done by the upstream filter.
        if (event.getType() == 4) {
            MelvivanLog.info("ActiveHelper", "TYPE_ACTIVE_READY");
            chain.proceed(chain.getAppInfo2());
        }
    }

    /**
     * A stream error is passed to the global handler and the launch still proceeds, so a failing
     * bus does not leave the game unlaunched.
     */
    private static void onActiveError(Chain chain, Throwable e) {
        GlobalExceptionHelper.getInstance().handleThrowable(e);
        chain.proceed(chain.getAppInfo2());
    }

}
