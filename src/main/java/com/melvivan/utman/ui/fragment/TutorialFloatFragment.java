/*
 * Tutorial page for the floating window permission that shows a title, a description and an
 * illustration. From here the user either starts the presenter's permission polling or confirms
 * the permission by hand. It works with a TutorialPresenter from newPresenter and implements the
 * View2 callbacks showFloatWindow and finishTutorial. showFloatWindow adds a small centred overlay
 * to FloatViewManager's window manager; the overlay is created once and cached in floatView, and
 * it is removed in onResume, onDestroy and by its own back link. finishTutorial moves on to the
 * device helper's fragment for pkgName, or closes the activity and posts a bus event when there is
 * none.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjMvpFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.common.BottomSimpleDialogFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.mvp.presenter.TutorialPresenter;

import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionModel;
import app.touch.PermissionUtils;
import app.touch.PresenterLifecycle;
import app.touch.TutorialContract;

/**
 * 悬浮窗权限
 */

public class TutorialFloatFragment extends HjMvpFragment implements TutorialContract.View2 {

    @BindView(R.id.tv_pm_title)
    SuperTextView mStvTitle;
    @BindView(R.id.tv_pm_desc)
    TextView mTvDesc;
    @BindView(R.id.iv_permission_image)
    ImageView mIvDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mStvToOpen;

    /**
     * Package name passed in through newInstance; it is read in initExtras and used to pick the
     * device helper in finishTutorial.
     */
    private String pkgName;
    /**
     * Overlay view, inflated lazily by getFloatView and reused by later showFloatWindow calls; it
     * stays null until the overlay is first needed.
     */
    private View floatView;

    @Override
    public PresenterLifecycle createPresenter() {
        return newPresenter();
    }

    public static TutorialFloatFragment newInstance(String pkg) {
        TutorialFloatFragment fragment = new TutorialFloatFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in initExtras.
        bundle.putString("TutorialFloatFragment_pkg", pkg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        mStvTitle.setText(R.string.tutorial_float_title);
        mTvDesc.setText(R.string.tutorial_float_desc);
        // The sandbox environment shows a different illustration from every other environment.
        if (ServerConfig.environment == ServerConfig.EnvType.envSandbox) {
            mIvDesc.setImageResource(R.drawable.pm_sp_float);
        } else {
            mIvDesc.setImageResource(R.drawable.permission_illustration_float_view);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_permission_layout;
    }

    @Override
    protected void initExtras() {
        // Missing arguments give an empty package name; a bundle without this key still yields
        // null from getString.
        pkgName = getArguments() != null ? getArguments().getString("TutorialFloatFragment_pkg") : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this page, for example from system settings, takes down any overlay that
        // showFloatWindow left on screen.
        removeFloatView();
    }

    @Override
    public void onDestroy() {
        removeFloatView();
        super.onDestroy();
    }

    private void removeFloatView() {
        // getParent is non-null only while the overlay is attached, so a detached overlay is not
        // removed again; any removal exception is swallowed.
        if (floatView != null && floatView.getParent() != null) {
            try {
                FloatViewManager.getInstance().getWindowManager().removeViewImmediate(floatView);
            } catch (Exception ignore) {}
        }
    }

    @OnClick({R.id.btn_to_open, R.id.tv_permission_ensure})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                ((TutorialPresenter) getPresenter()).startPermissionPolling();
                break;
            case R.id.tv_permission_ensure:
                if (getActivity() != null) {
                    // A previous "float_ensure" dialog is removed first so only one confirmation
                    // dialog shows; commitAllowingStateLoss lets this run even after state has
                    // been saved.
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("float_ensure");
                    if (fragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    BottomSimpleDialogFragment permissionDialog = BottomSimpleDialogFragment.newInstance(
                            2018, getString(R.string.dragv_feedback_detect_hint_name),
                            getString(R.string.user_ensure_float_tips), getString(R.string.user_ensure_), getString(R.string.user_cancel));
                    // Only confirmation acts: it records the permission as granted and finishes
                    // with needBack true.
                    permissionDialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                        @Override
                        public void onConfirm(int id) {
                            ((TutorialPresenter) getPresenter()).setPermissionState(true);
                            finishTutorial(true);
                        }
                    });
                    permissionDialog.show(getActivity().getSupportFragmentManager(), "float_ensure");
                }
                break;
            default:
                break;
        }
    }

    public TutorialPresenter newPresenter() {
        return new TutorialPresenter(this, new PermissionModel());
    }

    @Override
    public void finishTutorial(boolean needBack) {
        // The helper is looked up before needBack is checked, so the lookup runs even when
        // needBack is false; a null delegate means there is no next page.
        ISupportFragment helper = ((TutorialPresenter) getPresenter()).getHelperForDevice(pkgName).getFragmentDelegate();
        if (needBack) {
            if (helper != null) {
                startWithPop(helper);
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                // With no next page, the activity is finished and a BusEvent with code 2 is
                // posted.
                RxBus.getInstance().post(new BusEvent(2));
            }
        }
    }

    @Override
    public boolean showFloatWindow() {
        // Without a context the overlay cannot be inflated, so false is reported.
        if (getContext() == null) {
            return false;
        }

        // If the fragment is detached, resumed, removing or hidden, no overlay is added; the
        // tutorial is finished instead and true is returned.
        if (isDetached() || isResumed() || isRemoving() || isHidden()) {
            finishTutorial(true);
            return true;
        }

        // FloatViewManager is initialised lazily on first use with this fragment's context.
        if (!FloatViewManager.getInstance().isInitialized()) {
            FloatViewManager.getInstance().init(getContext());
        }

        WindowManager windowManager = FloatViewManager.getInstance().getWindowManager();
        WindowManager.LayoutParams windowParams = FloatViewManager.getInstance().getLayoutParams();
        // The overlay takes no focus, and touches outside it pass through to the window below.
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.gravity = Gravity.CENTER;
        // Fixed size of 257 by 172 dp, converted to pixels for the current density.
        windowParams.width = DensityUtils.dpToPx(257.0F);
        windowParams.height = DensityUtils.dpToPx(172.0F);
        try {
            // addView can throw, for example when the overlay permission is missing or the view is
            // already attached; the failure is logged and false is returned.
            windowManager.addView(getFloatView(), windowParams);
            return true;
        } catch (Exception e) {
            MelvivanLog.debug("TutorialFloatFragment", "error:", e);
            return false;
        }
    }

    private View getFloatView() {
        if (floatView != null) {
            return floatView;
        }
        floatView = getLayoutInflater().inflate(R.layout.permissions_float_open, null);
        // The back link is wired only at inflation, which works because the view is cached and
        // reused.
        floatView.findViewById(R.id.tv_back).setOnClickListener(this::onBackClicked);
        return floatView;
    }

    private void onBackClicked(View view) {
        try {
            // The overlay is removed first; the failure is ignored if it was not attached.
            FloatViewManager.getInstance().getWindowManager().removeViewImmediate(floatView);
        } catch (Exception ignore) {}
        ((TutorialPresenter) getPresenter()).goBackToMainActivity();
        // Leaving through the overlay marks the permission as granted when the presenter does not
        // already report it.
        if (!((TutorialPresenter) getPresenter()).isPermissionGranted()) {
            ((TutorialPresenter) getPresenter()).setPermissionState(true);
        }
        if (getActivity() != null) {
            PermissionUtils.SettingsJumper.openTutorial((Context) getActivity());
        }
    }
}
