package com.melvivan.utman.drag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;

public class FourSupActivity_ViewBinding implements Unbinder {
  private FourSupActivity target;

  @UiThread
  public FourSupActivity_ViewBinding(FourSupActivity target, View source) {
    this.target = target;

    target.btn_apply = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btn_apply, "field 'btn_apply'", Button.class);
    target.mRvSupConfigs = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mRvSupConfigs, "field 'mRvSupConfigs'", RecyclerView.class);
    target.rv_menus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_menus, "field 'rv_menus'", RecyclerView.class);
    target.mTvInfo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mTvInfo, "field 'mTvInfo'", TextView.class);
    target.mFmBack = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mFmBack, "field 'mFmBack'", FrameLayout.class);
    target.mSeekbarScaleVer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mSeekbarScaleVer, "field 'mSeekbarScaleVer'", BubbleSeekBar.class);
    target.mSeekbarScaleHor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mSeekbarScaleHor, "field 'mSeekbarScaleHor'", BubbleSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FourSupActivity target = this.target;
    // Unbinding is allowed only once; the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Views are dropped so the activity no longer holds them after unbinding.
    target.btn_apply = null;
    target.mRvSupConfigs = null;
    target.rv_menus = null;
    target.mTvInfo = null;
    target.mFmBack = null;
    target.mSeekbarScaleVer = null;
    target.mSeekbarScaleHor = null;
  }
}
