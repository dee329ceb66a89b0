/*
 * Binds the views of TutorialDeviceInfoFragment's layout into its fields and wires two click
 * targets, following ButterKnife's Unbinder contract. The constructor looks up each required view
 * by id in the given source view, casts it and assigns it to the fragment. The web guide text and
 * the open button also get debouncing listeners that forward to the fragment's onClick. unbind
 * must run once, after the constructor: it nulls the fragment's fields and detaches both
 * listeners, and a second call throws.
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

public class TutorialDeviceInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private TutorialDeviceInfoFragment target;

  /**
   * Kept only so unbind can clear this view's click listener; toOpenView below serves the same
   * purpose.
   */
  private View webGuideView;

  private View toOpenView;

  @UiThread
  public TutorialDeviceInfoFragment_ViewBinding(final TutorialDeviceInfoFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.mStvUsbDbug = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvUsbDbug'", SuperTextView.class);
    target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
    target.mStvAdbSecurityEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_security_enable, "field 'mStvAdbSecurityEnable'", SuperTextView.class);
    target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
    // Fetched as a plain View first because the same view is both cast into a field and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'");
    target.mTvWebGuide = Utils.castView(view, R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
    webGuideView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTvUsbDebugDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvUsbDebugDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'");
    target.mBtnToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mBtnToOpen'", SuperTextView.class);
    toOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialDeviceInfoFragment target = this.target;
    // Reading the field into a local and nulling it first makes a second unbind fail fast instead
    // of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvUsbDbug = null;
    target.mStvAdbEnable = null;
    target.mStvAdbSecurityEnable = null;
    target.mIvImageDesc = null;
    target.mTvWebGuide = null;
    target.mTvUsbDebugDesc = null;
    target.mBtnToOpen = null;

    // Clearing the listeners drops the views' references to the anonymous classes, which hold the
    // fragment.
    webGuideView.setOnClickListener(null);
    webGuideView = null;
    toOpenView.setOnClickListener(null);
    toOpenView = null;
  }
}
