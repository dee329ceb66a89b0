/*
 * Binds the fragment's view fields by id and routes clicks on the two buttons to onViewClicked
 * through debouncing listeners. unbind clears the fields and listeners, and calling it a second
 * time throws.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialAtyFromBackFragment_ViewBinding implements Unbinder {
    private TutorialAtyFromBackFragment target;

    /**
     * Kept so unbind can detach the click listeners.
     */
    private View ensureView;
    private View toOpenView;

    @UiThread
    public TutorialAtyFromBackFragment_ViewBinding(final TutorialAtyFromBackFragment target, View source) {
        this.target = target;

        View view;
        target.mStvTitle = Utils.findRequiredViewAsType(source, R.id.tv_pm_title, "field 'mStvTitle'", SuperTextView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_pm_desc, "field 'mTvDesc'", TextView.class);
        target.mIvDesc = Utils.findRequiredViewAsType(source, R.id.iv_permission_image, "field 'mIvDesc'", ImageView.class);
        // One lookup serves both the field and the click handler for the same view.
        view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mStvToOpen' and method 'onViewClicked'");
        target.mStvToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mStvToOpen'", SuperTextView.class);
        toOpenView = view;
        // ButterKnife's DebouncingOnClickListener drops further clicks until the current one has
        // been handled and the next frame is posted.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_permission_ensure, "method 'onViewClicked'");
        ensureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TutorialAtyFromBackFragment target = this.target;
        // target is set to null on the first unbind, so a repeated call is detected here.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mStvTitle = null;
        target.mTvDesc = null;
        target.mIvDesc = null;
        target.mStvToOpen = null;

        // Listeners are detached so the views no longer hold the fragment through the lambdas.
        toOpenView.setOnClickListener(null);
        toOpenView = null;
        ensureView.setOnClickListener(null);
        ensureView = null;
    }
}
