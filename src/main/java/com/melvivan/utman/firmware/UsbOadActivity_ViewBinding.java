/*
 * Binds the activity's views by id into its fields and routes exit button clicks to onViewClicked;
 * unbind clears the fields and the listener again and may run only once.
 */
package com.melvivan.utman.firmware;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UsbOadActivity_ViewBinding implements Unbinder {
  private UsbOadActivity target;

  private View viewOadExitBtn;

  @UiThread
  public UsbOadActivity_ViewBinding(final UsbOadActivity target, View source) {
    this.target = target;

    View view;
    target.oadDeviceIcon = Utils.findRequiredViewAsType(source, R.id.oad_device_icon, "field 'oadDeviceIcon'", ImageView.class);
    target.oadInfoTextView = Utils.findRequiredViewAsType(source, R.id.oadInfoTextView, "field 'oadInfoTextView'", TextView.class);
    target.oadProgressBar = Utils.findRequiredViewAsType(source, R.id.oadProgressBar, "field 'oadProgressBar'", ProgressBar.class);
    target.oadSpeedTextView = Utils.findRequiredViewAsType(source, R.id.oadSpeedTextView, "field 'oadSpeedTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.oad_exit_btn, "field 'oadExitBtn' and method 'onViewClicked'");
    target.oadExitBtn = Utils.castView(view, R.id.oad_exit_btn, "field 'oadExitBtn'", Button.class);
    // Kept so unbind can remove the listener from the same view.
    viewOadExitBtn = view;
    // DebouncingOnClickListener drops a second click that arrives before it re-enables itself, so
    // a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.oadLogTextView = Utils.findRequiredViewAsType(source, R.id.oadLogTextView, "field 'oadLogTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsbOadActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oadDeviceIcon = null;
    target.oadInfoTextView = null;
    target.oadProgressBar = null;
    target.oadSpeedTextView = null;
    target.oadExitBtn = null;
    target.oadLogTextView = null;

    viewOadExitBtn.setOnClickListener(null);
    viewOadExitBtn = null;
  }
}
