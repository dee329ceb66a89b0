/*
 * Edits a mouse-toggle KeyBean together with the pointer speed. onShow loads the bean and calls
 * onConfigChanged(true). In virtual mode refreshView shows the key name, and type 15 turns the
 * switch on and shows the key container. The switch writes type 15 when on and 1005 when off.
 * Tapping the key label arms single-key capture, which takes the next type-1 key event that has no
 * conflict in DragItemManager. The speed bar is stored in PrefsManager and is not part of the
 * bean.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

import app.touch.EventBus2;
import app.touch.KeyCodeNames;
import app.touch.PrefsManager;
import app.touch.ToastUtil;

public class DragViewConfigKeyToggle extends ConfigView {
    private static final String LOG_TAG = DragViewConfigKeyToggle.class.getSimpleName();

    private SuperTextView resetKeyStv;
    /**
     * True from a tap on the key label until a captured key passes the conflict check.
     */
    private boolean awaitingKey;
    private KeyBean keyBean;
    private SwitchButton toggleSwitch;
    private BubbleSeekBar speedSeekBar;
    private LinearLayout resetMapsContainer;
    private SuperTextView tipStv;

    public DragViewConfigKeyToggle(Context context) {
        super(context);
        awaitingKey = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(LOG_TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            onConfigChanged(true);
        }
    }


    /**
     * Reads the pointer speed back from PrefsManager on each refresh, so the bar shows the stored
     * value even when no bean is loaded.
     */
    private void refreshView() {
        if (speedSeekBar != null) {
            speedSeekBar.setProgress(PrefsManager.getInstance().getPointerSpeed());
        }
        if (keyBean != null) {
            resetKeyStv.setText(KeyCodeNames.getKeyName(keyBean.getKeycode()));
            if (keyBean.getType() == 15) {
                toggleSwitch.setChecked(true);
                resetMapsContainer.setVisibility(View.VISIBLE);
            } else {
                resetMapsContainer.setVisibility(View.GONE);
                toggleSwitch.setChecked(false);
            }
        }

    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        resetKeyStv = contentView.findViewById(R.id.drag_config_reset_key);
        tipStv = contentView.findViewById(R.id.drag_config_setting_reset_maps_tip);
        tipStv.setText(R.string.drag_config_setting_mouse_toggle_desc);
        toggleSwitch = contentView.findViewById(R.id.drag_config_reset_toggle);
        resetMapsContainer = contentView.findViewById(R.id.drag_view_reset_maps_container);
        speedSeekBar = contentView.findViewById(R.id.drag_config_container_icon_speed_seekbar);
        View speedSeekBarContainer = contentView.findViewById(R.id.drag_config_container_icon_speed_seekbar_container);
        // The speed row is made visible in this view.
        speedSeekBarContainer.setVisibility(View.VISIBLE);
        resetKeyStv.setOnClickListener(this::onResetKeyClick);
        toggleSwitch.setOnCheckedChangeListener(this::onToggleChanged);
        //速度
        speedSeekBar.getConfigBuilder()
                .max(10)
                .min(3)
                .build();

        // The range is 3 to 10, and every progress change, not only the release, is saved as the
        // pointer speed.
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                PrefsManager.getInstance().setPointerSpeed(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }


    private void onResetKeyClick(View view) {
        awaitingKey = true;
        markRed((SuperTextView) view);
    }

    /**
     * Turning the switch off only sets type 1005; the stored keycode is kept.
     */
    private void onToggleChanged(SwitchButton view, boolean isChecked) {
        if (isChecked) {
            resetMapsContainer.setVisibility(View.VISIBLE);
            if (keyBean != null) {
                keyBean.setType(15);
            }
        } else {
            resetMapsContainer.setVisibility(View.GONE);
            if (keyBean != null) {
                keyBean.setType(1005);
            }
        }
    }


    /**
     * A conflicting key shows a toast and keeps capture armed for the next event. A bean created
     * here gets type 15, and only the keycode is written.
     */
    @Override
    public void onPositionChanged(int key, int type) {
        super.onPositionChanged(key, type);
        //mouse_key  只支持单一键模式
        if (awaitingKey && type == 1) {
            //检查快捷键冲突
            int item = DragItemManager.getInstance().findConflict(key);
            String conflict = DragItemManager.getInstance().getConflictDescription(item);
            if (!TextUtils.isEmpty(conflict)) {
                ToastUtil.showShort(getContext(), conflict);
                return;
            }

            if (keyBean == null) {
                keyBean = new KeyBean();
                keyBean.setType(15);
            }
            keyBean.setKeycode(key);

            resetKeyStv.setText(KeyCodeNames.getKeyName(key));
            // Event 10 is dispatched for each accepted key before capture ends and the red fill is
            // cleared.
            EventBus2.getInstance().dispatchEvent(new EventBus2.Event(10));
            awaitingKey = false;
            clearBackground(resetKeyStv);
        }
    }


    private void markRed(SuperTextView stv) {
        stv.setSolid(0XFFFF0000);
    }

    private void clearBackground(SuperTextView stv) {
        stv.setSolid(0);
    }


    /**
     * Virtual mode refreshes from the bean; otherwise the type becomes 1, and only when change is
     * true.
     */
    @Override
    protected void refreshView(boolean isVirtualMode, boolean change) {
        if (isVirtualMode) {
            refreshView();
        } else {
            if (change) {
                keyBean.setType(1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_reset_maps_view;
    }


}
