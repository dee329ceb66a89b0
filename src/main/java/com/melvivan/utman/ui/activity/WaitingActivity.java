/*
 * Waiting screen built on HjMvpActivity that hands its work to a WaitingPresenter backed by a new
 * WaittingModel, and acts as that presenter's view. initContentView marks the shared app runtime
 * state ready, and initOthers starts the presenter's permission flow with this activity. The View2
 * callbacks onSuccessed, onFailed and showDismissDialog are the hooks it exposes. The
 * unsupported-system dialog closes the screen through onBackPressedSupport once it is confirmed.
 */
package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjMvpActivity;
import com.melvivan.utman.common.BottomSimpleDialogFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.mvp.presenter.WaitingPresenter;

import app.touch.BluetoothContract;
import app.touch.DialogContract;
import app.touch.ToastUtil;
import app.touch.WaittingModel;

@Route(path = "/ui/activity/waiting")
public class WaitingActivity extends HjMvpActivity<WaitingPresenter> implements BluetoothContract.View2,DialogContract.DialogListener {
    private static final String TAG = "WaitingActivity";

    @Override
    public void initContentView() {
        // Sets the shared HjApp runtime flag to ready as soon as the content view is set up.
        HjApp.getInstance().getRuntimeState().setReady(true);
    }


    @Override
    public void initOthers() {
        // Passes this activity, which implements View2 and returns itself from getActivity, so the
        // presenter can call back into the screen.
        getPresenter().startPermissionFlow(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
       super.onNewIntent(intent);
    }

    @Override
    public WaitingPresenter setPresenter() {
        return new WaitingPresenter(this,new WaittingModel());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onSuccessed(int code, String msg) {

    }

    @Override
    public void onFailed(int code, String msg) {
        // The message shown is msg followed directly by the localized tip, with no separator.
        ToastUtil.showToast(this,msg+getString(R.string.active_copy_error_tips),0);
    }

    @Override
    public void showDismissDialog() {
        // Drops any earlier dialog under the same tag before a new one is shown;
        // commitAllowingStateLoss lets the removal go through even after the state was saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("sys_not_support");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        BottomSimpleDialogFragment mNotSupportDialog = BottomSimpleDialogFragment.newInstance(
                0,
                getString(R.string.simulator_detect_warning_title), getString(R.string.waiting_sys_not_supoort_tip), getString(R.string.drag_config_text_confirm), "");
        mNotSupportDialog.setListener(new SimpleDialogFragment.DefaultCallback() {
            @Override
            public void onConfirm(int contentState) {
                super.onConfirm(contentState);
                onBackPressedSupport();
            }
        });
        // Any exception from show is swallowed, and in that case no dialog appears.
        try {
            mNotSupportDialog.show(getSupportFragmentManager(), "sys_not_support");
        } catch (Exception e) {

        }
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_waiting;
    }

}
