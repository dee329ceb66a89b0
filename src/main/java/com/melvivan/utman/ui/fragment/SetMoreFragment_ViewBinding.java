package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

/**
 * Binds the logout view of SetMoreFragment. No click listener is set here; initViews adds one.
 */
public class SetMoreFragment_ViewBinding implements Unbinder {
  private SetMoreFragment target;

  @UiThread
  public SetMoreFragment_ViewBinding(SetMoreFragment target, View source) {
    this.target = target;

    target.logoutButton = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logoutButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetMoreFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoutButton = null;
  }
}
