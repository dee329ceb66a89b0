/*
 * Binds the four child views of an HjConfigItem to its fields, the way ButterKnife.bind does. The
 * constructor looks up each view by id and type in the source view and fails if one is missing.
 * unbind() clears the fields afterward.
 */
package com.melvivan.utman.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import com.melvivan.utman.R;

public class HjConfigItem_ViewBinding implements Unbinder {
  private HjConfigItem target;

  @UiThread
  public HjConfigItem_ViewBinding(HjConfigItem target, View source) {
    this.target = target;

    target.mAtvFlag = Utils.findRequiredViewAsType(source, R.id.config_item_flag, "field 'mAtvFlag'", AppCompatTextView.class);
    target.mAtvTitle = Utils.findRequiredViewAsType(source, R.id.config_item_title, "field 'mAtvTitle'", AppCompatTextView.class);
    target.mAtvShortcut = Utils.findRequiredViewAsType(source, R.id.config_item_shortcut_key, "field 'mAtvShortcut'", AppCompatTextView.class);
    target.mAIvDoubt = Utils.findRequiredViewAsType(source, R.id.check_box_chose, "field 'mAIvDoubt'", AppCompatImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target reference doubles as the bound flag, so a second unbind finds it null and throws.
    HjConfigItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAtvFlag = null;
    target.mAtvTitle = null;
    target.mAtvShortcut = null;
    target.mAIvDoubt = null;
  }
}
