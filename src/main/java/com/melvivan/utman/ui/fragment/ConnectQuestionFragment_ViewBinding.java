/*
 * Binds the fragment's icon, text and image views from the layout and sends clicks on four of them
 * to onViewClicked through debouncing listeners. Each clickable view is also kept in its own field
 * so that unbind can later detach its listener. unbind nulls the fragment's fields and these
 * references. Because target is cleared first, a second unbind throws IllegalStateException
 * instead of touching nulled fields.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectQuestionFragment_ViewBinding implements Unbinder {
  private ConnectQuestionFragment target;

  private View goToSearchView;

  private View goSettingView;

  private View deviceView;

  private View moreView;

  @UiThread
  public ConnectQuestionFragment_ViewBinding(ConnectQuestionFragment target, View source) {
    this.target = target;

    target.imgDeviceIcon = Utils.findRequiredViewAsType(source, R.id.img_device_icon, "field 'imgDeviceIcon'", ImageView.class);
    // Reused for each clickable view: the view is found once, cast into the fragment field, stored
    // for unbind, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_goto_search, "field 'tvGotoSearch' and method 'onViewClicked'");
    target.tvGotoSearch = Utils.castView(view, R.id.tv_goto_search, "field 'tvGotoSearch'", TextView.class);
    goToSearchView = view;
    // Butterknife's debouncing listener ignores further clicks until the current one has been
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, and onViewClicked switches on its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_setting, "field 'tvGoSetting' and method 'onViewClicked'");
    target.tvGoSetting = Utils.castView(view, R.id.tv_go_setting, "field 'tvGoSetting'", TextView.class);
    goSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_device, "field 'tvDevice' and method 'onViewClicked'");
    target.tvDevice = Utils.castView(view, R.id.tv_device, "field 'tvDevice'", TextView.class);
    deviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_more, "field 'imgMore' and method 'onViewClicked'");
    target.imgMore = Utils.castView(view, R.id.img_more, "field 'imgMore'", ImageView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectQuestionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgDeviceIcon = null;
    target.tvGotoSearch = null;
    target.tvGoSetting = null;
    target.tvDevice = null;
    target.imgMore = null;

    // Detaching each listener drops the views' reference to the fragment through these anonymous
    // listeners once it is unbound.
    goToSearchView.setOnClickListener(null);
    goToSearchView = null;
    goSettingView.setOnClickListener(null);
    goSettingView = null;
    deviceView.setOnClickListener(null);
    deviceView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
