/*
 * Extends the register binding with the reset screen's extra Button field. The parent binds and
 * wires every inherited view first, then resetButton is bound, and unbind clears resetButton
 * before calling the parent's unbind.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

public class PasswordResetFragment_ViewBinding extends PasswordRegisterFragment_ViewBinding {
  private PasswordResetFragment target;

  @UiThread
  public PasswordResetFragment_ViewBinding(PasswordResetFragment target, View source) {
    super(target, source);
    this.target = target;

    target.resetButton = Utils.findRequiredViewAsType(source, R.id.register_by_password, "field 'resetButton'", Button.class);
  }

  @Override
  public void unbind() {
    PasswordResetFragment target = this.target;
    // This class keeps its own target reference, so a second unbind is rejected here before the
    // parent is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resetButton = null;

    super.unbind();
  }
}
