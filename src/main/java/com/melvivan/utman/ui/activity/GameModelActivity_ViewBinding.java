/*
 * Connects GameModelActivity's fields and click handling to its inflated layout, and removes those
 * connections again. The constructor looks up the toolbar and the four setting rows and assigns
 * them to the activity's fields. It also gives each row and the reset button a listener that
 * forwards to onViewClick. Each clickable view is kept in a field of its own, so unbind can detach
 * its listener after the activity's fields are nulled; unbind can run only once.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.SettingItemView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GameModelActivity_ViewBinding implements Unbinder {
  private GameModelActivity target;

  private View autoClickView;
  private View utmanClickView;
  private View xiaoYClickView;
  private View goPlayClickView;
  private View resetClickView;

  @UiThread
  public GameModelActivity_ViewBinding(GameModelActivity target) {
    // With no root given, lookups search the whole window decor view, so the content view must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameModelActivity_ViewBinding(final GameModelActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the field when the id is absent or has the
    // wrong type, instead of leaving the field null.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.common_tool_bar, "field 'mToolBar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.game_model_auto, "field 'mSIVAuto' and method 'onViewClick'");
    target.mSIVAuto = Utils.castView(view, R.id.game_model_auto, "field 'mSIVAuto'", SettingItemView.class);
    autoClickView = view;
    // The debouncing listener filters rapid repeat clicks before onViewClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_model_utman, "field 'mSIVUtman' and method 'onViewClick'");
    target.mSIVUtman = Utils.castView(view, R.id.game_model_utman, "field 'mSIVUtman'", SettingItemView.class);
    utmanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_model_xiaoy, "field 'mSIVXiaoY' and method 'onViewClick'");
    target.mSIVXiaoY = Utils.castView(view, R.id.game_model_xiaoy, "field 'mSIVXiaoY'", SettingItemView.class);
    xiaoYClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.game_model_goplay, "field 'mSIVGoPlay' and method 'onViewClick'");
    target.mSIVGoPlay = Utils.castView(view, R.id.game_model_goplay, "field 'mSIVGoPlay'", SettingItemView.class);
    goPlayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The reset button has no field in the activity; its view is kept only so unbind can detach
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onViewClick'");
    resetClickView = view;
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
    GameModelActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mSIVAuto = null;
    target.mSIVUtman = null;
    target.mSIVXiaoY = null;
    target.mSIVGoPlay = null;

    autoClickView.setOnClickListener(null);
    autoClickView = null;
    utmanClickView.setOnClickListener(null);
    utmanClickView = null;
    xiaoYClickView.setOnClickListener(null);
    xiaoYClickView = null;
    goPlayClickView.setOnClickListener(null);
    goPlayClickView = null;
    resetClickView.setOnClickListener(null);
    resetClickView = null;
  }
}
