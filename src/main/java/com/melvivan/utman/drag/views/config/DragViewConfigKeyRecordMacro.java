/*
 * Records a macro for a KeyBean of type 16 through the DragItemManager singleton. initHandler
 * registers this view's callbacks with that singleton and wires the start button, while onShow
 * keeps the bean from getData. The start button opens the macro view on the bean's macro file, a
 * stop request copies the recorded actions into the bean, and the save callback stores the
 * resulting file path with its separators turned into backslashes.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

/**
 * 描述： 16 录制一键宏
 */

public class DragViewConfigKeyRecordMacro extends ConfigView {
    private KeyBean keyBean;

    public DragViewConfigKeyRecordMacro(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.info(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            if (keyBean.getType() == 16) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);

        DragItemManager.getInstance().setMacroCallback(
                (state, path) -> onMacroSaved(state, path)
        );

        DragItemManager.getInstance().setMacroStateListener(
                () -> onSaveRequested()
        );

        view.findViewById(R.id.drag_config_record_macro_start).setOnClickListener(
                v -> onStartClicked(v)
        );

    }

    private void onMacroSaved(int state, String path) {
        // Only state 1 with a bean stores the path, and every call hides the macro view; a path
        // such as dir/m1 is stored as dir\m1.
        if (state == 1 && keyBean != null) {
            keyBean.setMacroFile(replaceSeparator(path, "/", "\\"));
        }
        DragItemManager.getInstance().hideMacro();

        MelvivanLog.info(TAG7, String.format("onSaved>> code :%s,path:%s,data:%s", state, path, keyBean));
    }

    /**
     * 请求保存宏-停止按钮
     */
    private void onSaveRequested() {
        MelvivanLog.info(TAG7, String.format("onSaveClicked>>%s", keyBean));
        if (keyBean != null) {
            // markEnd runs before getRecord, so the recording is closed before it is copied into
            // the bean's custom actions.
            DragItemManager.getInstance().getMacroView().getMacroView().getMacroHelper().markEnd();
            keyBean.getAttribute().setCustomActions(DragItemManager.getInstance().getMacroView().getMacroView().getMacroHelper().getRecord());
            DragItemManager.getInstance().hideMacro();
        }

    }

    private void onStartClicked(View v) {
        // Stored backslashes become forward slashes before the path is passed on, the reverse of
        // onMacroSaved; keyBean must already have been set by onShow.
        DragItemManager.getInstance().showMacro(replaceSeparator(keyBean.getMacroFile(), "\\", "/"));
    }

    private String replaceSeparator(String path, String oldSeparator, String newSeparator) {
        // A null path stays null instead of throwing.
        if (path == null) return null;
        return path.replace(oldSeparator, newSeparator);
    }

    @Override
    protected void refreshView(boolean isEnableConfig, boolean isUpdate) {
        // Enabling sets type 16, the value onShow tests.
        if (isEnableConfig) {
            keyBean.setType(16);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_record_macro;
    }
}
