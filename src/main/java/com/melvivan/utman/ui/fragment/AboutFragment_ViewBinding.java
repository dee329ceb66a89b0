/*
 * Binds AboutFragment to its layout. The constructor looks up each required view in source,
 * assigns the typed fields on the target, and attaches click listeners that forward to
 * onViewClick. The binding keeps its own reference to every clickable view, including two that
 * have no target field, so unbind can detach each listener. unbind may run only once: it clears
 * target first, and a second call throws.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.InfoView;
import com.melvivan.utman.widget.SettingItemView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; a null value means the bindings have already been released.
   */
  private AboutFragment target;

  /**
   * Held apart from the target's fields because unbind must reach every view that got a listener,
   * including ones the fragment never stores.
   */
  private View aboutVersionView;

  private View loginButtonView;

  private View setNameView;

  private View setPasswordView;

  private View setMoreView;

  private View aboutWeiChatView;

  private View aboutOfficeWebView;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, using the description string
    // in its message.
    view = Utils.findRequiredView(source, R.id.about_version, "field 'mSettingViewVersion' and method 'onViewClick'");
    // castView checks that the found view is an InfoView, and the failure message names the field.
    target.mSettingViewVersion = Utils.castView(view, R.id.about_version, "field 'mSettingViewVersion'", InfoView.class);
    aboutVersionView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The avatar is bound as a field only; it gets no click listener.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onViewClick'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", TextView.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.loginName = Utils.findRequiredViewAsType(source, R.id.login_name, "field 'loginName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.set_name, "field 'setNameView' and method 'onViewClick'");
    target.setNameView = Utils.castView(view, R.id.set_name, "field 'setNameView'", SettingItemView.class);
    setNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_password, "field 'setPasswordView' and method 'onViewClick'");
    target.setPasswordView = Utils.castView(view, R.id.set_password, "field 'setPasswordView'", SettingItemView.class);
    setPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_more, "field 'setMoreView' and method 'onViewClick'");
    target.setMoreView = Utils.castView(view, R.id.set_more, "field 'setMoreView'", SettingItemView.class);
    setMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // This row is bound only for its click and is stored only here, not on the fragment.
    view = Utils.findRequiredView(source, R.id.about_wei_chat, "method 'onViewClick'");
    aboutWeiChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_office_web, "method 'onViewClick'");
    aboutOfficeWebView = view;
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
    AboutFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference fields that were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields stops it from holding views after its view is gone.
    target.mSettingViewVersion = null;
    target.avatarView = null;
    target.loginButton = null;
    target.loginName = null;
    target.setNameView = null;
    target.setPasswordView = null;
    target.setMoreView = null;

    // Each listener is removed before the reference is dropped, so the views no longer point back
    // to the fragment through the listener.
    aboutVersionView.setOnClickListener(null);
    aboutVersionView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    setNameView.setOnClickListener(null);
    setNameView = null;
    setPasswordView.setOnClickListener(null);
    setPasswordView = null;
    setMoreView.setOnClickListener(null);
    setMoreView = null;
    aboutWeiChatView.setOnClickListener(null);
    aboutWeiChatView = null;
    aboutOfficeWebView.setOnClickListener(null);
    aboutOfficeWebView = null;
  }
}
