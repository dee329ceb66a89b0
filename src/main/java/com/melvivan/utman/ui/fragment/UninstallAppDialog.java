/*
 * Shows a bottom-anchored dialog listing apps, where tapping a child view in a row starts
 * uninstalling that package. The title, description, button text and list come from the arguments
 * set by newInstance and are applied in initViews. On each onResume, such as after the uninstall
 * screen closes, every listed package is checked again: removed ones are flagged and the list
 * redrawn, and when none remain installed the callback's onEmpty fires instead. The cancel button
 * and cancelling the dialog both report onDismiss; closing is left to the callback.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.UninstallAdapter;
import com.melvivan.utman.base.HjBaseDialogFragment;
import com.melvivan.utman.db.entity.AppInfo;

import java.util.ArrayList;

public class UninstallAppDialog extends HjBaseDialogFragment {

    /**
     * Argument keys written by newInstance and read back in initViews.
     */
    public static final String ARGS_TITLE = "uninstall_list_title";
    public static final String ARGS_DESC = "uninstall_list_desc";
    public static final String ARGS_BTN_TEXT = "uninstall_list_btn";
    public static final String ARGS_ITEM_DATA = "uninstall_list";
    @BindView(R.id.rcv_item_container)
    RecyclerView mRcv;
    @BindView(R.id.cb_not_tips_agin)
    CheckBox mCbNotTips;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;
    @BindView(R.id.tv_title)
    TextView mTvTitle;


    /**
     * Null when arguments exist but carry no list; onResume skips its check in that case.
     */
    private ArrayList<AppInfo> mAppInfos;
    private UninstallAdapter mAdapter;
    private DialogCallback mCallback;
    private Context mContext;
    private String mTitle;
    private String mDesc;
    private String mBtnText;

    public static UninstallAppDialog newInstance(String title, String desc,
                                                 ArrayList<AppInfo> appInfos,
                                                 String btnText) {
        UninstallAppDialog dialog = new UninstallAppDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_DESC, desc);
        bundle.putString(ARGS_BTN_TEXT, btnText);
        bundle.putParcelableArrayList(ARGS_ITEM_DATA, appInfos);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void configureWindow() {
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawableResource(R.drawable.background_bottom);
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimation);
            // -1 is MATCH_PARENT, so the sheet spans the window width; -2 below is WRAP_CONTENT,
            // so its height follows the content.
            lp.width = -1; //宽度
            lp.height = -2; //高度
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_strategy_choose;
    }

    @Override
    protected void initViews() {
        if (getArguments() != null) {
            mAppInfos = getArguments().getParcelableArrayList(ARGS_ITEM_DATA);
            mTitle = getArguments().getString(ARGS_TITLE, "");
            mDesc = getArguments().getString(ARGS_DESC, "");
            mBtnText = getArguments().getString(ARGS_BTN_TEXT, "");
        } else {
            mAppInfos = new ArrayList<>();
        }
        // Empty or missing strings leave the text from the layout in place.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mDesc)) {
            mTvDesc.setText(mDesc);
        }
        if (!TextUtils.isEmpty(mBtnText)) {
            mBtnCancel.setText(mBtnText);
        }
        // The checkbox and settings icon in the layout are not used by this dialog.
        mCbNotTips.setVisibility(View.GONE);
        mIvSetting.setVisibility(View.GONE);
        mRcv.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new UninstallAdapter(mAppInfos);
        // The cast selects the item-child-click interface, so only child views registered by the
        // adapter reach onItemClick, not taps on a whole row.
        mAdapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this::onItemClick);
        mRcv.setAdapter(mAdapter);
        mBtnCancel.setOnClickListener(this::onCancelClick);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes the adapter's data, which is the list handed to UninstallAdapter in
        // initViews.
        SystemUtils.uninstallPackage(mContext, mAdapter.getData().get(position).getPkgName());
    }

    private void onCancelClick(View view) {
        // Only notifies the callback; the dialog does not dismiss itself here.
        if (mCallback != null) {
            mCallback.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAppInfos != null) {
            // needDelete stays true only if no listed package is still installed. With three apps
            // and one still installed, two are flagged deleted, needDelete becomes false and the
            // list is redrawn. With all three removed, or an empty list, onEmpty fires and the
            // list is not redrawn.
            boolean needDelete = true;
            for (AppInfo appInfo : mAppInfos) {
                if (!SystemUtils.isPackageInstalled(appInfo.getPkgName(), mContext)) {
                    appInfo.setDelete(true);
                } else {
                    needDelete = false;
                    appInfo.setDelete(false);
                }
            }
            if (needDelete) {
                if (mCallback != null) {
                    mCallback.onEmpty();
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onDismiss();
        }
    }

    /**
     * May stay null; every use of mCallback is null-checked.
     */
    public void setCallback(DialogCallback callback) {
        mCallback = callback;
    }

    /**
     * Dialog回调
     */
    public interface DialogCallback {

        /**
         * onEmpty: no listed package was installed at resume. onDismiss: the cancel button was
         * tapped or the dialog was cancelled.
         */
        void onEmpty();

        void onDismiss();
    }
}
