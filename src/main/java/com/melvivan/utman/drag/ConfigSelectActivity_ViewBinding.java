/*
 * Wires a ConfigSelectActivity to its layout with ButterKnife. The constructor looks up each
 * required view by id, stores it in the activity's field and attaches debounced click handlers;
 * unbind reverses all of it. Four clickable views share onViewClicked, which receives the clicked
 * view so the activity can tell them apart, while the apply button calls onBtnApplyClicked. unbind
 * may run only once after construction, and a second call throws.
 */
package com.melvivan.utman.drag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConfigSelectActivity_ViewBinding implements Unbinder {
  private ConfigSelectActivity target;

  /**
   * These clickable views are kept so unbind can detach their listeners after the activity's
   * fields are cleared.
   */
  private View fmBackView;
  private View mSupBtnView;
  private View btnApplyView;
  private View tvOfficalTitleView;
  private View tvDefineTitleView;

  @UiThread
  public ConfigSelectActivity_ViewBinding(ConfigSelectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.fm_back, "field 'fmBack' and method 'onViewClicked'");
    // castView fails with the field name if the view is not a FrameLayout.
    target.fmBack = Utils.castView(view, R.id.fm_back, "field 'fmBack'", FrameLayout.class);
    fmBackView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the current one is
    // dispatched, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSupBtn, "field 'mSupBtn' and method 'onViewClicked'");
    target.mSupBtn = Utils.castView(view, R.id.mSupBtn, "field 'mSupBtn'", Button.class);
    mSupBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views without click handlers are looked up and type-checked in one step.
    target.imgConfigPreview = Utils.findRequiredViewAsType(source, R.id.img_config_preview, "field 'imgConfigPreview'", ImageView.class);
    target.fmContainer = Utils.findRequiredViewAsType(source, R.id.fm_preview_container, "field 'fmContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'btnApply' and method 'onBtnApplyClicked'");
    target.btnApply = Utils.castView(view, R.id.btn_apply, "field 'btnApply'", Button.class);
    btnApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other handlers, this one does not pass the clicked view.
        target.onBtnApplyClicked();
      }
    });
    target.rvMenus = Utils.findRequiredViewAsType(source, R.id.rv_menus, "field 'rvMenus'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_offical_title, "field 'tvOfficalTitle' and method 'onViewClicked'");
    target.tvOfficalTitle = Utils.castView(view, R.id.tv_offical_title, "field 'tvOfficalTitle'", TextView.class);
    tvOfficalTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_define_title, "field 'tvDefineTitle' and method 'onViewClicked'");
    target.tvDefineTitle = Utils.castView(view, R.id.tv_define_title, "field 'tvDefineTitle'", TextView.class);
    tvDefineTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rvMappings = Utils.findRequiredViewAsType(source, R.id.rv_mappings, "field 'rvMappings'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigSelectActivity target = this.target;
    // target is cleared before the fields, so a second unbind hits this exception instead of
    // touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fmBack = null;
    target.mSupBtn = null;
    target.imgConfigPreview = null;
    target.fmContainer = null;
    target.btnApply = null;
    target.rvMenus = null;
    target.tvOfficalTitle = null;
    target.tvDefineTitle = null;
    target.rvMappings = null;

    // Removing the listeners stops the views from calling back into the activity.
    fmBackView.setOnClickListener(null);
    fmBackView = null;
    mSupBtnView.setOnClickListener(null);
    mSupBtnView = null;
    btnApplyView.setOnClickListener(null);
    btnApplyView = null;
    tvOfficalTitleView.setOnClickListener(null);
    tvOfficalTitleView = null;
    tvDefineTitleView.setOnClickListener(null);
    tvDefineTitleView = null;
  }
}
