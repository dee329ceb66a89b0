/*
 * Binds the fragment's banner RecyclerView from the inflated layout and nulls it on unbind.
 * Because target is cleared on the first unbind, a second call throws IllegalStateException.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

public class BannerFragment_ViewBinding implements Unbinder {
  private BannerFragment target;

  @UiThread
  public BannerFragment_ViewBinding(BannerFragment target, View source) {
    // Kept so that unbind can null the field set below.
    this.target = target;

    target.mRvBanner = Utils.findRequiredViewAsType(source, R.id.rv_banner, "field 'mRvBanner'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvBanner = null;
  }
}
