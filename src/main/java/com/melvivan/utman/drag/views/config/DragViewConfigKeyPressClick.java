/*
 * Edits a KeyBean of type 17 with a reduced form of the key settings panel. initHandler finds the
 * widgets, hides the center container and seek bar, decides whether the with-shoot and
 * mouse-protect rows show, and registers one shared listener on the four switches. onShow, which
 * needs those views, loads the bean from getData into the key name, the mouse-protect switch, the
 * follow-mouse switches, the Yaqiang bar and the Ai trigger switch. User changes are written back
 * into the bean held in keyBean, and tapping the key name only dims it briefly.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.codingending.popuplayout.PopupLayout;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.ShootStatusSettingContainer;
import com.suke.widget.SwitchButton;

import app.touch.KeyCodeNames;
import app.touch.KeyConfigHelper;

/**
 * 描述： 多功能按键 设置 点击
 */

public class DragViewConfigKeyPressClick extends ConfigView implements View.OnClickListener {

    /**
     * Set only in onShow; every handler reads this field when it fires, so it always acts on the
     * bean last shown.
     */
    private KeyBean keyBean;

    private SuperTextView centerTextView;
    private SuperTextView centerHalfTextView;

    private BubbleSeekBar centerSeekBar;
    private BubbleSeekBar fireBalanceSeekBar;
    private LinearLayout centerContainer;
    private LinearLayout mouseProtectContainer;


    private LinearLayout goWithMouseToggleContainer;


    private SwitchButton mouseProtectSwitch;
    private SwitchButton goWithMouseOpenSwitch;
    private SwitchButton goWithMouseCloseSwitch;
    private SwitchButton goWithMouseToggleSwitch;

    /**
     * Ai
     */
    private LinearLayout detectTriggerWrap;
    private SwitchButton detectTriggerSwitch;
    /**
     * UTMAN开枪期间改变手感模式
     */
    private LinearLayout withShootChangeContainer;
    private PopupLayout popupHelper;
    private ShootStatusSettingContainer shootStatusContainer;


    public DragViewConfigKeyPressClick(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Type 17 is the value refreshView writes when enabled; any other type shows the
            // config as off.
            if (keyBean.getType() == 17) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }

            // 设置显示的Text
            int applyKeycode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            // The shown name uses the key code after applyTagOffset adjusts it by the current
            // config view's tag.
            centerTextView.setText(KeyCodeNames.getKeyName(applyKeycode));

            // 按键保护视角
            mouseProtectSwitch.setChecked(keyBean.getUpmouse() == 1);
            // Only one follow-mouse switch is turned on, chosen by globalctrl 1, 2 or 3; the
            // mouse-protect switch above is on only when upmouse is exactly 1.
            updateGlobalCtrl(keyBean.getGlobalctrl());

            // Yaqiang is loaded through the bar's config builder and written back only on
            // finger-up.
            fireBalanceSeekBar.getConfigBuilder()
                    .progress(keyBean.getYaqiang())
                    .build();


            HJDevice d = HJDeviceManager.getInstance().getSelectedHJDevice();
            // 仅支持Ai的手柄展示Ai触发符
            boolean supportAi = d != null && d.supportAi(ServiceConstants.AI_TRIGGER);
            // The Ai trigger row shows only when a device is selected and it supports
            // ServiceConstants.AI_TRIGGER.
            detectTriggerWrap.setVisibility(supportAi ? VISIBLE : GONE);
            MelvivanLog.debug("mDetectTriggerWrap supportAi?" + supportAi);
            // The listener writes into the keyBean field at the time it fires, 1 for on and 0 for
            // off.
            detectTriggerSwitch.setChecked(keyBean.getAttribute().getDetectTrigger() == 1);
            detectTriggerSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    keyBean.getAttribute().setDetectTrigger(isChecked ? 1 : 0);
                }
            });

        }
    }


    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        // 屏幕位置 按键映射 保护视角
        centerTextView = view.findViewById(R.id.drag_config_container_center_stv);
        centerHalfTextView = view.findViewById(R.id.drag_config_container_center_stv_haf);
        centerSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        fireBalanceSeekBar = view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        mouseProtectContainer = view.findViewById(R.id.toggle_is_mouse_protect_container);

        goWithMouseToggleContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_toggle);
        if (device != null) {
            device.isK5();
        }

        mouseProtectSwitch = view.findViewById(R.id.toggle_is_mouse_protect);
        goWithMouseOpenSwitch = view.findViewById(R.id.drag_config_go_with_mouse_open);
        goWithMouseCloseSwitch = view.findViewById(R.id.drag_config_go_with_mouse_close);
        goWithMouseToggleSwitch = view.findViewById(R.id.drag_config_go_with_mouse_toggle);

        // Ai
        detectTriggerWrap = view.findViewById(R.id.mDetectTriggerWrap);
        detectTriggerSwitch = view.findViewById(R.id.mDetectTriggerWrapSb);

        // The with-shoot row needs all three: a selected device, isK5 true and strategy mode 3;
        // the check runs once when the view is set up.
        int strategyMode = HjStrategyHelper.getInstance().getCurrentStrategy().getMode();
        withShootChangeContainer = view.findViewById(R.id.ll_with_shoot_change);
        if (device != null && device.isK5() && strategyMode == 3) {
            withShootChangeContainer.setVisibility(VISIBLE);
        } else {
            withShootChangeContainer.setVisibility(GONE);
        }
        withShootChangeContainer.setOnClickListener(v -> showWithShootDialog(v));

        goWithMouseOpenSwitch.setEnableEffect(false);
        goWithMouseCloseSwitch.setEnableEffect(false);
        goWithMouseToggleSwitch.setEnableEffect(false);


        // Shared by the four switches and told apart by identity. The mouse-protect switch writes
        // upmouse 1 or 0; a checked follow-mouse switch unchecks the other two and then stores its
        // code, open 1, close 2, toggle 3, so the chosen code is written last even if the unchecks
        // write 0; unchecking writes 0. Every branch skips the write while keyBean is null.
        SwitchButton.OnCheckedChangeListener listener = new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                MelvivanLog.debug(TAG7, " dev >  %s  ischecked  %s ", switchButton, isChecked);
                if (switchButton == mouseProtectSwitch) {
                    if (keyBean != null) {
                        keyBean.setUpmouse(isChecked ? 1 : 0);
                    }
                } else if (switchButton == goWithMouseOpenSwitch) {
                    if (keyBean != null) {
                        if (isChecked) {
                            goWithMouseCloseSwitch.setChecked(false);
                            goWithMouseToggleSwitch.setChecked(false);
                            keyBean.setGlobalctrl(1);
                        } else {
                            keyBean.setGlobalctrl(0);
                        }
                    }
                } else if (switchButton == goWithMouseCloseSwitch) {
                    if (keyBean != null) {
                        if (isChecked) {
                            goWithMouseOpenSwitch.setChecked(false);
                            goWithMouseToggleSwitch.setChecked(false);
                            keyBean.setGlobalctrl(2);
                        } else {
                            keyBean.setGlobalctrl(0);
                        }
                    }
                } else if (switchButton == goWithMouseToggleSwitch) {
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
        };

        goWithMouseToggleSwitch.setOnCheckedChangeListener(listener);

        // Only the finger-up value becomes Yaqiang; this handler does not check keyBean for null,
        // so it relies on onShow having run.
        fireBalanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                keyBean.setYaqiang(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });


        mouseProtectSwitch.setOnCheckedChangeListener(listener);
        goWithMouseOpenSwitch.setOnCheckedChangeListener(listener);
        goWithMouseCloseSwitch.setOnCheckedChangeListener(listener);
        // The center container and seek bar are hidden for this key type.
        centerContainer.setVisibility(GONE);
        centerSeekBar.setVisibility(GONE);

        // The mouse-protect row is made visible unless a basic strategy exists and
        // isCurrentTmaxOrXmax is true; in that case its layout visibility is left unchanged.
        if (!KeyConfigHelper.hasBasicStrategy() || !DeviceNameUtils.isCurrentTmaxOrXmax()) {
            mouseProtectContainer.setVisibility(VISIBLE);
        }

        // Tapping the key name goes to onClick, which only gives visual feedback.
        centerTextView.setOnClickListener(this);
    }

    /**
     * 显示UTMAN开枪期间改变手感模式
     */
    private void showWithShootDialog(View anchor) {
        // Built on the first tap and reused afterwards.
        if (shootStatusContainer == null) {
            shootStatusContainer = new ShootStatusSettingContainer(getContext());
            popupHelper = PopupLayout.init(getContext(), shootStatusContainer);
        }
        // Missing press or release WithShootAttribute objects are created as inner instances of
        // their event attribute and stored on the bean before the popup opens, so the popup always
        // edits objects the bean holds.
        KeyBean.KeyAttribute.EventAttribute.WithShootAttribute down = keyBean.getAttribute().getOnDown().getWithShoot();
        if (down == null) {
            down = keyBean.getAttribute().getOnDown().new WithShootAttribute();
            keyBean.getAttribute().getOnDown().setWithShoot(down);
        }
        KeyBean.KeyAttribute.EventAttribute.WithShootAttribute up = keyBean.getAttribute().getOnUp().getWithShoot();
        if (up == null) {
            up = keyBean.getAttribute().getOnUp().new WithShootAttribute();
            keyBean.getAttribute().getOnUp().setWithShoot(up);
        }
        shootStatusContainer.setAttributes(down, up);
        popupHelper.show(PopupLayout.POSITION_BOTTOM);
    }

    /**
     * Turns on the switch for globalctrl 1, 2 or 3 and turns the other two off; 0 or any other
     * value leaves all three off.
     */
    private void updateGlobalCtrl(int globalctrl) {
        if (globalctrl == 1) {
            goWithMouseOpenSwitch.setChecked(true);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
        } else if (globalctrl == 2) {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(true);
            goWithMouseToggleSwitch.setChecked(false);
        } else if (globalctrl == 3) {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(true);
        } else {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
        }
    }

    @Override
    protected void refreshView(boolean isEnableConfig, boolean isUpdate) {
        // Enabling sets type 17, the value onShow tests; disabling leaves the type as it is.
        if (isEnableConfig) {
            keyBean.setType(17);
            centerTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    @Override
    public void onClick(View v) {
        // 点击时短暂变暗作为反馈
        centerTextView.setAlpha(0.5f);
        // Alpha goes back to 1.0 after 50 ms, posted on this view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                centerTextView.setAlpha(1.0f);
            }
        }, 50);
    }
}
