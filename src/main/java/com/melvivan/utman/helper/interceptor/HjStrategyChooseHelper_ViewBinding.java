/*
 * Fills the chooser's five view fields from a root view and clears them on unbind, in the binding
 * form ButterKnife.bind(target, view) uses. Each lookup throws if its id is missing or of the
 * wrong type, with the field name in the message.
 */
package com.melvivan.utman.helper.interceptor;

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

public class HjStrategyChooseHelper_ViewBinding implements Unbinder {
  private HjStrategyChooseHelper target;

  @UiThread
  public HjStrategyChooseHelper_ViewBinding(HjStrategyChooseHelper target, View source) {
    this.target = target;

    target.mRcvContainer = Utils.findRequiredViewAsType(source, R.id.rcv_item_container, "field 'mRcvContainer'", RecyclerView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target.mCbNoTips = Utils.findRequiredViewAsType(source, R.id.cb_not_tips_agin, "field 'mCbNoTips'", CheckBox.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HjStrategyChooseHelper target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvContainer = null;
    target.mBtnCancel = null;
    target.mCbNoTips = null;
    target.mIvSetting = null;
    target.mTvDesc = null;
  }
}
