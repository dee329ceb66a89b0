/*
 * Tutorial page for usage access, driven by a TutorialPresenter created in newPresenter. The open
 * button asks the presenter to open the usage access settings. On success it shows the presenter's
 * tutorial dialog, whose two actions both reopen the tutorial; on failure it shows a toast and
 * opens general system settings. Each onResume dismisses that dialog and has the presenter
 * re-check permissions. The page implements the View2 callbacks finishTutorial and
 * showJumpFailDialog. A manual confirmation dialog lets the user mark the permission as granted
 * and finish.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.common.BottomSimpleDialogFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.mvp.presenter.TutorialPresenter;

import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionModel;
import app.touch.PermissionUtils;
import app.touch.PresenterLifecycle;
import app.touch.TutorialContract;
import app.touch.ToastUtil;

/**
 * 获取应用列表授权
 */

public class TutorialReadAppInfoFragment extends HjMvpFragment implements TutorialContract.View2 {

    @BindView(R.id.tv_pm_title)
    SuperTextView mStvTitle;
    @BindView(R.id.tv_pm_desc)
    TextView mTvDesc;
    @BindView(R.id.iv_permission_image)
    ImageView mIvDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mStvToOpen;

    /**
     * Package name from newInstance; it selects the device helper in finishTutorial.
     */
    private String pkgName;

    @Override
    public PresenterLifecycle createPresenter() {
        return newPresenter();
    }

    public static TutorialReadAppInfoFragment newInstance(String pkg) {
        TutorialReadAppInfoFragment fragment = new TutorialReadAppInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TutorialReadAppInfoFragment_pkg", pkg);
        fragment.setArguments(bundle);
        return fragment;
    }

    public TutorialPresenter newPresenter() {
        return new TutorialPresenter(this, new PermissionModel());
    }

    @Override
    protected void initExtras() {
        // Missing arguments leave an empty package name; a missing key gives null.
        pkgName = getArguments() != null ? getArguments().getString("TutorialReadAppInfoFragment_pkg") : "";
    }

    @Override
    public void onResume() {
        // Every return to this page, for example from settings, closes the tutorial dialog and
        // re-checks permissions.
        super.onResume();
        ((TutorialPresenter) getPresenter()).dismissTutorialDialog();
        ((TutorialPresenter) getPresenter()).checkPermissions(getContext());
    }

    @Override
    protected void initViews() {
        mStvTitle.setText(R.string.tutorial_read_app_title);
        mTvDesc.setText(R.string.tutorial_read_app_desc);
        // The sandbox environment uses a different illustration.
        if (ServerConfig.environment == ServerConfig.EnvType.envSandbox) {
            mIvDesc.setImageResource(R.drawable.pm_sp_readapp);
        } else {
            mIvDesc.setImageResource(R.drawable.permission_illustration_usage_stats);
        }
        // The open button's label is replaced with this page's own text.
        mStvToOpen.setText(R.string.tutorial_read_app_title_to_open);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_permission_layout;
    }

    @OnClick({R.id.btn_to_open, R.id.tv_permission_ensure})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                // openUsageAccessSettings reports whether the usage access screen could be opened.
                boolean isSuccess = ((TutorialPresenter) getPresenter()).openUsageAccessSettings(getContext());
                // On failure, a toast is shown and general settings are opened. On success, the
                // tutorial dialog is shown with onJumpSucceeded as the main action and
                // onJumpFailed behind the failure label.
                if (!isSuccess) {
                    ToastUtil.showShort(getContext(), getString(R.string.permission_setting_auto_open_failed));
                    ((TutorialPresenter) getPresenter()).openSystemSettings(getContext());
                } else {
                    ((TutorialPresenter) getPresenter()).showTutorialDialog(getContext(),
                            ((TutorialPresenter) getPresenter()).getTutorialText(getContext()),
                            this::onJumpSucceeded, getString(R.string.float_jump_read_app_info_fail), this::onJumpFailed);
                }
                break;
            case R.id.tv_permission_ensure:
                if (getActivity() != null) {
                    // An old "read_app_info" dialog is removed first so only one confirmation
                    // dialog is shown.
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("read_app_info");
                    if (fragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    BottomSimpleDialogFragment permissionDialog = BottomSimpleDialogFragment.newInstance(
                            2018, getString(R.string.dragv_feedback_detect_hint_name),
                            getString(R.string.ensure_read_app_info), getString(R.string.user_ensure_), getString(R.string.user_cancel));
                    // Confirming stores the read-app-info permission as true in the model and
                    // finishes with needBack true.
                    permissionDialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                        @Override
                        public void onConfirm(int id) {
                            ((TutorialPresenter) getPresenter()).getModel().setReadAppInfoPermission(true);
                            finishTutorial(true);
                        }
                    });
                    permissionDialog.show(getActivity().getSupportFragmentManager(), "read_app_info");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the tutorial dialog and reopens the tutorial screen when an activity is still
     * attached.
     */
    private void onJumpSucceeded(View view) {
        ((TutorialPresenter) getPresenter()).dismissTutorialDialog();
        if (getActivity() != null) {
            PermissionUtils.SettingsJumper.openTutorial((Context) getActivity());
        }
    }
    /**
     * Like onJumpSucceeded, but 500 ms later it also posts a BusEvent with code 3. The post is
     * skipped if the button field has been cleared or there is no activity.
     */
    private void onJumpFailed(View view) {
        ((TutorialPresenter) getPresenter()).dismissTutorialDialog();
        if (getActivity() != null) {
            PermissionUtils.SettingsJumper.openTutorial((Context) getActivity());
            if (mStvToOpen != null) {
                mStvToOpen.postDelayed(TutorialReadAppInfoFragment::postJumpEvent, 500L);
            }
        }
    }
    /**
     * Static, so the delayed method reference captures no fragment instance.
     */
    private static void postJumpEvent() {
        RxBus.getInstance().post(new BusEvent(3));
    }

    @Override
    public void finishTutorial(boolean needBack) {
        ISupportFragment helper = ((TutorialPresenter) getPresenter()).getHelperForDevice(pkgName).getFragmentDelegate();
        if (needBack) {
            if (helper != null) {
                // If startWithPop throws, the tutorial screen is reopened instead.
                try {
                    startWithPop(helper);
                } catch (Exception e) {
                    if (getActivity() != null) {
                        PermissionUtils.SettingsJumper.openTutorial((Context) getActivity());
                    }
                }

            } else {
                // With no helper page, the activity is finished and a BusEvent with code 2 is
                // posted.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                RxBus.getInstance().post(new BusEvent(2));
            }
        }
    }

    /**
     * 显示授权失败弹窗
     */
    @Override
    public void showJumpFailDialog() {
        MelvivanLog.info("TutorialReadAppInfoFragment", "showJumpFailDialog");
        // An earlier "jump_fail" dialog in the child fragment manager is removed first, so
        // repeated calls show one dialog.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("jump_fail");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Shows the read_app_jump_fail image with a title, content and an acknowledge label; no
        // listener is set, so closing it triggers nothing here.
        BottomSimpleDialogFragment.newInstance(0,
                getString(R.string.read_app_jump_fail_title),
                getString(R.string.read_app_jump_fail_content),
                getString(R.string.i_know), "", "", R.drawable.read_app_jump_fail, 0)
                .show(getChildFragmentManager(), "jump_fail");
    }
}
