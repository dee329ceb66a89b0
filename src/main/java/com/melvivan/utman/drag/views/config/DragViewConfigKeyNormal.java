/*
 * Edits a KeyBean as a plain key, type 1. onShow clears the attribute's support value and passes
 * true to onConfigChanged when the type is 1. It also shows the keycode name after applyTagOffset
 * with the current config view's tag, and loads the mouse-protect switch, the three go-with-mouse
 * switches and the fire-balance slider from the bean. Switch changes write upmouse and globalctrl,
 * and the go-with-mouse switches act as one exclusive choice: 1, 2 or 3, or 0 for none. The slider
 * writes yaqiang when the finger is released.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

import app.touch.KeyCodeNames;

/**
 * 普通按键配置界面
 */
public class DragViewConfigKeyNormal extends ConfigView implements View.OnClickListener {


    private SuperTextView keycodeView;
    private SuperTextView hintView;
    private BubbleSeekBar centerSeekBar;
    private BubbleSeekBar fireBalanceSeekBar;
    private LinearLayout centerLayout;
    private LinearLayout mouseProtectLayout;
    private SwitchButton mouseProtectSwitch;
    private LinearLayout goWithMouseOpenLayout;
    private SwitchButton goWithMouseOpenSwitch;
    private LinearLayout goWithMouseCloseLayout;
    private SwitchButton goWithMouseCloseSwitch;
    private LinearLayout goWithMouseToggleLayout;
    private SwitchButton goWithMouseToggleSwitch;
    private KeyBean keyBean;

    public DragViewConfigKeyNormal(Context context) {
        super(context);
    }


    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            keyBean.getAttribute().setSupport(null);
            if (keyBean.getType() == 1) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
            int keycode = keyBean.getKeycode();

            // The current config view's tag is cast to String, so it must be a String or null.
            int tempKeyCode = applyTagOffset(keycode, (String) getCurConfigView().getTag());

            keycodeView.setText(KeyCodeNames.getKeyName(tempKeyCode));
            // Only an upmouse value of 1 shows as checked, and 1 is also what a checked switch
            // writes back.
            mouseProtectSwitch.setChecked(keyBean.getUpmouse() == 1);
            setGlobalCtrlState(keyBean.getGlobalctrl());
            fireBalanceSeekBar.getConfigBuilder().progress(keyBean.getYaqiang()).build();
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);

        keycodeView = contentView.findViewById(R.id.drag_config_container_center_stv);
        hintView = contentView.findViewById(R.id.drag_config_container_center_stv_haf);
        centerSeekBar = contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        fireBalanceSeekBar = contentView.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        centerLayout = contentView.findViewById(R.id.drag_config_container_center_ll);
        mouseProtectLayout = contentView.findViewById(R.id.toggle_is_mouse_protect_container);
        goWithMouseOpenLayout = contentView.findViewById(R.id.drag_config_container_go_with_mouse_open);
        goWithMouseCloseLayout = contentView.findViewById(R.id.drag_config_container_go_with_mouse_close);
        goWithMouseToggleLayout = contentView.findViewById(R.id.drag_config_container_go_with_mouse_toggle);
        mouseProtectSwitch = contentView.findViewById(R.id.toggle_is_mouse_protect);
        goWithMouseOpenSwitch = contentView.findViewById(R.id.drag_config_go_with_mouse_open);
        goWithMouseCloseSwitch = contentView.findViewById(R.id.drag_config_go_with_mouse_close);
        goWithMouseToggleSwitch = contentView.findViewById(R.id.drag_config_go_with_mouse_toggle);

        goWithMouseOpenLayout.setVisibility(View.VISIBLE);
        goWithMouseCloseLayout.setVisibility(View.VISIBLE);
        goWithMouseToggleLayout.setVisibility(View.VISIBLE);

        goWithMouseOpenSwitch.setEnableEffect(false);
        goWithMouseCloseSwitch.setEnableEffect(false);
        goWithMouseToggleSwitch.setEnableEffect(false);

        // One listener serves all four switches. onSwitchChanged routes by object identity.
        SwitchButton.OnCheckedChangeListener switchListener = (view, isChecked) -> {

            onSwitchChanged(view, isChecked);
        };
        fireBalanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Stored only when the finger lifts, so positions passed during a drag are never
                // written.
                keyBean.setYaqiang(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        mouseProtectSwitch.setOnCheckedChangeListener(switchListener);
        goWithMouseOpenSwitch.setOnCheckedChangeListener(switchListener);
        goWithMouseCloseSwitch.setOnCheckedChangeListener(switchListener);
        goWithMouseToggleSwitch.setOnCheckedChangeListener(switchListener);

        // Hides the center block and its seek bar and shows the mouse-protect row instead.
        centerLayout.setVisibility(View.GONE);
        centerSeekBar.setVisibility(View.GONE);
        mouseProtectLayout.setVisibility(View.VISIBLE);

        keycodeView.setOnClickListener(this);
    }

    /**
     * In each go-with-mouse branch the other two switches are cleared before globalctrl is
     * written. Any 0 that their unchecking writes back is therefore overwritten, leaving 1, 2 or
     * 3. Unchecking any single go-with-mouse switch sets 0.
     */
    private void onSwitchChanged(SwitchButton view, boolean isChecked) {
        MelvivanLog.debug(TAG7, " jdoe >  %s  ischecked  %s ", view, isChecked);

        if (view == mouseProtectSwitch) {
            if (keyBean != null) {
                keyBean.setUpmouse(isChecked ? 1 : 0);
            }
        } else if (view == goWithMouseOpenSwitch) {
            if (keyBean != null) {
                if (isChecked) {
                    goWithMouseCloseSwitch.setChecked(false);
                    goWithMouseToggleSwitch.setChecked(false);
                    keyBean.setGlobalctrl(1);
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        } else if (view == goWithMouseCloseSwitch) {
            if (keyBean != null) {
                if (isChecked) {
                    goWithMouseOpenSwitch.setChecked(false);
                    goWithMouseToggleSwitch.setChecked(false);
                    keyBean.setGlobalctrl(2);
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        } else if (view == goWithMouseToggleSwitch) {
            if (keyBean != null) {
                if (isChecked) {
                    goWithMouseOpenSwitch.setChecked(false);
                    goWithMouseCloseSwitch.setChecked(false);
                    keyBean.setGlobalctrl(3);
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        }
    }

    /**
     * Clears the other two switches before checking the target, so the last write leaves the
     * target's value. For example, state 2 checks only the close switch, and any value other than
     * 1, 2 or 3 leaves all three unchecked.
     */
    private void setGlobalCtrlState(int state) {
        if (state == 1) {
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseOpenSwitch.setChecked(true);
        } else if (state == 2) {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(true);
        } else if (state == 3) {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(true);
        } else {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
        }
    }


    /**
     * Only activation is handled. Deactivation leaves the type as it is.
     */
    @Override
    protected void refreshView(final boolean toggleActive, final boolean toggleDeactive) {
        if (toggleActive) {
            keyBean.setType(1);
            keycodeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    /**
     * A click only flashes the key label, dimming it to half alpha for 50ms.
     */
    @Override
    public void onClick(View v) {
        keycodeView.setAlpha(0.5f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                keycodeView.setAlpha(1f);
            }
        }, 50);
    }
}
