package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the views of PasswordSignInFragment and routes every clickable one to onViewClick. unbind
 * reverses all of it.
 */
public class PasswordSignInFragment_ViewBinding implements Unbinder {
  private PasswordSignInFragment target;

  @UiThread
  public PasswordSignInFragment_ViewBinding(PasswordSignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout. The description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'mTvCountryCode' and method 'onViewClick'");
    target.mTvCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'mTvCountryCode'", TextView.class);
    // Each clickable view is also kept here so unbind can detach its listener.
    countryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_down, "field 'img_down' and method 'onViewClick'");
    target.img_down = Utils.castView(view, R.id.img_down, "field 'img_down'", ImageView.class);
    dropDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // These views have no click handler, so they are cast and assigned directly, and no reference
    // is kept.
    target.mPhoneNumEdit = Utils.findRequiredViewAsType(source, R.id.phone_num_edit, "field 'mPhoneNumEdit'", AutoCompleteTextView.class);
    target.mPasswordET = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.password_chars_visible_toggle, "field 'toggleBtn' and method 'onViewClick'");
    target.toggleBtn = Utils.castView(view, R.id.password_chars_visible_toggle, "field 'toggleBtn'", ImageView.class);
    toggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sigin_in_by_password, "field 'siginInButton' and method 'onViewClick'");
    target.siginInButton = Utils.castView(view, R.id.sigin_in_by_password, "field 'siginInButton'", Button.class);
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.userAgreementView = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'userAgreementView'", TextView.class);
    // Register and forget-password only have click handling; the target has no field for them.
    view = Utils.findRequiredView(source, R.id.register_by_password, "method 'onViewClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_password_btn, "method 'onViewClick'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordSignInFragment target = this.target;
    // unbind may run once only. A second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's view fields so it holds no views after unbinding.
    target.mTvCountryCode = null;
    target.img_down = null;
    target.mPhoneNumEdit = null;
    target.mPasswordET = null;
    target.toggleBtn = null;
    target.siginInButton = null;
    target.userAgreementView = null;

    // The anonymous ClickListeners capture target, so they are removed from the views as well.
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
    dropDownView.setOnClickListener(null);
    dropDownView = null;
    toggleView.setOnClickListener(null);
    toggleView = null;
    signInView.setOnClickListener(null);
    signInView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
  }

  private View countryCodeView;
  private View dropDownView;
  private View toggleView;
  private View signInView;
  private View registerView;
  private View forgetPasswordView;
}
