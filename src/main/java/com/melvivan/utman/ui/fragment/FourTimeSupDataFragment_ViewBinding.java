/*
 * Binds the fragment's buttons, its two recyclers, the back frame and the two text fields from the
 * layout. Clicks on the vertical, horizontal, back and save views go to onClick. Each of those
 * four views is found once, cast into the fragment's field, kept in this object and given a
 * debouncing listener. unbind nulls every fragment field, detaches those listeners and drops the
 * kept views. Because target is cleared first, a second unbind throws IllegalStateException.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FourTimeSupDataFragment_ViewBinding implements Unbinder {
  private FourTimeSupDataFragment target;

  /**
   * Kept only so that unbind can remove the listener set on this view; the same holds for the
   * three fields below.
   */
  private View verticalBtnView;

  private View horBtnView;

  private View backView;

  private View saveBtnView;

  @UiThread
  public FourTimeSupDataFragment_ViewBinding(FourTimeSupDataFragment target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.mBtnVertical, "field 'mBtnVertical' and method 'onClick'");
    target.mBtnVertical = Utils.castView(view, R.id.mBtnVertical, "field 'mBtnVertical'", Button.class);
    verticalBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Hands the click to the fragment, which switches on the view's id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mBtnHor, "field 'mBtnHor' and method 'onClick'");
    target.mBtnHor = Utils.castView(view, R.id.mBtnHor, "field 'mBtnHor'", Button.class);
    horBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The recyclers, and later the text fields, take no click handler, so they are bound by type
    // only and need no kept reference.
    target.mVerRecycler = Utils.findRequiredViewAsType(source, R.id.mVerRecycler, "field 'mVerRecycler'", RecyclerView.class);
    target.mHorRecycler = Utils.findRequiredViewAsType(source, R.id.mHorRecycler, "field 'mHorRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fm_back, "field 'fmBack' and method 'onClick'");
    target.fmBack = Utils.castView(view, R.id.fm_back, "field 'fmBack'", FrameLayout.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSaveBtn, "field 'mSaveBtn' and method 'onClick'");
    target.mSaveBtn = Utils.castView(view, R.id.mSaveBtn, "field 'mSaveBtn'", Button.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.mTitle, "field 'mTitle'", EditText.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.mDesc, "field 'mDesc'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FourTimeSupDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so any later unbind call fails the check above.
    this.target = null;

    target.mBtnVertical = null;
    target.mBtnHor = null;
    target.mVerRecycler = null;
    target.mHorRecycler = null;
    target.fmBack = null;
    target.mSaveBtn = null;
    target.mTitle = null;
    target.mDesc = null;

    // Removing the listeners ends the views' references to the fragment through the anonymous
    // listeners.
    verticalBtnView.setOnClickListener(null);
    verticalBtnView = null;
    horBtnView.setOnClickListener(null);
    horBtnView = null;
    backView.setOnClickListener(null);
    backView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
