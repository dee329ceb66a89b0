/*
 * Blocks a launch when the current strategy has mode 0 and the selected device is in the D4 family
 * with firmware below 6.4, showing a dialog instead. Any other combination, including no strategy
 * or no device, calls chain.proceed. Neither dialog button proceeds: confirm refreshes the
 * presenter and opens its upgrade dialog, and cancel only refreshes.
 */
package com.melvivan.utman.helper.interceptor;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.MainPresenter2;

public class FirmwareInterceptor implements MainGameItemHelper.Interceptor {
    private MainActivity activity;

    public FirmwareInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(Chain chain) {
        MainPresenter2 presenter = (MainPresenter2) activity.getPresenter();
        HJDevice hjDevice = presenter.getModel().getDevice();
        // Minimum firmware for the check; a device comparing lower triggers the dialog.
        DeviceVersionBean deviceVersion = new DeviceVersionBean(6, 4);

        // Reads the strategy already current in the helper rather than resolving one for this
        // package and device.
        HjStrategyHelper.Strategy strategy = HjStrategyHelper.getInstance().getCurrentStrategy();
        if (strategy != null && strategy.getMode() == 0 && hjDevice != null && DeviceNameUtils.isD4FamilyDevice(hjDevice)) {
            if (hjDevice.getDeviceVersion().compareTo(deviceVersion) < 0) {
                // Dismissing by the same tag first prevents a duplicate dialog if intercept runs
                // again.
                activity.dismissFragmentByTag(Integer.toString(0x1211));
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(0x1211,
                        activity.getString(R.string.dialog_title_common),
                        activity.getString(R.string.dialog_firmwave_too_low),
                        activity.getString(R.string.dialog_firmwave_to_upgrade),
                        activity.getString(R.string.close));
                dialog.setListener(new SimpleDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(int dialogId) {
                        MainPresenter2 presenter1 = (MainPresenter2) activity.getPresenter();
                        presenter1.notifyRingUpdated();
                        MainPresenter2 presenter2 = (MainPresenter2) activity.getPresenter();
                        presenter2.showUpgradeDialog();
                    }

                    @Override
                    public void onCancel(int dialogId) {
                        MainPresenter2 presenter1 = (MainPresenter2) activity.getPresenter();
                        presenter1.notifyRingUpdated();
                    }

                    @Override
                    public void onChecked(int dialogId, boolean checked) {

                    }
                });
                dialog.show(activity.getSupportFragmentManager(), Integer.toString(0x1211));
                // Returning without proceed stops the launch at this step.
                return;
            }
        }
        chain.proceed(chain.getAppInfo2());
    }
}
