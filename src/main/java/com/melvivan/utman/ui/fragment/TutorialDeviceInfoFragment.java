/*
 * Guides the user to enable developer options, reusing the USB-debugging layout with its two ADB
 * switches hidden. The button opens the device-info settings page, falling back to general
 * settings. When the device-info page opens, a floating tip is shown half a second later, provided
 * the overlay permission is granted. Tapping the tip closes it, pops this fragment and opens the
 * tutorial. onResume refreshes the texts and dismisses any tip, and the guide link opens a web
 * page through an ARouter route.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionUtils;

public class TutorialDeviceInfoFragment extends SupportFragment {
    @BindView(R.id.tv_pm_title)
    SuperTextView mStvUsbDbug;
    @BindView(R.id.tv_pm_desc)
    TextView mTvUsbDebugDesc;
    @BindView(R.id.usb_debug_adb_enable)
    SuperTextView mStvAdbEnable;
    @BindView(R.id.usb_debug_adb_security_enable)
    SuperTextView mStvAdbSecurityEnable;
    @BindView(R.id.usb_debug_image)
    ImageView mIvImageDesc;
    @BindView(R.id.btn_to_open)
    SuperTextView mBtnToOpen;
    @BindView(R.id.usb_debug_web_guide)
    TextView mTvWebGuide;

    public static TutorialDeviceInfoFragment newInstance() {
        return new TutorialDeviceInfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_usb_debug, container, false);
        ButterKnife.bind(this, rootView);

        // setFlags replaces the paint's flags rather than adding to them, leaving only the
        // underline flag.
        mTvWebGuide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvWebGuide.setText(R.string.not_into_development);

        mStvAdbEnable.setVisibility(View.GONE);
        mStvAdbSecurityEnable.setVisibility(View.GONE);
        mBtnToOpen.setText(R.string.to_open_development);
        return rootView;
    }


    @Override
    public void start(ISupportFragment cursor) {
        // A null next step opens the tutorial settings page instead of pushing a fragment.
        if (cursor == null) {
            PermissionUtils.SettingsJumper.openTutorial(_mActivity);
            return;
        }
        super.start(cursor);
    }

    @OnClick({R.id.usb_debug_web_guide, R.id.btn_to_open})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_open:
                // openDeviceInfo returns false when that page can't be opened; general settings
                // are opened instead.
                if (!PermissionUtils.SettingsJumper.openDeviceInfo(_mActivity)) {
                    PermissionUtils.SettingsJumper.openSettings(_mActivity);
                } else {
                    // The prompt is posted on the clicked view 500 ms after the device-info page
                    // was requested.
                    v.postDelayed(this::requestOpenDev, 500);
                }
                break;

            case R.id.usb_debug_web_guide:
                // Opens the web activity route with an empty title and the guide page URL as
                // extras.
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_title", "")
                        .withString("web_extra_url", "http://bbs.vendor.example/forum.php?mod=viewthread&tid=760&extra=page%3D1")
                        .navigation();
                break;
            default:
                break;
        }
    }

    private void requestOpenDev() {
        showFloatWindow(PermissionUtils.GuideResources.getDevOptionPrompt(_mActivity));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTexts();
        // Returning to this fragment dismisses a tip left over from the settings page.
        hideFloatWindow();
    }

    private void updateTexts() {
        mStvUsbDbug.setText(R.string.open_development_mode);
        mTvUsbDebugDesc.setText(PermissionUtils.GuideResources.getDevOptionClickPrompt(_mActivity));
        mIvImageDesc.setImageResource(PermissionUtils.GuideResources.getDeveloperGuideImage(_mActivity));
    }

    private void showFloatWindow(String tips) {
        // Without overlay permission, no tip is shown and the user only sees the settings page.
        if (!PermissionUtils.AdbPermission.isFloatPermissionGranted(_mActivity)) {
            MelvivanLog.info("TutorialDeviceInfoFragment", "no float permission");
            return;
        }
        if (_mActivity != null) {
            PermissionUtils.FloatTipsWindow.getInstance().show2(tips, view -> onFloatWindowClick(view));
        } else {
            MelvivanLog.error("TutorialDeviceInfoFragment", "getActivity == null");
        }
    }

    /**
     * The tip is dismissed first, then this fragment is popped before the tutorial page opens.
     */
    private void onFloatWindowClick(View view) {
        hideFloatWindow();
        pop();
        PermissionUtils.SettingsJumper.openTutorial((Context) _mActivity);
    }

    private void hideFloatWindow() {
        PermissionUtils.FloatTipsWindow.getInstance().dismiss();
    }


    @Override
    public boolean onBackPressedSupport() {
        // Always returns true, so the back press is consumed. With more than one back-stack entry
        // it calls pop(); otherwise it opens the tutorial settings page.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            PermissionUtils.SettingsJumper.openTutorial(_mActivity);
        }
        return true;
    }

}
