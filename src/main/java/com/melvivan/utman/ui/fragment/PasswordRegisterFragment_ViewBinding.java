/*
 * Binds PasswordRegisterFragment's eight view fields from the inflated layout and routes clicks on
 * five views to onViewClick. The constructor looks each view up by id, casts it to the field's
 * type and attaches a debouncing listener where a click is handled, keeping those views for
 * unbind. PasswordResetFragment_ViewBinding extends this class and relies on this constructor
 * running first and this unbind running last.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PasswordRegisterFragment_ViewBinding implements Unbinder {
  /**
   * Private to this class, so a subclass keeps its own reference; unbind sets this one to null,
   * which makes a second call throw.
   */
  private PasswordRegisterFragment target;

  /**
   * Each view that carries a listener is held so unbind can detach it; plain View is enough
   * because only setOnClickListener is used.
   */
  private View viewImgDown;

  private View viewCountryCode;

  private View viewToggle;

  private View viewSendSmsCode;

  private View viewRegister;

  @UiThread
  public PasswordRegisterFragment_ViewBinding(final PasswordRegisterFragment target,
      View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once and then cast, so one lookup
    // serves both. findRequiredView throws with this description when the id is absent.
    view = Utils.findRequiredView(source, R.id.tv_country_code, "field 'mTvCountryCode' and method 'onViewClick'");
    target.mTvCountryCode = Utils.castView(view, R.id.tv_country_code, "field 'mTvCountryCode'", TextView.class);
    viewCountryCode = view;
    // All five listeners forward to the same onViewClick, which switches on the view id. For a
    // PasswordResetFragment target, its calls to sendSmsCode and registerByPassword resolve to
    // that subclass's overrides.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_down, "field 'img_down' and method 'onViewClick'");
    target.img_down = Utils.castView(view, R.id.img_down, "field 'img_down'", ImageView.class);
    viewImgDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_sms_code_button, "field 'sendSmsCodeButton' and method 'onViewClick'");
    target.sendSmsCodeButton = Utils.castView(view, R.id.send_sms_code_button, "field 'sendSmsCodeButton'", TextView.class);
    viewSendSmsCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The three input fields take no clicks, so each is found and cast in one call.
    target.mPhoneNumEdit = Utils.findRequiredViewAsType(source, R.id.phone_num_edit, "field 'mPhoneNumEdit'", AutoCompleteTextView.class);
    target.mPasswordET = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPasswordET'", EditText.class);
    target.mSmsCodeET = Utils.findRequiredViewAsType(source, R.id.sms_code_edit, "field 'mSmsCodeET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.password_chars_visible_toggle, "field 'toggleBtn' and method 'onViewClick'");
    target.toggleBtn = Utils.castView(view, R.id.password_chars_visible_toggle, "field 'toggleBtn'", ImageView.class);
    viewToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.userAgreementView = Utils.findRequiredViewAsType(source, R.id.user_agreement, "field 'userAgreementView'", TextView.class);
    // The register button has only a handler here; PasswordResetFragment binds the same id again
    // as its resetButton field.
    view = Utils.findRequiredView(source, R.id.register_by_password, "method 'onViewClick'");
    viewRegister = view;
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
    // Nulling target first makes a second unbind throw before any view is touched.
    PasswordRegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields so it no longer refers to views of the old layout.
    target.mTvCountryCode = null;
    target.img_down = null;
    target.sendSmsCodeButton = null;
    target.mPhoneNumEdit = null;
    target.mPasswordET = null;
    target.mSmsCodeET = null;
    target.toggleBtn = null;
    target.userAgreementView = null;

    // Detaching the listeners breaks the link from each view back to the fragment through the
    // anonymous listener classes.
    viewCountryCode.setOnClickListener(null);
    viewCountryCode = null;
    viewImgDown.setOnClickListener(null);
    viewImgDown = null;
    viewSendSmsCode.setOnClickListener(null);
    viewSendSmsCode = null;
    viewToggle.setOnClickListener(null);
    viewToggle = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
  }
}
