/*
 * Edits a single KeyBean of type 1 through a settings panel. initHandler looks up the widgets of
 * the inflated layout, hides parts of it depending on the selected device and wires listeners, so
 * it must run before onShow, which reads those fields. onShow takes the KeyBean from getData,
 * keeps it in keyBean and pushes its fields into the widgets: the key name, the Ai trigger switch,
 * the five-option upmouse row, the three mutually exclusive globalctrl switches, the Yaqiang bar
 * and the release delay bar. Every listener then writes user changes straight back into that same
 * bean, and the with-shoot popup edits attribute objects the bean owns.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.codingending.popuplayout.PopupLayout;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.ShootStatusSettingContainer;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;

/**
 * 描述： 普通按键设置
 * 包含：屏幕位置设置、按键映射、保护视角
 */

public class DragViewConfigKeyNormalUtman extends ConfigView implements View.OnClickListener {

    /**
     * Set only in onShow and read by each handler at the moment it fires, so showing another bean
     * redirects all existing listeners without rewiring them.
     */
    private KeyBean keyBean;

    private SuperTextView centerTextView;
    private SuperTextView centerHalfTextView;

    private BubbleSeekBar centerSeekBar;
    private BubbleSeekBar fireBalanceSeekBar;
    private BubbleSeekBar belowSeekBar;
    private LinearLayout centerContainer;
    private LinearLayout mouseProtectContainer;

    private LinearLayout goWithMouseOpenContainer;
    private LinearLayout goWithMouseCloseContainer;
    private LinearLayout goWithMouseToggleContainer;
    private LinearLayout fireBalanceContainer;

    private SwitchButton mouseProtectSwitch;
    private SwitchButton goWithMouseOpenSwitch;
    private SwitchButton goWithMouseCloseSwitch;
    private SwitchButton goWithMouseToggleSwitch;


    private LinearLayout normalSettingArea;
    private LinearLayout delayTimeContainer;

    private SuperTextView avoidEyeCloseText;
    private SuperTextView avoidEyeOneText;
    private SuperTextView avoidEyeTwoText;
    private SuperTextView avoidEyeThreeText;
    private SuperTextView avoidEyeFourText;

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

    /**
     * The five upmouse options in the order close, one, two, three, four; resetAvoidEyeViews walks
     * this list to clear every highlight before one is selected.
     */
    List<SuperTextView> avoidEyeViews;

    public DragViewConfigKeyNormalUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        // Data that is not a KeyBean leaves the widgets showing whatever they held before.
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Type 1 is the value refreshView writes when the config is enabled, so a bean of any
            // other type is shown with the config switched off.
            if (keyBean.getType() == 1)
                onConfigChanged(true);
            else
                onConfigChanged(false);

            // 设置显示的Text
            int applyKeycode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            // The displayed name comes from the key code after applyTagOffset adjusts it by the
            // current config view's tag; only the local int is adjusted, not the bean's keycode.
            centerTextView.setText(KeyCodeNames.getKeyName(applyKeycode));

            HJDevice d = HJDeviceManager.getInstance().getSelectedHJDevice();
            // 仅支持Ai的手柄展示Ai触发符
            boolean supportAi = d != null && d.supportAi(ServiceConstants.AI_TRIGGER);
            // A missing selected device counts as no support, so the Ai row is hidden.
            detectTriggerWrap.setVisibility(supportAi ? VISIBLE : GONE);
            MelvivanLog.debug("mDetectTriggerWrap supportAi?" + supportAi);
            // The bean's value is loaded before a new listener is attached; the listener writes 1
            // or 0 into whatever bean the keyBean field holds when it fires.
            detectTriggerSwitch.setChecked(keyBean.getAttribute().getDetectTrigger() == 1);
            detectTriggerSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    keyBean.getAttribute().setDetectTrigger(isChecked ? 1 : 0);
                }
            });

            // upmouse 1 to 4 highlights the matching option; 0 or any other value highlights the
            // close option.
            highlightAvoidEye(keyBean.getUpmouse());
            updateGlobalCtrl(keyBean.getGlobalctrl());
            // The Yaqiang bar is set through its config builder; the bean is updated only on
            // finger-up, by the listener from initHandler.
            fireBalanceSeekBar.getConfigBuilder()
                    .progress(keyBean.getYaqiang())
                    .build();

            // 按键松手间隔时间
            belowSeekBar.setProgress(keyBean.getAttribute().getDelay());
        }
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        // Created here and filled below in option order; resetAvoidEyeViews tolerates it being
        // null before this runs.
        avoidEyeViews = new ArrayList<>();
        // 屏幕位置 按键映射 保护视角
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        centerTextView = view.findViewById(R.id.drag_config_container_center_stv);
        centerHalfTextView = view.findViewById(R.id.drag_config_container_center_stv_haf);
        centerSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar);
        fireBalanceSeekBar = view.findViewById(R.id.drag_config_fps_fire_balance_seek_bar);
        belowSeekBar = view.findViewById(R.id.drag_config_container_center_below_seekbar1);
        centerContainer = view.findViewById(R.id.drag_config_container_center_ll);
        mouseProtectContainer = view.findViewById(R.id.toggle_is_mouse_protect_container);

        goWithMouseOpenContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_open);
        goWithMouseCloseContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_close);
        goWithMouseToggleContainer = view.findViewById(R.id.drag_config_container_go_with_mouse_toggle);
        fireBalanceContainer = view.findViewById(R.id.drag_config_fps_fire_balance_container);


        mouseProtectSwitch = view.findViewById(R.id.toggle_is_mouse_protect);
        goWithMouseOpenSwitch = view.findViewById(R.id.drag_config_go_with_mouse_open);
        goWithMouseCloseSwitch = view.findViewById(R.id.drag_config_go_with_mouse_close);
        goWithMouseToggleSwitch = view.findViewById(R.id.drag_config_go_with_mouse_toggle);

        normalSettingArea = view.findViewById(R.id.drag_config_normal_setting_area);

        delayTimeContainer = view.findViewById(R.id.ll_delay_time);
        // When isCurrentTmaxOrXmax is true the normal setting area and the release delay row are
        // hidden; this check runs once at setup, not on each show.
        if (DeviceNameUtils.isCurrentTmaxOrXmax()) {
            normalSettingArea.setVisibility(GONE);
            delayTimeContainer.setVisibility(GONE);
        }

        // Ai
        detectTriggerWrap = view.findViewById(R.id.mDetectTriggerWrap);
        detectTriggerSwitch = view.findViewById(R.id.mDetectTriggerWrapSb);

        withShootChangeContainer = view.findViewById(R.id.ll_with_shoot_change);
        // The with-shoot row appears only when a device is selected and isK5 is true; tapping it
        // opens the popup for the current bean.
        withShootChangeContainer.setVisibility(device != null && device.isK5() ? VISIBLE : GONE);
        withShootChangeContainer.setOnClickListener(v -> showWithShootDialog(v));

        avoidEyeCloseText = view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_close);
        avoidEyeOneText = view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_one);
        avoidEyeTwoText = view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_two);
        avoidEyeThreeText = view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_three);
        avoidEyeFourText = view.findViewById(R.id.drag_config_normal_avoid_eye_not_work_four);

        // All five options share this class's onClick, which tells them apart by view id.
        avoidEyeCloseText.setOnClickListener(this);
        avoidEyeOneText.setOnClickListener(this);
        avoidEyeTwoText.setOnClickListener(this);
        avoidEyeThreeText.setOnClickListener(this);
        avoidEyeFourText.setOnClickListener(this);

        avoidEyeViews.add(avoidEyeCloseText);
        avoidEyeViews.add(avoidEyeOneText);
        avoidEyeViews.add(avoidEyeTwoText);
        avoidEyeViews.add(avoidEyeThreeText);
        avoidEyeViews.add(avoidEyeFourText);

        goWithMouseOpenSwitch.setEnableEffect(false);
        goWithMouseCloseSwitch.setEnableEffect(false);
        goWithMouseToggleSwitch.setEnableEffect(false);


        // One listener serves all four switches; onSwitchChanged tells them apart by identity.
        SwitchButton.OnCheckedChangeListener listener = (view1, isChecked) -> onSwitchChanged(view1, isChecked);

        // The release delay is written only on finger-up, so intermediate drag positions never
        // reach the bean; the handler does not check keyBean for null, so it relies on onShow
        // having run.
        belowSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                keyBean.getAttribute().setDelay(progress);
            }
        });

        // Only the finger-up value is stored as Yaqiang; the other two callbacks are left empty.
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
        goWithMouseToggleSwitch.setOnCheckedChangeListener(listener);
        // The seek bar, the mouse-protect container and the key name are hidden at setup;
        // refreshView makes the key name visible again when the config is enabled.
        centerSeekBar.setVisibility(GONE);

        if (mouseProtectContainer != null) {
            mouseProtectContainer.setVisibility(View.GONE);
        }
        centerTextView.setVisibility(GONE);
    }

    /**
     * 显示UTMAN开枪期间改变手感模式
     */
    private void showWithShootDialog(View anchor) {
        // The container and its popup are built on the first tap and reused on every later one.
        if (shootStatusContainer == null) {
            shootStatusContainer = new ShootStatusSettingContainer(getContext());
            popupHelper = PopupLayout.init(getContext(), shootStatusContainer);
        }
        // Both the press and the release event get a WithShootAttribute before the popup opens, so
        // the container always receives two non-null objects. A missing one is created as an inner
        // instance of that event's attribute and stored on the bean at once, so edits made in the
        // popup land in the bean. keyBean must already have been set by onShow.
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

    private void onSwitchChanged(SwitchButton switchButton, boolean isChecked) {
        MelvivanLog.debug(TAG7, " dev >  %s  ischecked  %s ", switchButton, isChecked);

        // The mouse-protect switch shares upmouse with the five-option row: on stores 1, off
        // stores 0.
        if (switchButton == mouseProtectSwitch) {
            if (keyBean != null) {
                keyBean.setUpmouse(isChecked ? 1 : 0);
            }
        } else if (switchButton == goWithMouseOpenSwitch) {
            if (keyBean != null) {
                // Checking one follow-mouse switch unchecks the other two and then stores its
                // code: open 1, close 2, toggle 3. The store comes after the two unchecks, so even
                // if those report off and write 0, the final value is the chosen code. Example:
                // open is on and the user checks close; open is cleared, then globalctrl becomes
                // 2.
                if (isChecked) {
                    goWithMouseCloseSwitch.setChecked(false);
                    goWithMouseToggleSwitch.setChecked(false);
                    keyBean.setGlobalctrl(1);
                } else {
                    // Unchecking the active switch leaves none on, stored as 0.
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

    private void highlightAvoidEye(int type) {
        // Clearing all five first means exactly one option ends up highlighted.
        resetAvoidEyeViews();
        switch (type) {
            case 1:
                setSelectedStyle(avoidEyeOneText);
                break;
            case 2:
                setSelectedStyle(avoidEyeTwoText);
                break;
            case 3:
                setSelectedStyle(avoidEyeThreeText);
                break;
            case 4:
                setSelectedStyle(avoidEyeFourText);
                break;
            default:
                setSelectedStyle(avoidEyeCloseText);
        }
    }

    /**
     * Mirrors the codes onSwitchChanged writes: 1 open, 2 close, 3 toggle, anything else none. The
     * chosen switch is checked last, after the other two are cleared.
     */
    private void updateGlobalCtrl(int globalctrl) {
        if (globalctrl == 1) {
            goWithMouseCloseSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseOpenSwitch.setChecked(true);
        } else if (globalctrl == 2) {
            goWithMouseOpenSwitch.setChecked(false);
            goWithMouseToggleSwitch.setChecked(false);
            goWithMouseCloseSwitch.setChecked(true);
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
        // Enabling marks the bean with type 1, the value onShow checks; disabling does not touch
        // the type here.
        if (isEnableConfig) {
            keyBean.setType(1);
            centerTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view_utman;
    }

    @Override
    public void onClick(View v) {
        // Without a bean nothing is reset or written, so the highlighted option stays as it was.
        if (keyBean == null) {
            return;
        }
        // All options are cleared before the clicked one is styled; each case stores its option's
        // upmouse value, 0 for close and 1 to 4 for the others.
        resetAvoidEyeViews();
        switch (v.getId()) {
            case R.id.drag_config_normal_avoid_eye_not_work_close:
                setSelectedStyle(avoidEyeCloseText);
                keyBean.setUpmouse(0);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_four:
                setSelectedStyle(avoidEyeFourText);
                keyBean.setUpmouse(4);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_one:
                setSelectedStyle(avoidEyeOneText);
                keyBean.setUpmouse(1);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_three:
                setSelectedStyle(avoidEyeThreeText);
                keyBean.setUpmouse(3);
                break;
            case R.id.drag_config_normal_avoid_eye_not_work_two:
                setSelectedStyle(avoidEyeTwoText);
                keyBean.setUpmouse(2);
                break;
        }
    }

    private void resetAvoidEyeViews() {
        // The list is null before initHandler creates it, and then nothing is styled.
        if (avoidEyeViews != null && avoidEyeViews.size() > 0) {
            for (SuperTextView editText : avoidEyeViews) {
                setUnselectedStyle(editText);
            }
        }
    }

    private void setUnselectedStyle(SuperTextView view) {
        if (view == null) return;
        // Unselected means a stroke-coloured fill with white text; setSelectedStyle inverts this
        // to a white fill with blue text.
        view.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setSelectedStyle(SuperTextView view) {
        if (view == null) return;
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        view.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

}
