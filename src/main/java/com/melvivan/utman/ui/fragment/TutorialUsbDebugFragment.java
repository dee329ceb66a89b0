/*
 * Guides the user through turning on USB debugging and, where the ROM has it, the secure ADB input
 * setting, then hands over to the next guide fragment. The open button either jumps to developer
 * settings or, once ADB is ready, replaces this fragment with the guide found for the selected
 * device and package. Status rows and the button label are refreshed on resume and by a poll on
 * mHandler that repeats every second until ADB is ready; onDestroyView cancels it. mPaused, kept
 * by onPause and onResume, tells the delayed step after the settings jump whether the settings
 * screen really covered this fragment.
 */
package com.melvivan.utman.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionUtils;

/**
 * USB解锁界面fragment
 */

public class TutorialUsbDebugFragment extends HjBaseFragment {

    private static final String TAG = "TutorialUsbDebugFragment";
    /**
     * Bundle key for the package name; DIALOG_TAG lets onClick find a security dialog that is
     * already showing.
     */
    private static final String ARGS_PACKGAE_NAME = TAG + "_pkg";
    private static final String DIALOG_TAG = TAG + "_dialog";

    private Activity mActivity;
    @BindView(R.id.usb_debug_adb_enable)
    SuperTextView mStvAdbEnable;
    @BindView(R.id.usb_debug_adb_security_enable)
    SuperTextView mStvAdbSecurityEnable;
    @BindView(R.id.usb_debug_image)
    ImageView mIvImageDesc;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;
    @BindView(R.id.tv_jump_security_setting)
    TextView mTvJump;
    @BindView(R.id.tv_pm_desc)
    TextView mTvUsbDebugDesc;

    @BindView(R.id.btn_to_open)
    SuperTextView mBtnToOpen;

    /**
     * Created with the looper of the thread that builds the fragment; it carries both the status
     * poll and the wait for the dialog's window.
     */
    private Handler mHandler = new Handler();

    private String mPackageName;

    /**
     * The package name goes into the arguments Bundle so it survives re-creation; initExtras reads
     * it back.
     */
    public static TutorialUsbDebugFragment newInstance(String packageName) {
        TutorialUsbDebugFragment fragment = new TutorialUsbDebugFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_PACKGAE_NAME, packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    protected void initViews() {
        // setFlags replaces the paint's whole flag set, so both link-style texts end up with the
        // underline flag alone.
        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvJump.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @Override
    protected void initExtras() {
        // With no arguments the package name is ""; with arguments but no such key, getString
        // yields null, and either value is passed on to findGuideFragment as is.
        mPackageName = getArguments() != null ? getArguments().getString(ARGS_PACKGAE_NAME) : "";
    }

    @OnClick({R.id.btn_to_open, R.id.usb_debug_web_guide, R.id.tv_jump_security_setting})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_open:
                //判断USB调试是否就绪, 未就绪则跳转开发者选项界面
                if (!PermissionUtils.AdbPermission.isAdbReady(mActivity)) {
                    // If the settings screen opened, check 500 ms later whether it paused this
                    // fragment; if it could not be opened, go straight to the device info step.
                    if (PermissionUtils.SettingsJumper.openDeveloperSettings(mActivity)) {
                        view.postDelayed(this::openUsbDebugStep, 500);
                    } else {
                        start(TutorialDeviceInfoFragment.newInstance());
                    }
                } else {
                    // USB debugging is already ready: the next guide for the selected device
                    // and package replaces this one (none left opens the game house).
                    startWithPop(PermissionUtils.findGuideFragment(mActivity,
                            HJDeviceManager.getInstance().getSelectedHJDevice(), mPackageName));
                }

                break;
            case R.id.tv_jump_security_setting:
                // A dialog already registered under DIALOG_TAG is not shown a second time.
                if (getChildFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
                    break;
                }
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstanceWithScale(-1,
                        getString(R.string.permssion_usb_debug_requested_title),
                        getString(R.string.permssion_usb_debug_requested_msg),
                        getString(R.string.dialog_button_skip),
                        getString(R.string.dialog_button_check_again),
                        "", -1, 5);
                dialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                    @Override
                    public void onConfirm(int requestCode) {
                        // Confirming records that USB security is ignored, then re-runs the open
                        // button's handling through a simulated click.
                        PermissionUtils.AdbPermission.ignoreUsbSecurity();
                        mBtnToOpen.performClick();
                    }
                });
                dialog.show(getChildFragmentManager(), DIALOG_TAG);
                // show() commits its transaction later, so getDialog() may still be null here; the
                // runnable re-posts itself every 50 ms until the dialog exists, then starts a
                // countdown of 5 on its positive button with the skip label. The cast relies on
                // SimpleDialogFragment building an AlertDialog.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.getDialog() != null) {
                            Button button = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
                            dialog.startCountdown(button, getString(R.string.dialog_button_skip), 5);
                        } else {
                            mHandler.postDelayed(this, 50);
                        }
                    }
                });
                break;
            case R.id.usb_debug_web_guide:
                // Opens the in-app web page route with an empty title and a fixed guide URL.
                ARouter.getInstance()
                        .build("/ui/activity/web")
                        .withString("web_extra_title", "")
                        .withString("web_extra_url",
                                "http://bbs.vendor.example/forum.php?mod=viewthread&tid=760&extra=page%3D1")
                        .navigation();
                break;
            default:
                break;
        }
    }

    /**
     * 进入打开USB开发界面, 显示浮层
     */
    private void openUsbDebugStep() {
        // mPaused being true means the settings screen covered this fragment within 500 ms, so the
        // step hint is shown as an overlay on top of it. Otherwise the jump is treated as failed
        // and the device info step starts.
        if (mPaused) {
            showFloatGuide(PermissionUtils.GuideResources.getUsbDebugOpenGuide(mActivity));
        } else {
            start(TutorialDeviceInfoFragment.newInstance());
        }
    }

    @Override
    public void startWithPop(ISupportFragment r) {
        // The null check covers every caller of startWithPop on this fragment, not only the open
        // button.
        if (r != null) {
            super.startWithPop(r);
        } else {
            PermissionUtils.SettingsJumper.openGameHouse(mActivity);
        }
    }

    /**
     * Starts false, follows onPause and onResume, and is read only by openUsbDebugStep.
     */
    private boolean mPaused = false;

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each return, for example from the settings screen, the rows are redrawn and polling
        // starts again, or the flow advances if ADB is ready; the overlay is removed.
        mPaused = false;
        refreshDescription();
        startPolling();
        hideFloatGuide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending post of the poll runnable so it stops updating views once the view
        // hierarchy is gone.
        mHandler.removeCallbacks(mPollRunnable);
    }

    /**
     * 隐藏浮层引导
     */
    private void hideFloatGuide() {
        PermissionUtils.FloatTipsWindow.getInstance().dismiss();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // First poll start once lazy init runs; onResume starts it again on later returns.
        startPolling();
    }

    /**
     * 刷新界面
     */
    private void refreshDescription() {
        mTvUsbDebugDesc.setText(PermissionUtils.GuideResources.getUsbDebugUsage(mActivity));
        mIvImageDesc.setImageResource(PermissionUtils.GuideResources.getUsbGuideImage(mActivity));
        refreshAdbStatus();
    }

    private void refreshAdbStatus() {
        //状态点
        if (PermissionUtils.AdbPermission.isAdbEnabled(mActivity)) {
            mStvAdbEnable.setText(R.string.adb_debug_enable);
            mStvAdbEnable.setDrawable(R.drawable.ic_check_circle_green_24dp);
        } else {
            mStvAdbEnable.setText(R.string.adb_debug_not_enable);
            mStvAdbEnable.setDrawable(R.drawable.ic_close_circle_red);
        }
        // The security row and the jump link appear only on ROMs reported to have the ADB security
        // setting. The link shows only when ADB is on and secure input is off: ADB on with secure
        // input off shows it, while ADB off hides it whatever the secure input state.
        if (RomUtils.hasAdbSecuritySetting()) {
            mStvAdbSecurityEnable.setVisibility(View.VISIBLE);
            //判断是否显示跳转安全设置选项
            if (PermissionUtils.AdbPermission.isAdbEnabled(mActivity)
                    && !PermissionUtils.AdbPermission.isSecureAdbInput()) {
                mTvJump.setVisibility(View.VISIBLE);
            } else {
                mTvJump.setVisibility(View.GONE);
            }
            if (PermissionUtils.AdbPermission.isSecureAdbInput()) {
                mStvAdbSecurityEnable.setText(R.string.adb_debug_security_enable);
                mStvAdbSecurityEnable.setDrawable(R.drawable.ic_check_circle_green_24dp);
            } else {
                mStvAdbSecurityEnable.setText(R.string.adb_debug_security_not_enable);
                mStvAdbSecurityEnable.setDrawable(R.drawable.ic_close_circle_red);
            }
        } else {
            mStvAdbSecurityEnable.setVisibility(View.GONE);
            mTvJump.setVisibility(View.GONE);
        }
        //button
        if (PermissionUtils.AdbPermission.isAdbReady(mActivity)) {
            mBtnToOpen.setText(R.string.drag_view_setting_bar_btn_next);
        } else {
            mBtnToOpen.setText(R.string.to_open_usb_debug);
        }
    }


    /**
     * 轮询检测USB调试状态
     */
    int mRetryDelay = 1000;
        /**
         * Refreshes the status rows, then re-posts itself after mRetryDelay (1000 ms, so one check
         * per second) while ADB is not ready. Once ready it stops and only the button label
         * changes; it does not advance by itself.
         */
        private Runnable mPollRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAdbStatus();
                boolean granted = PermissionUtils.AdbPermission.isAdbReady(mActivity);
                if (!granted) {
                    mHandler.postDelayed(this, mRetryDelay);
                }
            }
        };

    private void startPolling() {
        // If ADB is already ready, no poll is posted and the simulated click runs onClick's ready
        // branch, moving to the next guide at once.
        boolean granted = PermissionUtils.AdbPermission.isAdbReady(mActivity);
        if (!granted) {
            mHandler.postDelayed(mPollRunnable, mRetryDelay);
        } else {
            mBtnToOpen.performClick();
        }
    }

    /**
     * 显示屏幕浮层
     */
    private void showFloatGuide(String str) {
        // The overlay needs float permission and an attached activity; otherwise only a log line
        // is written and nothing is shown.
        if (PermissionUtils.AdbPermission.isFloatPermissionGranted(mActivity)) {
            if (mActivity != null) {
                PermissionUtils.FloatTipsWindow.getInstance().show2(str, this::onFloatGuideClick);
            } else {
                MelvivanLog.error(TAG, "getActivity == null");
            }
        } else {
            MelvivanLog.info(TAG, "no float permission");
        }
    }

    /**
     * 点击屏幕浮层
     */
    private void onFloatGuideClick(View v) {
        // Tapping the overlay opens the tutorial through PermissionUtils and then removes the
        // overlay.
        PermissionUtils.SettingsJumper.openTutorial(mActivity);
        hideFloatGuide();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Always consumes back. With more than one back stack entry it calls pop(). Otherwise it
        // jumps through openGameHouse.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            PermissionUtils.SettingsJumper.openGameHouse(mActivity);
        }
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_usb_debug;
    }

}
