/*
 * Assigns ChoseItem's tag view, title and description fields from a source view by ID, failing if
 * one is missing or has another type. unbind nulls them once and throws on a second call; after
 * that, ChoseItem's setters skip the null fields.
 */
package com.melvivan.utman.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.Utils;

public class ChoseItem_ViewBinding implements Unbinder {
    private ChoseItem target;

    @UiThread
    public ChoseItem_ViewBinding(ChoseItem target, View source) {
        this.target = target;

        target.mStvCur = Utils.findRequiredViewAsType(source, R.id.stv_cur, "field 'mStvCur'", SuperTextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChoseItem target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mStvCur = null;
        target.mTvTitle = null;
        target.mTvDesc = null;
    }
}
