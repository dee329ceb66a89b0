/*
 * Binds the views of a DragViewConfigKeyDivideUtman layout into that object's fields and routes
 * taps on five option buttons to its onViewClick method. The constructor looks up each view by id
 * in source, casts it and stores it on the target. For the five clickable views it also keeps the
 * view in a field of its own, so unbind can detach the listener later. unbind reverses this: it
 * nulls the target's fields, clears the five click listeners and drops the references, and a
 * second call fails because target is already null.
 */
package com.melvivan.utman.drag.views.config;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.widget.TextButtonSelector;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DragViewConfigKeyDivideUtman_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private DragViewConfigKeyDivideUtman target;

  /**
   * Kept only so unbind can remove the click listener from this button; the other four view fields
   * do the same for their buttons.
   */
  private View viewClose;

  private View viewOpen;

  private View viewTwo;

  private View viewThree;

  private View viewFour;

  @UiThread
  public DragViewConfigKeyDivideUtman_ViewBinding(DragViewConfigKeyDivideUtman target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception that includes the quoted description when the
    // id is absent from source or the view has another type, so a layout missing any of these ids
    // cannot be bound.
    target.mSelector = Utils.findRequiredViewAsType(source, R.id.text_btn_selector, "field 'mSelector'", TextButtonSelector.class);
    View view;
    view = Utils.findRequiredView(source, R.id.drag_config_normal_avoid_eye_not_work_close, "field 'mStvClose' and method 'onViewClick'");
    target.mStvClose = Utils.castView(view, R.id.drag_config_normal_avoid_eye_not_work_close, "field 'mStvClose'", SuperTextView.class);
    viewClose = view;
    // The debouncing listener drops rapid repeat taps and passes the remaining ones to
    // target.onViewClick with the tapped view, so onViewClick must tell the five buttons apart by
    // the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drag_config_normal_avoid_eye_not_work_open, "field 'mStvOpen' and method 'onViewClick'");
    target.mStvOpen = Utils.castView(view, R.id.drag_config_normal_avoid_eye_not_work_open, "field 'mStvOpen'", SuperTextView.class);
    viewOpen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drag_config_normal_avoid_eye_not_work_two, "field 'mStvTwo' and method 'onViewClick'");
    target.mStvTwo = Utils.castView(view, R.id.drag_config_normal_avoid_eye_not_work_two, "field 'mStvTwo'", SuperTextView.class);
    viewTwo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drag_config_normal_avoid_eye_not_work_three, "field 'mStvThree' and method 'onViewClick'");
    target.mStvThree = Utils.castView(view, R.id.drag_config_normal_avoid_eye_not_work_three, "field 'mStvThree'", SuperTextView.class);
    viewThree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drag_config_normal_avoid_eye_not_work_four, "field 'mStvFour' and method 'onViewClick'");
    target.mStvFour = Utils.castView(view, R.id.drag_config_normal_avoid_eye_not_work_four, "field 'mStvFour'", SuperTextView.class);
    viewFour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mSettingArea = Utils.findRequiredViewAsType(source, R.id.drag_config_normal_setting_area, "field 'mSettingArea'", LinearLayout.class);
    target.ll_delay_time = Utils.findRequiredViewAsType(source, R.id.ll_delay_time, "field 'll_delay_time'", LinearLayout.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.drag_config_container_center_below_seekbar, "field 'mSeekBar'", BubbleSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DragViewConfigKeyDivideUtman target = this.target;
    // Guards against a second unbind; the field is copied to a local and nulled first, so the rest
    // of the method works on the captured target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSelector = null;
    target.mStvClose = null;
    target.mStvOpen = null;
    target.mStvTwo = null;
    target.mStvThree = null;
    target.mStvFour = null;
    target.mSettingArea = null;
    target.ll_delay_time = null;
    target.mSeekBar = null;

    // Listeners are removed through the kept views rather than through the target fields, which
    // were nulled just above.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOpen.setOnClickListener(null);
    viewOpen = null;
    viewTwo.setOnClickListener(null);
    viewTwo = null;
    viewThree.setOnClickListener(null);
    viewThree = null;
    viewFour.setOnClickListener(null);
    viewFour = null;
  }
}
