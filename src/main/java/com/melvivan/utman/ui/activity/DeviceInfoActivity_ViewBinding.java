/*
 * Wires a DeviceInfoActivity's view fields to views found by id under a root view and attaches
 * click handlers: the four config labels and four config-message labels all call
 * onViewClicked(View), while the back image calls onViewClicked() with no argument. Each clicked
 * view is also kept in a private field so unbind can remove its listener after clearing the
 * target's fields. Construct after the layout is set, and call unbind once.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.FireCfgView;
import com.melvivan.utman.widget.InfoView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is how a second unbind is detected.
   */
  private DeviceInfoActivity target;

  /**
   * Views that got click listeners, kept so unbind can detach them; the other bound views need no
   * such field.
   */
  private View view2131297289;

  private View view2131297290;

  private View view2131297291;

  private View view2131297292;

  private View view2131297293;

  private View view2131297294;

  private View view2131297295;

  private View view2131297296;

  private View view2131296728;

  @UiThread
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    // The one-argument form searches the window's decor view, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    // Shared temporary: each clickable view is looked up as a plain View, cast for its field,
    // stored, and given its listener before the next lookup reuses the variable.
    View view;
    target.csConfig = Utils.findRequiredViewAsType(source, R.id.cs_config, "field 'csConfig'", ConstraintLayout.class);
    target.tvGunconfigTitle2 = Utils.findRequiredViewAsType(source, R.id.tv_gunconfig_title2, "field 'tvGunconfigTitle2'", TextView.class);
    // The description names both the field and the method, and appears in the exception thrown
    // when the id is not found.
    view = Utils.findRequiredView(source, R.id.tv_config1, "field 'tvConfig1' and method 'onViewClicked'");
    // castView checks that the view is a TextView before assigning it, failing with an error
    // otherwise.
    target.tvConfig1 = Utils.castView(view, R.id.tv_config1, "field 'tvConfig1'", TextView.class);
    view2131297289 = view;
    // Rapid repeat taps are dropped by the debouncing listener before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the tapped view, so the single handler receives which of the eight labels was
        // tapped.
        target.onViewClicked(v);
      }
    });
    // Same pattern as tv_config1, stored in its own field so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.tv_config2, "field 'tvConfig2' and method 'onViewClicked'");
    target.tvConfig2 = Utils.castView(view, R.id.tv_config2, "field 'tvConfig2'", TextView.class);
    view2131297290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config3, "field 'tvConfig3' and method 'onViewClicked'");
    target.tvConfig3 = Utils.castView(view, R.id.tv_config3, "field 'tvConfig3'", TextView.class);
    view2131297291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config4, "field 'tvConfig4' and method 'onViewClicked'");
    target.tvConfig4 = Utils.castView(view, R.id.tv_config4, "field 'tvConfig4'", TextView.class);
    view2131297292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The message labels share the same handler as the config labels.
    view = Utils.findRequiredView(source, R.id.tv_config_msg1, "field 'tvConfigMsg1' and method 'onViewClicked'");
    target.tvConfigMsg1 = Utils.castView(view, R.id.tv_config_msg1, "field 'tvConfigMsg1'", TextView.class);
    view2131297293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config_msg2, "field 'tvConfigMsg2' and method 'onViewClicked'");
    target.tvConfigMsg2 = Utils.castView(view, R.id.tv_config_msg2, "field 'tvConfigMsg2'", TextView.class);
    view2131297294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config_msg3, "field 'tvConfigMsg3' and method 'onViewClicked'");
    target.tvConfigMsg3 = Utils.castView(view, R.id.tv_config_msg3, "field 'tvConfigMsg3'", TextView.class);
    view2131297295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_config_msg4, "field 'tvConfigMsg4' and method 'onViewClicked'");
    target.tvConfigMsg4 = Utils.castView(view, R.id.tv_config_msg4, "field 'tvConfigMsg4'", TextView.class);
    view2131297296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The remaining fields are plain lookups with no listener, so unbind only nulls them.
    target.k5Config = Utils.findRequiredViewAsType(source, R.id.k5Config, "field 'k5Config'", LinearLayout.class);
    target.firecfg1 = Utils.findRequiredViewAsType(source, R.id.firecfg1, "field 'firecfg1'", FireCfgView.class);
    target.firecfg2 = Utils.findRequiredViewAsType(source, R.id.firecfg2, "field 'firecfg2'", FireCfgView.class);
    target.firecfg3 = Utils.findRequiredViewAsType(source, R.id.firecfg3, "field 'firecfg3'", FireCfgView.class);
    target.firecfg4 = Utils.findRequiredViewAsType(source, R.id.firecfg4, "field 'firecfg4'", FireCfgView.class);
    // A type mismatch between the layout and these widget classes fails here at bind time rather
    // than on first use.
    target.dev_device_interval = Utils.findRequiredViewAsType(source, R.id.dev_device_interval, "field 'dev_device_interval'", InfoView.class);
    target.dev_mouse_interval = Utils.findRequiredViewAsType(source, R.id.dev_mouse_interval, "field 'dev_mouse_interval'", InfoView.class);
    target.dev_k5_device_interval = Utils.findRequiredViewAsType(source, R.id.dev_k5_device_interval, "field 'dev_k5_device_interval'", InfoView.class);
    target.dev_k5_mouse_interval = Utils.findRequiredViewAsType(source, R.id.dev_k5_mouse_interval, "field 'dev_k5_mouse_interval'", InfoView.class);
    target.mAdvanceSettingView = Utils.findRequiredViewAsType(source, R.id.mAdvanceSettingView, "field 'mAdvanceSettingView'", InfoView.class);
    target.mAudioView = Utils.findRequiredViewAsType(source, R.id.mAudioView, "field 'mAudioView'", InfoView.class);
    target.mOriView = Utils.findRequiredViewAsType(source, R.id.mOriView, "field 'mOriView'", InfoView.class);
    target.mK5FlashLogView = Utils.findRequiredViewAsType(source, R.id.mK5FlashLogView, "field 'mK5FlashLogView'", InfoView.class);
    // Bound only to a method, so the target has no field for this view; its listener calls the
    // no-argument onViewClicked, a different overload from the labels' one.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
    view2131296728 = view;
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
    DeviceInfoActivity target = this.target;
    // Fails on a second call, once this.target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, in the same order.
    target.csConfig = null;
    target.tvGunconfigTitle2 = null;
    target.tvConfig1 = null;
    target.tvConfig2 = null;
    target.tvConfig3 = null;
    target.tvConfig4 = null;
    target.tvConfigMsg1 = null;
    target.tvConfigMsg2 = null;
    target.tvConfigMsg3 = null;
    target.tvConfigMsg4 = null;
    target.k5Config = null;
    target.firecfg1 = null;
    target.firecfg2 = null;
    target.firecfg3 = null;
    target.firecfg4 = null;
    target.dev_device_interval = null;
    target.dev_mouse_interval = null;
    target.dev_k5_device_interval = null;
    target.dev_k5_mouse_interval = null;
    target.mAdvanceSettingView = null;
    target.mAudioView = null;
    target.mOriView = null;
    target.mK5FlashLogView = null;

    // Detaching each listener drops the anonymous listener's reference to the target, then the
    // stored view reference is released.
    view2131297289.setOnClickListener(null);
    view2131297289 = null;
    view2131297290.setOnClickListener(null);
    view2131297290 = null;
    view2131297291.setOnClickListener(null);
    view2131297291 = null;
    view2131297292.setOnClickListener(null);
    view2131297292 = null;
    view2131297293.setOnClickListener(null);
    view2131297293 = null;
    view2131297294.setOnClickListener(null);
    view2131297294 = null;
    view2131297295.setOnClickListener(null);
    view2131297295 = null;
    view2131297296.setOnClickListener(null);
    view2131297296 = null;
    // The back image is detached like the labels even though the target has no field for it.
    view2131296728.setOnClickListener(null);
    view2131296728 = null;
  }
}
