/*
 * Binds UpgradeDialog's view fields from a source view by ID, wires both buttons to its
 * onViewClick, and undoes all of it in unbind. The constructor fills the target's fields, failing
 * through Utils if a required view is missing or has the wrong type. It keeps both button views so
 * their click listeners can be removed later. unbind may run only once; a second call throws
 * because target is already null.
 */
package com.melvivan.utman.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpgradeDialog_ViewBinding implements Unbinder {
    private UpgradeDialog target;

    /**
     * Kept so unbind can still remove the click listener after the target's field has been nulled.
     */
    private View appDownloadView;

    private View fwDownloadView;

    @UiThread
    public UpgradeDialog_ViewBinding(final UpgradeDialog target, View source) {
        this.target = target;

        View view;
        target.mTvAppTitle = Utils.findRequiredViewAsType(source, R.id.upgrade_header_title, "field 'mTvAppTitle'", AppCompatTextView.class);
        target.mTvAppContent = Utils.findRequiredViewAsType(source, R.id.upgrade_body_content, "field 'mTvAppContent'", AppCompatTextView.class);
        target.mTvFwTitle = Utils.findRequiredViewAsType(source, R.id.upgrade_fw_header_title, "field 'mTvFwTitle'", AppCompatTextView.class);
        target.mTvFwContent = Utils.findRequiredViewAsType(source, R.id.upgrade_fw_body_content, "field 'mTvFwContent'", AppCompatTextView.class);
        target.mPbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pb_upgrade_download, "field 'mPbDownloadProgress'", ProgressBar.class);
        // One view supplies both the mAppDownload field and the click handler, so the lookup
        // description names both.
        view = Utils.findRequiredView(source, R.id.superTextView, "field 'mAppDownload' and method 'onViewClick'");
        target.mAppDownload = Utils.castView(view, R.id.superTextView, "field 'mAppDownload'", SuperTextView.class);
        appDownloadView = view;
        // The debouncing listener ignores taps that follow an accepted tap in quick succession, so
        // a double tap calls onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.stv_upgrade_fw_upgrade, "field 'mFwDownload' and method 'onViewClick'");
        target.mFwDownload = Utils.castView(view, R.id.stv_upgrade_fw_upgrade, "field 'mFwDownload'", SuperTextView.class);
        fwDownloadView = view;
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
        UpgradeDialog target = this.target;
        // Guards against unbinding twice; target is cleared before the fields so the binding is
        // marked as released first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvAppTitle = null;
        target.mTvAppContent = null;
        target.mTvFwTitle = null;
        target.mTvFwContent = null;
        target.mPbDownloadProgress = null;
        target.mAppDownload = null;
        target.mFwDownload = null;

        // Removing the listeners drops the anonymous classes that hold target, so the views no
        // longer reference the dialog.
        appDownloadView.setOnClickListener(null);
        appDownloadView = null;
        fwDownloadView.setOnClickListener(null);
        fwDownloadView = null;
    }
}
