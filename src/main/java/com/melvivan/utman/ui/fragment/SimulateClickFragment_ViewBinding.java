package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.Utils;

/**
 * Binds mStvDesc of SimulateClickFragment from the layout. A missing id throws during binding.
 */
public class SimulateClickFragment_ViewBinding implements Unbinder {
  private SimulateClickFragment target;

  @UiThread
  public SimulateClickFragment_ViewBinding(SimulateClickFragment target, View source) {
    this.target = target;

    target.mStvDesc = Utils.findRequiredViewAsType(source, R.id.stv_desc, "field 'mStvDesc'", SuperTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimulateClickFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvDesc = null;
  }
}
