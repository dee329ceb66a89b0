/*
 * Binds MainFragment's views into its fields and routes clicks through DebouncingOnClickListener:
 * img_device, tv_device, img_info, tv_nick and img_setting go to onViewClick, while
 * tv_setting_teach and tv_add_game go to onViewClicked. Every clickable view is also kept in a
 * field of this class, so unbind can detach its listener. unbind clears the fragment's fields and
 * works once; a second call throws IllegalStateException.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private MainFragment target;

  /**
   * The fields below hold the clickable views (img_device, tv_device, img_info, tv_nick,
   * tv_setting_teach, tv_add_game, img_setting, in that order) only so unbind can clear their
   * listeners.
   */
  private View view2131296834;

  private View view2131296950;

  private View view2131296836;

  private View view2131296960;

  private View view2131296957;

  private View view2131296524;

  private View view2131296631;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // findRequired* fails with an exception naming the field when the layout lacks the id or the
    // view has the wrong type.
    target.mRcvGameContent = Utils.findRequiredViewAsType(source, R.id.main_rcv_game_content, "field 'mRcvGameContent'", RecyclerView.class);
    target.mTag = Utils.findRequiredView(source, R.id.view_tag, "field 'mTag'");
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_mygame_tag, "field 'mTvTag'", TextView.class);
    View view;
    // The view is looked up once as a plain View and then cast, so the same instance fills the
    // field and receives the listener.
    view = Utils.findRequiredView(source, R.id.img_device, "field 'imgDevice' and method 'onViewClick'");
    target.imgDevice = Utils.castView(view, R.id.img_device, "field 'imgDevice'", ImageView.class);
    view2131296834 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvConnectedTag = Utils.findRequiredViewAsType(source, R.id.tv_connected_tag, "field 'tvConnectedTag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_device, "field 'tvDevice' and method 'onViewClick'");
    target.tvDevice = Utils.castView(view, R.id.tv_device, "field 'tvDevice'", TextView.class);
    view2131296950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_info, "field 'img_info' and method 'onViewClick'");
    target.img_info = Utils.castView(view, R.id.img_info, "field 'img_info'", ImageView.class);
    view2131296836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nick, "field 'tvNick' and method 'onViewClick'");
    target.tvNick = Utils.castView(view, R.id.tv_nick, "field 'tvNick'", TextView.class);
    view2131296960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_teach, "field 'tvSettingTeach' and method 'onViewClicked'");
    target.tvSettingTeach = Utils.castView(view, R.id.tv_setting_teach, "field 'tvSettingTeach'", TextView.class);
    view2131296957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_game, "field 'tvAddGame' and method 'onViewClicked'");
    target.tvAddGame = Utils.castView(view, R.id.tv_add_game, "field 'tvAddGame'", TextView.class);
    view2131296524 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The raw ConvenientBanner class is used because generic type arguments cannot be checked at
    // runtime.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", ConvenientBanner.class);
    // img_setting gets only a click listener; MainFragment has no field for it.
    view = Utils.findRequiredView(source, R.id.img_setting, "method 'onViewClick'");
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Nulls every fragment field, then detaches each retained view's listener, so no click can reach
   * the fragment after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvGameContent = null;
    target.mTag = null;
    target.mTvTag = null;
    target.imgDevice = null;
    target.tvConnectedTag = null;
    target.tvDevice = null;
    target.img_info = null;
    target.tvNick = null;
    target.tvSettingTeach = null;
    target.tvAddGame = null;
    target.banner = null;

    view2131296834.setOnClickListener(null);
    view2131296834 = null;
    view2131296950.setOnClickListener(null);
    view2131296950 = null;
    view2131296836.setOnClickListener(null);
    view2131296836 = null;
    view2131296960.setOnClickListener(null);
    view2131296960 = null;
    view2131296957.setOnClickListener(null);
    view2131296957 = null;
    view2131296524.setOnClickListener(null);
    view2131296524 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
  }
}
