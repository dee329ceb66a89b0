/*
 * When the current strategy's mode is 0, lets a game launch continue only if HidProfileManager
 * reports the selected Bluetooth device as connected. Otherwise it shows a dialog with a hint
 * string and stops there. Any other mode proceeds without checking.
 */
package com.melvivan.utman.helper.interceptor;

import android.bluetooth.BluetoothDevice;

import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HidProfileManager;

public class HidCheckInterceptor implements MainGameItemHelper.Interceptor{
    MainActivity activity;

    public HidCheckInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        int mode = HjStrategyHelper.getInstance().getCurrentStrategy().getMode();
        if (mode == 0) {
            HidProfileManager hidProfileManager = HidProfileManager.getInstance();
            BluetoothDevice selectedBluetoothDevice = HJDeviceManager.getInstance().getSelectedBluetoothDevice();
            if (hidProfileManager.isConnected(selectedBluetoothDevice)) {
                chain.proceed(chain.getAppInfo2());
            } else {
                showHidDialog();
            }
        } else {
            chain.proceed(chain.getAppInfo2());
        }
    }

    private void showHidDialog() {
        // Any dialog already shown under tag "4629" is removed first, so repeated launches do not
        // stack copies; the same number serves as both request code and show tag.
        activity.dismissFragmentByTag(Integer.toString(4629));
        SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstanceWithScale(4629,
                activity.getString(R.string.setting_activity_float_dialog_title),
                activity.getString(R.string.hidcheck_tips), null,
                "", "", -2, 0);
        dialogFragment.setListener(new SimpleDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(int requestCode) {
                // Confirming only calls notifyRingUpdated; the chain is never continued from this
                // dialog, so the launch is not resumed here.
                activity.getPresenter().notifyRingUpdated();
            }

            // Cancelling does nothing, which leaves the launch stopped.
            @Override
            public void onCancel(int requestCode) {

            }

            @Override
            public void onChecked(int requestCode, boolean isChecked) {

            }
        });
        dialogFragment.show(activity.getSupportFragmentManager(), Integer.toString(4629));
    }
}
