/*
 * Binds the name field and the submit button into NameModifyFragment. unbind clears both fields
 * and works once; a second call throws IllegalStateException.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.Utils;

public class NameModifyFragment_ViewBinding implements Unbinder {
  private NameModifyFragment target;

  @UiThread
  public NameModifyFragment_ViewBinding(NameModifyFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks either id or a view has the wrong type.
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.modifyNameButton = Utils.findRequiredViewAsType(source, R.id.modify_name_button, "field 'modifyNameButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NameModifyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.modifyNameButton = null;
  }
}
