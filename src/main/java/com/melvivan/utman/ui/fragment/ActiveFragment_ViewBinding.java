/*
 * Binds ActiveFragment to its layout. The constructor finds each required view in source, assigns
 * the six item fields and the toolbar, and attaches debouncing click listeners that forward to
 * onClick. It keeps a separate reference to each clickable view, including the next button, which
 * has no field, so unbind can detach every listener. unbind clears target first, and a second call
 * throws.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.ActiveItemView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActiveFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null value means the bindings have already been released.
   */
  private ActiveFragment target;

  /**
   * References to the clickable views are held here so unbind can remove their listeners after the
   * fragment's fields are nulled.
   */
  private View kmaxRadioView;

  private View kmax2RadioView;

  private View d3RadioView;

  private View xiaoyActiveView;

  private View king1ActiveView;

  private View k3ActiveView;

  /**
   * The next button exists only here; the fragment reaches it only through the onClick id switch.
   */
  private View toTheNextView;

  @UiThread
  public ActiveFragment_ViewBinding(final ActiveFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description names the field and
    // method for the error message.
    view = Utils.findRequiredView(source, R.id.kmax_radio_relative, "field 'kmax_radio_relative' and method 'onClick'");
    // castView checks that the view is an ActiveItemView before it is stored on the fragment.
    target.kmax_radio_relative = Utils.castView(view, R.id.kmax_radio_relative, "field 'kmax_radio_relative'", ActiveItemView.class);
    kmaxRadioView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.kmax2_radio_relative, "field 'kmax2_radio_relative' and method 'onClick'");
    target.kmax2_radio_relative = Utils.castView(view, R.id.kmax2_radio_relative, "field 'kmax2_radio_relative'", ActiveItemView.class);
    kmax2RadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.d3_radio_relative, "field 'd3_radio_relative' and method 'onClick'");
    target.d3_radio_relative = Utils.castView(view, R.id.d3_radio_relative, "field 'd3_radio_relative'", ActiveItemView.class);
    d3RadioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.xiaoy_active_relative, "field 'xiaoy_active_relative' and method 'onClick'");
    target.xiaoy_active_relative = Utils.castView(view, R.id.xiaoy_active_relative, "field 'xiaoy_active_relative'", ActiveItemView.class);
    xiaoyActiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.king1_active_relative, "field 'king1_active_relative' and method 'onClick'");
    target.king1_active_relative = Utils.castView(view, R.id.king1_active_relative, "field 'king1_active_relative'", ActiveItemView.class);
    king1ActiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.k3_active_relative, "field 'k3_active_relative' and method 'onClick'");
    target.k3_active_relative = Utils.castView(view, R.id.k3_active_relative, "field 'k3_active_relative'", ActiveItemView.class);
    k3ActiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The toolbar is bound as a field only; its navigation click is set by the fragment in
    // initViews.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_tool_bar, "field 'mToolbar'", Toolbar.class);
    // Bound only for its click, with no field on the fragment.
    view = Utils.findRequiredView(source, R.id.to_the_next, "method 'onClick'");
    toTheNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference fields that were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the fragment's view fields so it no longer holds the views after its view is
    // destroyed.
    target.kmax_radio_relative = null;
    target.kmax2_radio_relative = null;
    target.d3_radio_relative = null;
    target.xiaoy_active_relative = null;
    target.king1_active_relative = null;
    target.k3_active_relative = null;
    target.mToolbar = null;

    // Each listener is removed before the reference is dropped, so the views stop pointing back to
    // the fragment through the listener.
    kmaxRadioView.setOnClickListener(null);
    kmaxRadioView = null;
    kmax2RadioView.setOnClickListener(null);
    kmax2RadioView = null;
    d3RadioView.setOnClickListener(null);
    d3RadioView = null;
    xiaoyActiveView.setOnClickListener(null);
    xiaoyActiveView = null;
    king1ActiveView.setOnClickListener(null);
    king1ActiveView = null;
    k3ActiveView.setOnClickListener(null);
    k3ActiveView = null;
    toTheNextView.setOnClickListener(null);
    toTheNextView = null;
  }
}
