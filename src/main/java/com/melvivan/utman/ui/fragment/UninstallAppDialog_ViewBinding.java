/*
 * Looks up six views of the dialog's layout by id and assigns them to its fields, and unbind nulls
 * them again together with the target. No click listeners are set here, because the dialog wires
 * its own in initViews.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

/**
 * Binds six views of the dialog and clears them on unbind. Can be used for only one bind/unbind
 * cycle.
 */
public class UninstallAppDialog_ViewBinding implements Unbinder {
  private UninstallAppDialog target;

  @UiThread
  public UninstallAppDialog_ViewBinding(UninstallAppDialog target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if the id is missing or the view has another
    // class.
    target.mRcv = Utils.findRequiredViewAsType(source, R.id.rcv_item_container, "field 'mRcv'", RecyclerView.class);
    target.mCbNotTips = Utils.findRequiredViewAsType(source, R.id.cb_not_tips_agin, "field 'mCbNotTips'", CheckBox.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UninstallAppDialog target = this.target;
    // The target is cleared before the fields, so a repeated unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcv = null;
    target.mCbNotTips = null;
    target.mBtnCancel = null;
    target.mIvSetting = null;
    target.mTvDesc = null;
    target.mTvTitle = null;
  }
}
