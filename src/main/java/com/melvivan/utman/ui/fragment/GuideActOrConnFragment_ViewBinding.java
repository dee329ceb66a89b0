/*
 * Binds the six annotated views of GuideActOrConnFragment from an inflated layout and clears them
 * again. The constructor fills the fields from the given root view, and unbind sets them back to
 * null. Unbind may be called only once.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melvivan.utman.R;
import com.melvivan.utman.widget.NoScrollViewPager;

import butterknife.internal.Utils;

public class GuideActOrConnFragment_ViewBinding implements Unbinder {
    private GuideActOrConnFragment target;

    @UiThread
    public GuideActOrConnFragment_ViewBinding(GuideActOrConnFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted field name is used in that error message.
        target.guide_all_viewPager = Utils.findRequiredViewAsType(source, R.id.guide_all_viewPager, "field 'guide_all_viewPager'", NoScrollViewPager.class);
        target.to_the_next = Utils.findRequiredViewAsType(source, R.id.to_the_next, "field 'to_the_next'", Button.class);
        target.connect_success = Utils.findRequiredViewAsType(source, R.id.connect_success, "field 'connect_success'", TextView.class);
        target.tv_net_active_help = Utils.findRequiredViewAsType(source, R.id.tv_net_active_help, "field 'tv_net_active_help'", TextView.class);
        target.tv_other_device_active = Utils.findRequiredViewAsType(source, R.id.tv_other_device_active, "field 'tv_other_device_active'", TextView.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.common_tool_bar, "field 'mToolBar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideActOrConnFragment target = this.target;
        // A second unbind finds target already null and throws. The target field is cleared before
        // the view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.guide_all_viewPager = null;
        target.to_the_next = null;
        target.connect_success = null;
        target.tv_net_active_help = null;
        target.tv_other_device_active = null;
        target.mToolBar = null;
    }
}
