/*
 * Configuration panel for a key in its click or double-click state, on a layout that adds an
 * eye-protection choice and a detect-trigger switch, all editing a KeyBean. initHandler finds the
 * views, shows only the close and open choices of the eye-protection row, limits the delay slider
 * to 1–500 and connects switches and slider so they write into keyBean once it is set. onShow
 * takes the KeyBean from the panel's data and picks double mode for type 10. It also clamps and
 * displays the upmouse value, fills in a default delay and decides from the selected device
 * whether the detect-trigger row appears. onClick and the style helpers keep one eye-protection
 * choice highlighted and mirror it into upmouse.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class DragViewConfigKeyDoubleClickUtman extends ConfigView implements View.OnClickListener {

    /**
     * Null until onShow receives KeyBean data; onClick and the switch and slider listeners check
     * it, but refreshView does not.
     */
    private KeyBean keyBean;
    private SuperTextView centerText, closeText, openText
            , twoText, threeText, fourText, halfCenterText, goWithMouseDescText;
    private LinearLayout centerLayout, mouseProtectLayout, goWithMouseLayout, resetMotionLayout, downUpDelayLayout,
            normalSettingArea,delayTimeLayout, detectTriggerLayout;
    private BubbleSeekBar centerSeekBar, downUpDelaySeekBar;
    private SwitchButton mouseProtectSwitch, goWithMouseSwitch, resetMotionSwitch, detectTriggerSwitch;

    /**
     * Holds only closeText and openText, in that order; resetAvoidEyeStyles walks this list, so
     * views left out of it keep whatever style they last had.
     */
    List<SuperTextView> avoidEyeViews;

    public DragViewConfigKeyDoubleClickUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            KeyBean bean = (KeyBean) getData();
            this.keyBean = bean;
            if (keyBean.getType() == 10) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }

            //保护眼睛，不能乱传值，只能传0和1
            if (keyBean.getUpmouse() >= 2) {
                // An upmouse of 2 or more is reset to 0 before display, so updateAvoidEyeSelection
                // highlights close, and the bean now holds 0 even if the user leaves the panel
                // untouched.
                keyBean.setUpmouse(0);
            }
            updateAvoidEyeSelection(keyBean.getUpmouse());
            updateGlobalCtrl(keyBean.getGlobalctrl());
            // Default for an unset (0) delay: with a container whose game package equals the one
            // named below it becomes 100; with no container it becomes 1; with a container for any
            // other package it stays 0 and the slider is given 0.
            if (keyBean.getDownupDelay() == 0) {
                if (DragItemManager.getInstance().getContainer() != null) {
                    if (DragItemManager.getInstance().getContainer().getGamePkgName().equals("com.tencent.tmgp.sgame")) {
                        int delay = 100;
                        keyBean.setDownupDelay(delay);
                    }
                } else {
                    keyBean.setDownupDelay(1);
                }
            }
            downUpDelaySeekBar.setProgress(keyBean.getDownupDelay());
            resetMotionSwitch.setChecked(keyBean.getResetMotion() == 1 ? true : false);
            final HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
            // The detect-trigger row is shown only when a device is selected and it supports
            // ServiceConstants.AI_TRIGGER.
            boolean supportAi = device != null && device.supportAi(ServiceConstants.AI_TRIGGER);
            detectTriggerLayout.setVisibility(supportAi ? View.VISIBLE : View.GONE);
            MelvivanLog.debug("mDetectTriggerWrap supportAi?" + supportAi);
            // The switch is set before the listener is attached anew, and the listener reads the
            // keyBean field when it fires, so it writes to the bean currently shown;
            // getAttribute() must return a non-null value here.
            detectTriggerSwitch.setChecked(keyBean.getAttribute().getDetectTrigger() == 1 ? true : false);
            detectTriggerSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    keyBean.getAttribute().setDetectTrigger(isChecked ? 1 : 0);
                }
            });
        }
    }

    private void updateGlobalCtrl(int value) {
        if (value == 4) {
            goWithMouseSwitch.setChecked(true);
        } else {
            goWithMouseSwitch.setChecked(false);
        }
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        final HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        avoidEyeViews = new ArrayList<>();
        centerText = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv);
        centerLayout = (LinearLayout) view.findViewById(R.id.drag_config_container_center_ll);
        downUpDelayLayout = (LinearLayout) view.findViewById(R.id.drag_config_down_up_delay_container);
        centerSeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_container_center_below_seekbar);
        downUpDelaySeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_down_up_delay_seek_bar);
        halfCenterText = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv_haf);
        goWithMouseDescText = (SuperTextView) view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide_desc);

        resetMotionLayout = (LinearLayout) view.findViewById(R.id.drag_config_reset_motion_container);

        detectTriggerLayout = (LinearLayout) view.findViewById(R.id.mDetectTriggerWrap);
        detectTriggerSwitch = (SwitchButton) view.findViewById(R.id.mDetectTriggerWrapSb);

        mouseProtectLayout = (LinearLayout) view.findViewById(R.id.toggle_is_mouse_protect_container);
        mouseProtectSwitch = (SwitchButton) view.findViewById(R.id.toggle_is_mouse_protect);
        resetMotionSwitch = (SwitchButton) view.findViewById(R.id.drag_config_reset_motion);
        goWithMouseLayout = (LinearLayout) view.findViewById(R.id.drag_config_container_go_with_mouse_down_show_up_hide);

        if (device != null) {
            device.isK5();
        }
        goWithMouseSwitch = (SwitchButton) view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide);
        goWithMouseDescText.setText(R.string.drag_config_go_with_mouse_down_show_up_hide);

        closeText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_close);
        // The open choice uses the _one id, which onClick maps to upmouse 1; the two, three and
        // four choices and the description are hidden below and get no click listener.
        openText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_one);
        twoText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_two);
        threeText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_three);
        fourText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_four);
        SuperTextView descText = (SuperTextView) view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_desc);
        normalSettingArea = (LinearLayout) view.findViewById(R.id.drag_config_normal_setting_area);
        delayTimeLayout = (LinearLayout) view.findViewById(R.id.ll_delay_time);
        // The delay-time row is always hidden, and the whole normal setting area is hidden too
        // when isCurrentTmaxOrXmax reports true.
        delayTimeLayout.setVisibility(View.GONE);
        if (DeviceNameUtils.isCurrentTmaxOrXmax()) {
            normalSettingArea.setVisibility(View.GONE);
        }
        // Only these two choices route to onClick, with the panel itself as the listener.
        closeText.setOnClickListener(this);
        openText.setOnClickListener(this);
        twoText.setVisibility(View.GONE);
        threeText.setVisibility(View.GONE);
        fourText.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        avoidEyeViews.add(closeText);
        avoidEyeViews.add(openText);

        openText.setText(R.string.open);

        SwitchButton.OnCheckedChangeListener goWithMouseListener = (view1, isChecked) -> {
            onGoWithMouseChanged(view1, isChecked);
        };
        // Range 1 to 500 for the delay slider; progress reported through its listener is written
        // straight into downupDelay.
        downUpDelaySeekBar.getConfigBuilder()
                .min(1.0f)
                .max(500.0f)
                .build();

        downUpDelaySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                if (keyBean != null) {
                    keyBean.setDownupDelay(progress);
                }
            }
        });

        mouseProtectSwitch.setOnCheckedChangeListener((view1, isChecked) -> {
            onMouseProtectChanged(view1, isChecked);
        });
        resetMotionSwitch.setOnCheckedChangeListener((view1, isChecked) -> {
            onResetMotionChanged(view1, isChecked);
        });

        goWithMouseSwitch.setOnCheckedChangeListener(goWithMouseListener);

        goWithMouseSwitch.setEnableEffect(false);

        // Center controls are hidden; the other setting rows keep the visibility the layout gives
        // them.
        centerLayout.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        halfCenterText.setVisibility(View.GONE);
        centerSeekBar.setVisibility(View.GONE);
    }

    private void onMouseProtectChanged(SwitchButton view, boolean status) {
        if (keyBean != null) {
            // Checking stores 1 and unchecking stores 0 in upmouse, the same field the
            // eye-protection choices write.
            keyBean.setUpmouse(status == true ? 1 : 0);
        }
    }

    private void onGoWithMouseChanged(SwitchButton view, boolean status) {
        MelvivanLog.debug(TAG7, " lhj >  %s  ischecked  %s ", view, status);
        // Only this switch is handled: checked stores globalctrl 4, unchecked stores 0.
        if (view == goWithMouseSwitch) {
            if (keyBean != null) {
                if (status) {
                    keyBean.setGlobalctrl(4);
                } else {
                    keyBean.setGlobalctrl(0);
                }
            }
        }
    }

    private void onResetMotionChanged(SwitchButton view, boolean status) {
        if (keyBean != null) {
            keyBean.setResetMotion(status ? 1 : 0);
        }
    }

    @Override
    protected void refreshView(boolean isDouble, boolean isChange) {
        // Switching to double sets type 10 and copies x and y into the end point; switching to
        // single sets type 1 and keeps the end point. keyBean must already be set by onShow.
        if (isDouble) {
            if (isChange) {
                keyBean.setType(10);
                keyBean.setEndX(keyBean.getX());//模拟第二次点击也是一个点 坐标一样
                keyBean.setEndY(keyBean.getY());

            }
        } else {
            if (isChange) {
                keyBean.setType(1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view_utman;
    }

    @Override
    public void onClick(View v) {
        // With no bean yet, a tap changes neither the styles nor the data.
        if (keyBean == null) {
            return;
        }
        // All choices are reset first so only the tapped one ends up highlighted; for example,
        // tapping open after close leaves close unselected, open selected and upmouse 1.
        resetAvoidEyeStyles();
        switch (v.getId()) {
            case R.id.drag_config_normal_avoid_eye_not_work_close: {
                setSelectedStyle(closeText);
                keyBean.setUpmouse(0);
                break;
            }
            case R.id.drag_config_normal_avoid_eye_not_work_two: {
                setSelectedStyle(twoText);
                keyBean.setUpmouse(2);
                break;
            }
            case R.id.drag_config_normal_avoid_eye_not_work_one: {
                setSelectedStyle(openText);
                keyBean.setUpmouse(1);
                break;
            }
        }
    }

    private void updateAvoidEyeSelection(int value) {
        resetAvoidEyeStyles();
        // Any value other than 1 highlights close; after the clamp in onShow that means 0, so
        // upmouse 1 highlights open and 0 highlights close.
        if (value != 1) {
            setSelectedStyle(closeText);
        } else {
            setSelectedStyle(openText);
        }
    }

    private void resetAvoidEyeStyles() {
        if (avoidEyeViews != null && avoidEyeViews.size() > 0) {
            for (SuperTextView item : avoidEyeViews) {
                setUnselectedStyle(item);
            }
        }
    }

    private void setUnselectedStyle(SuperTextView view) {
        if (view == null) {
            return;
        }
        // Unselected means a stroke-colored fill with white text; the selected style swaps this to
        // a white fill with blue text.
        view.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setSelectedStyle(SuperTextView view) {
        if (view == null) {
            return;
        }
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        view.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

}
