/*
 * Binds MainDeleteGameDialog's title and two buttons by id; both buttons route clicks to
 * onViewClick, and unbind clears the fields and listeners.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainDeleteGameDialog_ViewBinding implements Unbinder {
  private MainDeleteGameDialog target;

  private View cancelView;

  private View ensureView;

  @UiThread
  public MainDeleteGameDialog_ViewBinding(MainDeleteGameDialog target, View source) {
    this.target = target;

    View view;
    // Each button is both a bound field and a click source, and the clicked view is passed on so
    // that onViewClick can switch on its id.
    view = Utils.findRequiredView(source, R.id.delete_cancel, "field 'mDeleteCancel' and method 'onViewClick'");
    target.mDeleteCancel = Utils.castView(view, R.id.delete_cancel, "field 'mDeleteCancel'", AppCompatTextView.class);
    cancelView = view;
    // The debouncing listener ignores a repeat click that arrives before the main thread's next
    // posted task, so one tap yields one onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_ensure, "field 'mDeleteEnsure' and method 'onViewClick'");
    target.mDeleteEnsure = Utils.castView(view, R.id.delete_ensure, "field 'mDeleteEnsure'", AppCompatTextView.class);
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The title is bound only as a field, with no click handling.
    target.mDeleteTitle = Utils.findRequiredViewAsType(source, R.id.delete_title, "field 'mDeleteTitle'", AppCompatTextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MainDeleteGameDialog target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteCancel = null;
    target.mDeleteEnsure = null;
    target.mDeleteTitle = null;

    // Clearing both listeners drops their references back to the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
