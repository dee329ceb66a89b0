/*
 * Decides whether a game launch may pass a device-version gate that applies only when the current
 * strategy's mode is 0 and the selected device is not USB. For a connection whose strategy is a
 * V2XiaoyaoStrategy, the launch goes on when the version's first part is below 6, when the device
 * type is 8, or when that strategy's own mode is 1. Otherwise the activity's confirm dialog is
 * shown instead. Any other strategy class proceeds unchanged, and a missing device ends the launch
 * with only a toast.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDevice;

import app.touch.BaseStrategy;
import app.touch.ToastUtil;
import app.touch.V2XiaoyaoStrategy;

/**
 * 设备版本检查，主要针对小妖V2版
 */
public class DeviceVersionInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public DeviceVersionInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        int mode = HjStrategyHelper.getInstance().getCurrentStrategy().getMode();
        // Any non-zero current mode skips every check below.
        if (mode != 0) {
            chain.proceed(chain.getAppInfo2());
            return;
        }
        HJDevice component = activity.getPresenter().getModel().getDevice();
        if (component == null) {
            ToastUtil.showShort(activity, "No SelectedDevice");
            return;
        }
        // USB devices skip the version check and proceed.
        if (component.isUsbDevice()) {
            chain.proceed(chain.getAppInfo2());
            return;
        }
        BaseStrategy mStrategy = component.getConnection().getStrategy();

        if (mStrategy instanceof V2XiaoyaoStrategy) {
            int v0 = component.getDeviceVersion().getV0();
            // For example, v0 = 5 proceeds at once, while v0 = 6 goes on to the device type and
            // mode tests.
            if (v0 < 6) {
                chain.proceed(chain.getAppInfo2());
                return;
            }
            if (component.getDeviceType() == 8) {
                chain.proceed(chain.getAppInfo2());
                return;
            }
            V2XiaoyaoStrategy v2XiaoyaoStrategy = (V2XiaoyaoStrategy) mStrategy;
            // Any phone type other than 1 shows the confirm dialog, and the chain is not
            // continued from here.
            if (v2XiaoyaoStrategy.getMode() != 1) {
                activity.showConfirmDialog(v2XiaoyaoStrategy);
            } else {
                chain.proceed(chain.getAppInfo2());
            }
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }
}
