/*
 * Connects SettingActivity's annotated fields and its onViewClick handler to views found under a
 * root view, and undoes this in unbind. Each lookup is the required kind, which throws if the id
 * is missing or the view has the wrong type. The four clickable views are kept in fields so unbind
 * can detach their listeners, and each listener is a DebouncingOnClickListener, which suppresses
 * repeated clicks in quick succession.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.SettingItemView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewFixActive;

  private View viewDeleteAllData;

  private View viewAbout;

  private View viewGameStrategy;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The window's decor view is used as the root so any view in the activity layout can be found;
    // the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_tool_bar, "field 'mToolbar'", Toolbar.class);
    target.mSivForce = Utils.findRequiredViewAsType(source, R.id.key_touch_force, "field 'mSivForce'", SettingItemView.class);
    target.mSivFloatViewShowAll = Utils.findRequiredViewAsType(source, R.id.key_float_view_show_all, "field 'mSivFloatViewShowAll'", SettingItemView.class);
    target.stiv_not_check_top = Utils.findRequiredViewAsType(source, R.id.stiv_not_check_top, "field 'stiv_not_check_top'", SettingItemView.class);
    target.stiv_com_udp = Utils.findRequiredViewAsType(source, R.id.stiv_com_udp, "field 'stiv_com_udp'", SettingItemView.class);
    target.stiv_show_float_tips = Utils.findRequiredViewAsType(source, R.id.stiv_show_float_tips, "field 'stiv_show_float_tips'", SettingItemView.class);
    target.stiv_float_tips_alpha = Utils.findRequiredViewAsType(source, R.id.stiv_float_tips_alpha, "field 'stiv_float_tips_alpha'", SettingItemView.class);
    target.stiv_useai = Utils.findRequiredViewAsType(source, R.id.stiv_useai, "field 'stiv_useai'", SettingItemView.class);
    // Looked up once as a plain View and then cast, so the same view serves both the field and the
    // click listener; the description text names both for the error message.
    view = Utils.findRequiredView(source, R.id.fix_active, "field 'mSivFixActive' and method 'onViewClick'");
    target.mSivFixActive = Utils.castView(view, R.id.fix_active, "field 'mSivFixActive'", SettingItemView.class);
    viewFixActive = view;
    // The listener captures target and forwards every click to onViewClick, which dispatches on
    // the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_all_data, "field 'mDeleteData' and method 'onViewClick'");
    target.mDeleteData = Utils.castView(view, R.id.delete_all_data, "field 'mDeleteData'", SettingItemView.class);
    viewDeleteAllData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_strategy, "field 'mSivGameModel' and method 'onViewClick'");
    target.mSivGameModel = Utils.castView(view, R.id.game_strategy, "field 'mSivGameModel'", SettingItemView.class);
    viewGameStrategy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.seekbar_tips_alpha = Utils.findRequiredViewAsType(source, R.id.seekbar_tips_alpha, "field 'seekbar_tips_alpha'", SeekBar.class);
    // The about item has no field, only a click listener, and is kept in viewAbout so unbind can
    // detach it.
    view = Utils.findRequiredView(source, R.id.about, "method 'onViewClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSivForce = null;
    target.mSivFloatViewShowAll = null;
    target.stiv_not_check_top = null;
    target.stiv_com_udp = null;
    target.stiv_show_float_tips = null;
    target.stiv_float_tips_alpha = null;
    target.stiv_useai = null;
    target.mSivFixActive = null;
    target.mDeleteData = null;
    target.mSivGameModel = null;
    target.seekbar_tips_alpha = null;

    // Detaching the listeners drops the views' references, through the captured target, to the
    // activity.
    viewFixActive.setOnClickListener(null);
    viewFixActive = null;
    viewDeleteAllData.setOnClickListener(null);
    viewDeleteAllData = null;
    viewGameStrategy.setOnClickListener(null);
    viewGameStrategy = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
  }
}
