/*
 * Binds LoadingActivity's animation view, icon and name label from the inflated layout, and clears
 * them again. A lookup throws with the field name if an id is missing or has another type. unbind
 * nulls the three fields and throws if it is called a second time.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.EatBeansView;

import butterknife.internal.Utils;

public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target) {
    // With no root given, lookups search the window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    target.mEatBeansView = Utils.findRequiredViewAsType(source, R.id.loading_anim, "field 'mEatBeansView'", EatBeansView.class);
    target.mAivAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'mAivAppIcon'", AppCompatImageView.class);
    target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'mTvAppName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEatBeansView = null;
    target.mAivAppIcon = null;
    target.mTvAppName = null;
  }
}
