/*
 * Builds the macro recording panel from a layout: a MacroView that records and draws touches,
 * play, clear, save and settings buttons, a loading label and a settings list fed with the
 * helper's per-pointer gestures. Button clicks call straight into the view's MacroHelper.
 * loadMacro reads a file on a worker thread and passes the parsed record to a Handler, which plays
 * it, or replays the current record when nothing was read. Each new touch in the view closes the
 * settings list through the recording listener.
 */
package com.melvivan.utman.drag.widget.macro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.MacroSettingAdapter;
import com.melvivan.utman.drag.widget.DragAbleBtn;
import com.melvivan.utman.touchservice.entity.CustomActionBean;

/**
 * 多点应用设置面板，负责与多点模式相关操作
 */

/**
 * 1，录制
 * 2，查看保存结果
 * 3，外部引用操作,
 * 4，回放，清除操作
 */
public class MacroPanel {
    private static final String TAG = "c";
    private View rootView;
    private MacroView macroView;
    private DragAbleBtn playButton, clearButton, saveButton, settingButton;
    private RecyclerView settingList;
    private SuperTextView loadingText;
    private SaveListener saveListener;
    private MacroSettingAdapter settingAdapter;

    /**
     * Created without an explicit looper, so messages run on the thread that built the panel;
     * parseMacro posts here from its worker thread so the helper and views are changed only there.
     * Every message hides the loading label first.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            loadingText.setVisibility(View.GONE);
            switch (msg.what) {
                // The file read gave nothing, so the current record is replayed instead.
                case 4642:
                    macroView.getMacroHelper().replay();
                    break;
                // Plays the record parsed from the file, carried under key_data.
                case 4643:
                    CustomActionBean customActionBean = (CustomActionBean) msg.getData().getSerializable("key_data");
                    macroView.getMacroHelper().play(customActionBean);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Each recorded touch hides the settings list and clears selection via onClear.
     */
    private MacroHelper.RecordingListener recordingListener = () -> onClear();
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (macroView == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.drag_config_macro_clear) {
                // Stops playback and wipes record, snapshot and timing before the list is closed.
                macroView.getMacroHelper().stop();
                hideSettings();
            } else if (id == R.id.drag_config_macro_play) {
                macroView.getMacroHelper().replay();

            } else if (id == R.id.drag_config_macro_save) {
                // 隐藏设置列表
                hideSettings();
                if (saveListener != null) {
                    saveListener.onSaveClicked();
                }

            } else if (id == R.id.drag_config_macro_setting) {
                // 控制列表显示隐藏
                if (settingList.getVisibility() == View.VISIBLE) {
                    hideSettings();
                } else {
                    settingButton.getContentView().setText(R.string.macro_container_complete);
                    showSettings();
                }

            }
        }
    };

    public MacroPanel(Context context) {
        setup(context);
    }

    private void setup(Context context) {
        inflateViews(context);
    }

    public MacroView getMacroView() {
        return this.macroView;
    }

    private void inflateViews(Context context) {
        // Inflated with a null parent, so nothing is attached here; callers place getRootView
        // themselves.
        rootView = LayoutInflater.from(context).inflate(R.layout.drag_config_setting_record_macro_ing, null);
        macroView = (MacroView) rootView.findViewById(R.id.drag_config_macro_view);
        playButton = (DragAbleBtn) rootView.findViewById(R.id.drag_config_macro_play);
        clearButton = (DragAbleBtn) rootView.findViewById(R.id.drag_config_macro_clear);
        saveButton = (DragAbleBtn) rootView.findViewById(R.id.drag_config_macro_save);
        settingButton = (DragAbleBtn) rootView.findViewById(R.id.drag_config_macro_setting);
        loadingText = (SuperTextView) rootView.findViewById(R.id.drag_config_macro_loading);
        settingList = (RecyclerView) rootView.findViewById(R.id.drag_config_macro_setting_container);

        playButton.getContentView().setText(R.string.macro_container_play);
        clearButton.getContentView().setText(R.string.macro_container_clear);
        saveButton.getContentView().setText(R.string.macro_container_save);
        settingButton.getContentView().setText(R.string.setting_activity_title);

        playButton.setListener(clickListener);
        clearButton.setListener(clickListener);
        saveButton.setListener(clickListener);
        settingButton.setListener(clickListener);

        // Starts hidden; showSettings fills it when opened.
        settingList.setVisibility(View.GONE);

        settingAdapter = new MacroSettingAdapter(macroView);

        settingList.setLayoutManager(new LinearLayoutManager(getMacroView().getContext()));
        settingList.setAdapter(settingAdapter);
        macroView.getMacroHelper().setRecordingListener(recordingListener);

    }

    private void showSettings() {
        settingList.setVisibility(View.VISIBLE);
        settingList.bringToFront();
        // Regroups the recording each time the list opens, so it reflects touches made since the
        // last open.
        settingAdapter.setMacroData(macroView.getMacroHelper().getActionsByPointer());
    }

    private void hideSettings() {
        if (settingList.getVisibility() == View.VISIBLE) {
            settingList.setVisibility(View.GONE);
            settingButton.getContentView().setText(R.string.setting_activity_title);
        }
        // Runs even when the list was already hidden; resetSelection also repaints the macro view.
        macroView.getMacroHelper().resetSelection();
    }

    private void onClear() {
        hideSettings();
    }

    public View getRootView() {
        return rootView;
    }

    public void loadMacro(String path) {
        // The label stays up until the handler receives the result.
        loadingText.setVisibility(View.VISIBLE);
        new Thread(() -> parseMacro(path)).start();
    }

    private void parseMacro(String path) {
        String result = "";

        // Any read failure leaves result empty and falls through to the replay branch.
        try {
            result = FileUtils.readFile(path);
        } catch (Exception e) {

        }

        log(String.format("run: result -->%s,path:%s", result, path));
        if (TextUtils.isEmpty(result)) {
            handler.sendEmptyMessage(4642);
            return;
        }

        Message message = new Message();
        message.what = 4643;
        Bundle bundle = new Bundle();
        // Parsing happens on the worker thread; only the parsed record crosses to the handler
        // inside the Bundle.
        bundle.putSerializable("key_data", CustomActionBean.creatWithJson(result));
        message.setData(bundle);
        handler.sendMessage(message);
    }


    public void setMacroCallback(MacroHelper.MacroCallback macroCallback) {
        this.getMacroView().getMacroHelper().setCallback(macroCallback);
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public interface SaveListener {
        void onSaveClicked();
    }

    private void log(String message) {
        MelvivanLog.info(TAG, message);
    }
}
