/*
 * Binds a DeviceSelectActivity's grid field and routes taps on the back image to onViewClicked(),
 * undoing both in unbind.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceSelectActivity_ViewBinding implements Unbinder {
  private DeviceSelectActivity target;

  /**
   * The back view is kept only so unbind can detach its listener; the target has no field for it.
   */
  private View view2131296728;

  @UiThread
  public DeviceSelectActivity_ViewBinding(DeviceSelectActivity target) {
    // Searches the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceSelectActivity_ViewBinding(final DeviceSelectActivity target, View source) {
    this.target = target;

    View view;
    target.rvDevTypeList = Utils.findRequiredViewAsType(source, R.id.rv_dev_type_list, "field 'rvDevTypeList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    view2131296728 = view;
    // Rapid repeat taps are dropped before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSelectActivity target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevTypeList = null;

    view2131296728.setOnClickListener(null);
    view2131296728 = null;
  }
}
