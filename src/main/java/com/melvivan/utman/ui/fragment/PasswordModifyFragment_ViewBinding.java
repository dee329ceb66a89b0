/*
 * Connects PasswordModifyFragment's four view fields to the inflated layout and routes clicks on
 * four views to onViewClick. The constructor looks up each view by id, casts it to the field's
 * type and attaches a debouncing click listener where a click is handled, keeping those views for
 * later. unbind reverses all of this and may be called only once.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PasswordModifyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PasswordModifyFragment target;

  /**
   * Each view that carries a listener is kept so unbind can detach it; only setOnClickListener is
   * needed, so plain View is enough.
   */
  private View viewForgetPassword;

  private View viewNewToggle;

  private View viewOldToggle;

  private View viewModifyPassword;

  @UiThread
  public PasswordModifyFragment_ViewBinding(final PasswordModifyFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the description names the
    // field and method for that message.
    view = Utils.findRequiredView(source, R.id.old_password_chars_visible_toggle, "field 'oldToggleBtn' and method 'onViewClick'");
    target.oldToggleBtn = Utils.castView(view, R.id.old_password_chars_visible_toggle, "field 'oldToggleBtn'", ImageView.class);
    viewOldToggle = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on the previous one before
    // forwarding to onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The edit fields take no clicks, so they are found and cast in one call.
    target.oldPasswordEdit = Utils.findRequiredViewAsType(source, R.id.old_password_edit, "field 'oldPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.new_password_chars_visible_toggle, "field 'newToggleBtn' and method 'onViewClick'");
    target.newToggleBtn = Utils.castView(view, R.id.new_password_chars_visible_toggle, "field 'newToggleBtn'", ImageView.class);
    viewNewToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.newPasswordEdit = Utils.findRequiredViewAsType(source, R.id.new_password_edit, "field 'newPasswordEdit'", EditText.class);
    // This button has no field in the fragment, only a click handler.
    view = Utils.findRequiredView(source, R.id.forget_password_btn, "method 'onViewClick'");
    viewForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_password_button, "method 'onViewClick'");
    viewModifyPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first makes a repeated unbind throw instead
    // of clearing twice.
    PasswordModifyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields so it no longer refers to views of the destroyed layout.
    target.oldToggleBtn = null;
    target.oldPasswordEdit = null;
    target.newToggleBtn = null;
    target.newPasswordEdit = null;

    // Removing listeners breaks the link from each view back to the fragment through the anonymous
    // listener classes.
    viewOldToggle.setOnClickListener(null);
    viewOldToggle = null;
    viewNewToggle.setOnClickListener(null);
    viewNewToggle = null;
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;
    viewModifyPassword.setOnClickListener(null);
    viewModifyPassword = null;
  }
}
