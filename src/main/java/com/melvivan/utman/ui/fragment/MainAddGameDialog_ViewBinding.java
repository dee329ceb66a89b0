/*
 * Binds MainAddGameDialog's views: the constructor looks up the grid and the search box by id and
 * hooks the cancel view to cancelClicked, and unbind reverses this.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainAddGameDialog_ViewBinding implements Unbinder {
  private MainAddGameDialog target;

  private View cancelView;

  @UiThread
  public MainAddGameDialog_ViewBinding(MainAddGameDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw with the quoted field description when the id is missing from
    // the inflated layout.
    target.mRcvGameContent = Utils.findRequiredViewAsType(source, R.id.main_rcv_add_game_content, "field 'mRcvGameContent'", RecyclerView.class);
    target.auto_tv = Utils.findRequiredViewAsType(source, R.id.auto_tv, "field 'auto_tv'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.main_rcv_add_game_cancel, "method 'cancelClicked'");
    cancelView = view;
    // The debouncing listener ignores a repeat click that arrives before the main thread's next
    // posted task, so a double tap calls cancelClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    MainAddGameDialog target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRcvGameContent = null;
    target.auto_tv = null;

    // Removing the listener drops its reference back to the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
