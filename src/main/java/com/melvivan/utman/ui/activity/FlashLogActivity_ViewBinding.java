/*
 * Binds FlashLogActivity's log TextView and share Button from a view tree, and routes share-button
 * clicks to onViewClicked; unbind undoes every binding.
 */
package com.melvivan.utman.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FlashLogActivity_ViewBinding implements Unbinder {
    private FlashLogActivity target;
    private View view2131296945;

    @UiThread
    public FlashLogActivity_ViewBinding(FlashLogActivity target) {
        // Uses the window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlashLogActivity_ViewBinding(final FlashLogActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or the view has the wrong type.
        target.mLogTv = Utils.findRequiredViewAsType(source, R.id.mLogTv, "field 'mLogTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.mShareBtn, "field 'mShareBtn' and method 'onViewClicked'");
        target.mShareBtn = Utils.castView(view, R.id.mShareBtn, "field 'mShareBtn'", Button.class);
        view2131296945 = view;
        // The debouncing listener drops rapid repeated clicks before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FlashLogActivity target = this.target;
        // The first unbind nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLogTv = null;
        target.mShareBtn = null;

        view2131296945.setOnClickListener(null);
        view2131296945 = null;
    }
}
