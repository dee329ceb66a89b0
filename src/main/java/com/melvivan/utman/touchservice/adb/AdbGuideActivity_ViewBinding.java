package com.melvivan.utman.touchservice.adb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdbGuideActivity_ViewBinding implements Unbinder {
    private AdbGuideActivity target;

    private View webGuideView;
    private View toOpenView;

    @UiThread
    public AdbGuideActivity_ViewBinding(final AdbGuideActivity target, View source) {
        this.target = target;

        target.mStvAdbEnable = Utils.findRequiredViewAsType(source, R.id.usb_debug_adb_enable, "field 'mStvAdbEnable'", SuperTextView.class);
        target.mIvImageDesc = Utils.findRequiredViewAsType(source, R.id.usb_debug_image, "field 'mIvImageDesc'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.usb_debug_web_guide, "field 'mTvWebGuide' and method 'onClick'");
        target.mTvWebGuide = Utils.castView(view, R.id.usb_debug_web_guide, "field 'mTvWebGuide'", TextView.class);
        webGuideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_to_open, "field 'mBtnToOpen' and method 'onClick'");
        target.mBtnToOpen = Utils.castView(view, R.id.btn_to_open, "field 'mBtnToOpen'", Button.class);
        toOpenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.common_tool_bar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdbGuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStvAdbEnable = null;
        target.mIvImageDesc = null;
        target.mTvWebGuide = null;
        target.mBtnToOpen = null;
        target.mToolbar = null;

        webGuideView.setOnClickListener(null);
        webGuideView = null;
        toOpenView.setOnClickListener(null);
        toOpenView = null;
    }
}
