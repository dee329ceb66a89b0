/*
 * Looks up ActiveItemView's four child views by ID and assigns them to its fields, failing if any
 * view is missing or has another type. No listeners are attached, so unbind only nulls the fields;
 * it works once and throws if called again.
 */
package com.melvivan.utman.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

public class ActiveItemView_ViewBinding implements Unbinder {
  private ActiveItemView target;

  @UiThread
  public ActiveItemView_ViewBinding(ActiveItemView target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.xiaoy, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.active_desc, "field 'mTvDesc'", TextView.class);
    target.mIvPic = Utils.findRequiredViewAsType(source, R.id.active_img, "field 'mIvPic'", ImageView.class);
    target.mRadio = Utils.findRequiredViewAsType(source, R.id.xiaoy_radio_button, "field 'mRadio'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveItemView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mIvPic = null;
    target.mRadio = null;

  }
}
