/*
 * Looks up seven views of the fragment's layout by id and assigns them into the target's fields.
 * Clicks on the web-guide text and the open button are routed into the target's single onClick,
 * which receives the clicked view. Both clickable views are also kept here so unbind can detach
 * their listeners. unbind nulls every bound field and the target, after which any further unbind
 * throws.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialShenyinFragment_ViewBinding implements Unbinder {
  private TutorialShenyinFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view; btnToOpenView serves the
   * same purpose for the button.
   */
  private View webGuideView;
  private View btnToOpenView;

  @UiThread
  public TutorialShenyinFragment_ViewBinding(TutorialShenyinFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from the layout or the view is not of the
    // given class, and the quoted text names the field in that error.
    target.mStvUsbDbug = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvUsbDbug'", SuperTextView.class);
    target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
    target.mStvAdbSecurityEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_security_enable, "field 'mStvAdbSecurityEnable'", SuperTextView.class);
    target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'");
    target.mTvWebGuide = Utils.castView(view, R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
    webGuideView = view;
    // The debouncing listener drops further clicks until a re-enable step posted after the first
    // click has run, so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvUsbDebugDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvUsbDebugDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'");
    target.mBtnToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mBtnToOpen'", SuperTextView.class);
    btnToOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialShenyinFragment target = this.target;
    // Guards against a second unbind: the target is copied to a local and cleared first, and the
    // fields are then nulled through the local.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvUsbDbug = null;
    target.mStvAdbEnable = null;
    target.mStvAdbSecurityEnable = null;
    target.mIvImageDesc = null;
    target.mTvWebGuide = null;
    target.mTvUsbDebugDesc = null;
    target.mBtnToOpen = null;

    webGuideView.setOnClickListener(null);
    webGuideView = null;
    btnToOpenView.setOnClickListener(null);
    btnToOpenView = null;
  }
}
