/*
 * Wires TutorialReadAppInfoFragment's title, description, image and open-button fields to views
 * found by id in the given root view. Clicks on the open button and the ensure link go through
 * debouncing listeners to the fragment's onViewClicked. unbind undoes all of this exactly once: it
 * nulls the fields, clears both listeners and throws on a repeat call.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialReadAppInfoFragment_ViewBinding implements Unbinder {
  /**
   * The null left by unbind is the marker for already-cleared bindings.
   */
  private TutorialReadAppInfoFragment target;

  private View toOpenView;

  private View ensureView;

  @UiThread
  public TutorialReadAppInfoFragment_ViewBinding(final TutorialReadAppInfoFragment target,
      View source) {
    this.target = target;

    View view;
    // Lookups throw at bind time if the layout lacks an id or holds a view of another type.
    target.mStvTitle = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvTitle'", SuperTextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvDesc'", TextView.class);
    target.mIvDesc = Utils.findRequiredViewAsType(source, R.id.iv_permission_image, "field 'mIvDesc'", ImageView.class);
    // Located as a plain View so it can be both cast into mStvToOpen and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mStvToOpen' and method 'onViewClicked'");
    target.mStvToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mStvToOpen'", SuperTextView.class);
    toOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The ensure link only has a click handler and no field, so it is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.tv_permission_ensure, "method 'onViewClicked'");
    ensureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialReadAppInfoFragment target = this.target;
    // Clearing target before touching views means a repeated call throws instead of failing on
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStvTitle = null;
    target.mTvDesc = null;
    target.mIvDesc = null;
    target.mStvToOpen = null;

    // Removing the listeners frees the views' references to the fragment.
    toOpenView.setOnClickListener(null);
    toOpenView = null;
    ensureView.setOnClickListener(null);
    ensureView = null;
  }
}
