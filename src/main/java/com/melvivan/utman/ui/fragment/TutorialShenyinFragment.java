/*
 * Guide page for lifting background limits. It reuses the USB debug layout with the ADB rows and
 * web guide hidden, and it binds its own views in onCreateView. While PermissionUtils reports the
 * tutorial permission as not granted, the button opens power saver settings, or general settings
 * if that fails. It then schedules a floating tip and sets the need_show_shenyin_tips flag. Once
 * the permission is granted, the button starts the device's guide fragment for pkgName. Each time
 * the page becomes visible, refreshButtonState relabels the button, advances automatically when
 * the permission is granted, and shows the cannot-detect dialog while the flag is set.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.ISupportFragment;

import app.touch.PermissionUtils;
import app.touch.PrefsManager;
import app.touch.ToastUtil;

public class TutorialShenyinFragment extends SupportFragment {
  @BindView(R.id.tv_pm_title)
  SuperTextView mStvUsbDbug;
  @BindView(R.id.usb_debug_adb_enable)
  SuperTextView mStvAdbEnable;
  @BindView(R.id.usb_debug_adb_security_enable)
  SuperTextView mStvAdbSecurityEnable;
  @BindView(R.id.usb_debug_image)
  ImageView mIvImageDesc;
  @BindView(R.id.usb_debug_web_guide)
  TextView mTvWebGuide;
  @BindView(R.id.tv_pm_desc)
  TextView mTvUsbDebugDesc;
  @BindView(R.id.btn_to_open)
  SuperTextView mBtnToOpen;

  /**
   * Package name read from the arguments in onCreateView and passed to findGuideFragment.
   */
  private String pkgName;

  public static TutorialShenyinFragment newInstance(String pkg) {
    TutorialShenyinFragment fragment = new TutorialShenyinFragment();
    Bundle bundle = new Bundle();
    // This bundle key must match the one read in onCreateView.
    bundle.putString("TutorialShenyinFragment", pkg);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_usb_debug, container, false);

    // Views must be bound before the setup calls below touch the fields; the returned Unbinder is
    // discarded.
    ButterKnife.bind(this,view);
    mTvWebGuide.setVisibility(View.GONE);
    mStvAdbEnable.setVisibility(View.GONE);
    mStvAdbSecurityEnable.setVisibility(View.GONE);
    mBtnToOpen.setText(R.string.permission_background_guard_btn);
    mTvUsbDebugDesc.setText(R.string.permission_background_guard_usage_and_reason);
    mStvUsbDbug.setText(R.string.permission_background_guard_title);

    // The illustration resource is chosen by PermissionUtils for the current activity's device.
    int mUsbDebugImage = PermissionUtils.GuideResources.getBackgroundLimitImage(_mActivity);
    mIvImageDesc.setImageResource(mUsbDebugImage);

    pkgName = getArguments() != null ? getArguments().getString("TutorialShenyinFragment") : "";
    return view;
  }

  @OnClick(R.id.btn_to_open)
  void onClick(View view) {
    if (view.getId() == R.id.btn_to_open) {
      if (!PermissionUtils.AdbPermission.isTutorialPermissionGranted()) {
        boolean isJumpSuccess = PermissionUtils.SettingsJumper.openPowerSaverSettings(_mActivity);
        if (isJumpSuccess) {
          // The settings screen opened, so 500 ms later the floating tip with the close-limit
          // guide text is shown over it.
          view.postDelayed(this::openSettingPage, 500L);
        } else {
          ToastUtil.showToast(_mActivity, R.string.permission_setting_auto_open_failed, Toast.LENGTH_LONG);
          PermissionUtils.SettingsJumper.openSettings(_mActivity);
        }
        // The flag is set on both the success and the fallback path, so the next onSupportVisible
        // asks whether the limit was closed.
        PrefsManager.getInstance().putValue("need_show_shenyin_tips", true);
        return;
      }

      // A null result from findGuideFragment is handled by the start override below.
      start(PermissionUtils.findGuideFragment(_mActivity,
          HJDeviceManager.getInstance().getSelectedHJDevice(), pkgName));
    }
  }

  private void openSettingPage() {
    bindFloatAction(PermissionUtils.GuideResources.getBackgroundLimitCloseGuide(_mActivity));
  }

  @Override
  public void start(@Nullable ISupportFragment targetFragment) {
    // A null target means no next guide page, so the tutorial screen is reopened instead.
    if (targetFragment == null) {
      PermissionUtils.SettingsJumper.openTutorial(_mActivity);
    } else {
      super.start(targetFragment);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Any floating tip left over from settings is dismissed when the page resumes.
    dismissFloat();
  }

  @Override
  public void onSupportVisible() {
    super.onSupportVisible();
    refreshButtonState();
  }

  private void refreshButtonState() {
    if (!PermissionUtils.AdbPermission.isTutorialPermissionGranted()) {
      mBtnToOpen.setText(R.string.permission_background_guard_btn);
    } else {
      mBtnToOpen.setText(R.string.drag_view_setting_bar_btn_next);
      // The flag is cleared before performClick, which re-enters onClick. Because the permission
      // is now granted, that click starts the next guide page and no dialog follows.
      PrefsManager.getInstance().putValue("need_show_shenyin_tips", false);
      mBtnToOpen.performClick();
    }

    // When not granted and the button was pressed earlier, the flag is true here; it is then
    // cleared so the dialog shows once per press.
    boolean needShowShenyinTips = (Boolean) PrefsManager.getInstance().getValue("need_show_shenyin_tips", false);
    if (needShowShenyinTips) {
      showCannotDetectDialog();
      PrefsManager.getInstance().putValue("need_show_shenyin_tips", false);
    }
  }

  protected void showCannotDetectDialog() {
    SimpleDialogFragment mDialogFragment = SimpleDialogFragment.newInstance(1,
        getString(R.string.dragv_feedback_detect_hint_name),
        getString(R.string.permission_background_limit_cannot_detected_promt),
        getString(R.string.dialog_button_limit_closed),
        getString(R.string.tips_go_look));
    // Confirming stores true under the "TutorialShenyinFragment" preference and re-runs
    // refreshButtonState. Cancelling presses the button again to reopen settings; the checkbox
    // callback is ignored.
    mDialogFragment.setListener(new SimpleDialogFragment.DialogCallback() {
      @Override
      public void onConfirm(int type) {
        PrefsManager.getInstance().putValue("TutorialShenyinFragment", true);
        refreshButtonState();
      }

      @Override
      public void onCancel(int type) {
        mBtnToOpen.performClick();
      }

      @Override
      public void onChecked(int type, boolean checked) {
      }
    });
    // With no fragment manager the dialog is not shown.
    if (getFragmentManager() != null) {
      mDialogFragment.show(getFragmentManager(), "cannot_detect_permission");
    }
  }

  private void bindFloatAction(String txtTips) {
    // The tip is an overlay, so without float permission nothing is shown and the case is only
    // logged.
    if (!PermissionUtils.AdbPermission.isFloatPermissionGranted(_mActivity)) {
      MelvivanLog.info("TutorialShenyinFragment", "no float permission");
      return;
    }
    if (_mActivity != null) {
      PermissionUtils.FloatTipsWindow.getInstance().show2(txtTips, this::onFloatConfirmed);
    } else {
      MelvivanLog.error("TutorialShenyinFragment", "getActivity == null");
    }
  }
  /**
   * Confirming the tip removes it and reopens the tutorial screen.
   */
  private void onFloatConfirmed(View view) {
    dismissFloat();
    PermissionUtils.SettingsJumper.openTutorial((Context) _mActivity);
  }
  private void dismissFloat() {
    PermissionUtils.FloatTipsWindow.getInstance().dismiss();
  }

  @Override
  public boolean onBackPressedSupport() {
    // With more than one back stack entry the page pops; otherwise it reopens the tutorial. Both
    // paths consume the back press.
    if (getFragmentManager().getBackStackEntryCount() > 1) {
      pop();
    } else {
      PermissionUtils.SettingsJumper.openTutorial(_mActivity);
    }
    return true;
  }
}
