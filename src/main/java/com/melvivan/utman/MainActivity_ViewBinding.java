/*
 * Connects MainActivity to its layout. The constructor looks up each required view by id in
 * source, casts it to the field's type and stores it in the activity's @BindView fields. It also
 * attaches debounced click listeners to the menu icon and the how-to-set text, and both call
 * onViewClicked. unbind clears those fields and listeners, after which the binder cannot be used
 * again.
 */
package com.melvivan.utman;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private MainActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View viewImgMenu;

  private View viewTvHowToSet;

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the id is absent from the layout
    // or the view has another type.
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp_connect, "field 'vp'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.img_more, "field 'imgMore'", ImageView.class);
    target.llConnectedWrap = Utils.findRequiredViewAsType(source, R.id.ll_connected_wrap, "field 'llConnectedWrap'", LinearLayout.class);
    // Fetched as a plain View first because the same view both fills a field and receives a
    // listener.
    view = Utils.findRequiredView(source, R.id.img_menu, "field 'imgMenu' and method 'onViewClicked'");
    target.imgMenu = Utils.castView(view, R.id.img_menu, "field 'imgMenu'", ImageView.class);
    viewImgMenu = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_how_to_set, "field 'tvHowToSet' and method 'onViewClicked'");
    target.tvHowToSet = Utils.castView(view, R.id.tv_how_to_set, "field 'tvHowToSet'", TextView.class);
    viewTvHowToSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.main_tool_bar, "field 'mToolBar'", Toolbar.class);
    target.mTag = Utils.findRequiredView(source, R.id.view_tag, "field 'mTag'");
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_mygame_tag, "field 'mTvTag'", TextView.class);
    target.ll_main_content = Utils.findRequiredViewAsType(source, R.id.ll_main_content, "field 'll_main_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp = null;
    target.tabLayout = null;
    target.mTvTitle = null;
    target.tvDevice = null;
    target.imgMore = null;
    target.llConnectedWrap = null;
    target.imgMenu = null;
    target.tvHowToSet = null;
    target.mToolBar = null;
    target.mTag = null;
    target.mTvTag = null;
    target.ll_main_content = null;

    // Removing the listeners stops these views from calling back into the released activity.
    viewImgMenu.setOnClickListener(null);
    viewImgMenu = null;
    viewTvHowToSet.setOnClickListener(null);
    viewTvHowToSet = null;
  }
}
