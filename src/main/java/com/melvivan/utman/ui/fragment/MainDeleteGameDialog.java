/*
 * Confirmation dialog with a title and two buttons whose texts can be overridden through fragment
 * arguments. createWithTexts stores the texts in the arguments bundle, initViews applies each
 * non-empty one over the layout's own text, and both buttons report to a ConfirmListener with a
 * result code. Cancelling the dialog itself, rather than pressing a button, goes to the separate
 * CancelListener.
 */
package com.melvivan.utman.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseDialogFragment;

/**
 * <pre>
 *     desc   : 删除游戏的弹窗
 * </pre>
 */

public class MainDeleteGameDialog extends HjBaseDialogFragment {

    @BindView(R.id.delete_cancel)
    AppCompatTextView mDeleteCancel;
    @BindView(R.id.delete_ensure)
    AppCompatTextView mDeleteEnsure;
    @BindView(R.id.delete_title)
    AppCompatTextView mDeleteTitle;

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public static MainDeleteGameDialog newInstance() {
        return new MainDeleteGameDialog();
    }

    public static MainDeleteGameDialog createWithTexts(String title, String cancel, String ensure) {
        MainDeleteGameDialog dialog = newInstance();
        Bundle args = new Bundle();
        // Fragment arguments survive re-creation of the fragment, unlike plain fields, so the
        // texts are kept; these keys must match the ones read in initViews.
        args.putString("MainDeleteGameDialog_title", title);
        args.putString("MainDeleteGameDialog_cancel", cancel);
        args.putString("MainDeleteGameDialog_ensure", ensure);
        dialog.setArguments(args);
        return dialog;
    }

    @OnClick({R.id.delete_cancel, R.id.delete_ensure})
    void onViewClick(View v) {
        // The cancel button also goes to confirmListener, with result 0, and the ensure button
        // gives 1; neither branch dismisses the dialog.
        switch (v.getId()) {
            case R.id.delete_cancel:
                if (confirmListener != null) {
                    confirmListener.onClick(this, 0);
                }
                break;
            case R.id.delete_ensure:
                if (confirmListener != null) {
                    confirmListener.onClick(this, 1);
                }
                break;
            default:
                MelvivanLog.error("MainDeleteGameDialog", "some click not handle");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.main_game_delete_dialog;
    }

    @Override
    protected void initViews() {
        if(getArguments() != null) {
            String title = getArguments().getString("MainDeleteGameDialog_title");
            String cancel = getArguments().getString("MainDeleteGameDialog_cancel");
            String ensure = getArguments().getString("MainDeleteGameDialog_ensure");
            // A null or empty text leaves the layout's default text in place.
            if(!TextUtils.isEmpty(title)) mDeleteTitle.setText(title);
            if(!TextUtils.isEmpty(cancel)) mDeleteCancel.setText(cancel);
            if(!TextUtils.isEmpty(ensure)) mDeleteEnsure.setText(ensure);
        }
    }

    @Override
    protected void configureWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full screen width, centred horizontally.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the dialog is cancelled, for example by the back key, and not from the
        // cancel button, which goes through onViewClick.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }

    public MainDeleteGameDialog setConfirmListener(ConfirmListener l) {
        this.confirmListener = l;
        return this;
    }

    public MainDeleteGameDialog setCancelListener(CancelListener l) {
        this.cancelListener = l;
        return this;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the normal show throws, for example because the host state was already saved, the
        // dialog is added with commitAllowingStateLoss so that it still appears, though that add
        // may not survive a state restore.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public interface ConfirmListener {
        void onClick(MainDeleteGameDialog dialog, int result);
    }

    public interface CancelListener {
        void onCancel(MainDeleteGameDialog dialog);
    }
}
