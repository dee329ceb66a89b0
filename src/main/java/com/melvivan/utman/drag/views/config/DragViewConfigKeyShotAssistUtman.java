/*
 * Edits a key's shot-assist (repeat-fire) settings and writes them to the selected device.
 * initHandler binds the views, shows or hides sections depending on the selected device and the
 * current strategy mode, and wires listeners that store slider values into the KeyBean. onShow
 * then fills the controls from the KeyBean and the global config bean. onPositionChanged receives
 * a captured key code and stores it either as the fire-switch key or in one of three posture
 * slots, chosen earlier by selectView. onClear copies the four K5 gun configs back into the
 * KeyBean, and GunConfig events arrive through an EventBus subscription that exists only while the
 * view is attached.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.widget.FireCfgSetView;
import com.melvivan.utman.widget.TextButtonSelector;
import com.melvivan.utman.widget.WhiteInfoView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.BaseStrategy;
import app.touch.DataBlock;
import app.touch.DialogHelper;
import app.touch.K5ConnectionStrategy;
import app.touch.GunConfig;
import app.touch.KeyNames;
import app.touch.PrefsManager;
import app.touch.ToastUtil;
import app.touch.V2D3Strategy;

public class DragViewConfigKeyShotAssistUtman extends ConfigView {

    private static final String TAG = DragViewConfigKeyShotAssistUtman.class.getSimpleName();

    private TextButtonSelector tabSelector;
    private TextView modeTitle;
    private TextView modeDesc;
    private BubbleSeekBar strengthSeekBar;
    private SuperTextView controlText;
    private SuperTextView clearButton;
    private SuperTextView settingButton;
    private SuperTextView confirmButton;
    private ConstraintLayout supportSwitchLayout;
    private LinearLayout freqSettingLayout;
    private BubbleSeekBar freqSeekBar, k5FreqSeekBar;
    private LinearLayout k5SettingLayout, normalAssistLayout;
    private FireCfgSetView fireCfg1View, fireCfg2View, fireCfg3View, fireCfg4View;
    private SwitchButton advanceToggle;
    private LinearLayout k5PostureLayout;
    private TextView standText, squatText, downText;
    private LinearLayout standContainer, squatContainer, downContainer;

    /**
     * When true, the next onPositionChanged call stores its key code as the global fire-switch key
     * instead of a posture key. The setting and clear buttons set it, and it is reset after one
     * use.
     */
    private boolean waitingForKeySet = false;
    /**
     * Assigned only in onShow from getData(). The slider and tab listeners dereference it without
     * a null check, so they rely on onShow having run with a KeyBean first.
     */
    private KeyBean keyBean;
    /**
     * A tab's position in this list, found with indexOf on the selected value, picks the support
     * field it edits: 0 to 3 map to support1 to support4.
     */
    private ArrayList<String> tabValues;
    /**
     * Device captured when initHandler runs; onShow and onClear use this reference rather than
     * looking the device up again.
     */
    private HJDevice device;
    /**
     * Null while no tab is selected; ArrayList.indexOf(null) then gives -1, so no switch case
     * matches and slider changes are not stored.
     */
    private String selectedTab;

    /**
     * Posture row waiting for a key; set by selectView and cleared once onPositionChanged consumes
     * a key for it.
     */
    private View selectedView;

    public DragViewConfigKeyShotAssistUtman(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_shot_assist;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The panel is only filled when its data is a KeyBean; for any other data the controls
        // keep their previous state.
        MelvivanLog.info(TAG, "notifyDataChanged:%s", getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // The type is forced to 20 each time the panel opens, and again after every strength
            // change.
            keyBean.setType(20);
            tabSelector.setDefaultCheckedIndex(0);
            // A fire-switch key of 0 means unset and shows the not-set string instead of a key
            // name.
            int ss = DragViewContainer.getGlobalConfigBean().getSupportFireSwitch();
            controlText.setText(ss == 0 ? getContext().getString(R.string.shot_assist_not_set) : KeyNames.keyName(ss));
            // Both frequency sliders get the same value; which one is visible depends on the K5
            // branch below.
            freqSeekBar.setProgress(keyBean.getFreq());
            k5FreqSeekBar.setProgress(keyBean.getFreq());

            //K5连发 姿态
            if (device != null && device.isK5()) {
                // Asks the device for its current states before the K5 views are filled.
                device.getUsbConnection().getDataHandler().sendQueryStates();

                freqSeekBar.setVisibility(View.GONE);
                k5FreqSeekBar.setVisibility(View.VISIBLE);

                updateItemText(standText, DragViewContainer.getGlobalConfigBean().getStandKey());
                updateItemText(squatText, DragViewContainer.getGlobalConfigBean().getSquatKey());
                updateItemText(downText, DragViewContainer.getGlobalConfigBean().getDownKey());

                // Tapping a posture row clears its stored key right away and marks the row as
                // waiting for a new key.
                standContainer.setOnClickListener((v) -> clearStandKey(v));
                squatContainer.setOnClickListener((v) -> clearSquatKey(v));
                downContainer.setOnClickListener((v) -> clearDownKey(v));


                GunConfig configs[] = keyBean.getAttribute().getSupport().getK5Configs();
                // The stored configs are used only when all four exist. For example, a length of 3
                // or a null configs[2] makes all four views fall back to applyLocal.
                if (configs != null && configs.length >= 4 && configs[0] != null && configs[1] != null && configs[2] != null && configs[3] != null) {
                    fireCfg1View.setConfig(configs[0]);
                    fireCfg2View.setConfig(configs[1]);
                    fireCfg3View.setConfig(configs[2]);
                    fireCfg4View.setConfig(configs[3]);
                } else {
                    fireCfg1View.applyLocal();
                    fireCfg2View.applyLocal();
                    fireCfg3View.applyLocal();
                    fireCfg4View.applyLocal();
                }
            }
        }
    }

    /**
     * The key is set to 0 before any new key arrives, so if the captured key is rejected or never
     * comes, the posture stays unset.
     */
    private void clearStandKey(View view) {
        selectView(standText);
        DragViewContainer.getGlobalConfigBean().setStandKey(0);
    }

    private void clearSquatKey(View view) {
        selectView(squatText);
        DragViewContainer.getGlobalConfigBean().setSquatKey(0);
    }

    private void clearDownKey(View view) {
        selectView(downText);
        DragViewContainer.getGlobalConfigBean().setDownKey(0);
    }

    @Override
    public void onPositionChanged(int keyCode, int position) {
        // Fire-switch capture takes priority: while waitingForKeySet is true, a selected posture
        // row is left untouched.
        if (waitingForKeySet) {
            // A key code of 0 clears the fire switch; onRepeatClicked relies on this by passing 0.
            controlText.setText(keyCode == 0 ? getContext().getString(R.string.shot_assist_not_set) : KeyNames.keyName(keyCode));
            DragViewContainer.getGlobalConfigBean().setSupportFireSwitch(keyCode);
            waitingForKeySet = false;
        } else if (selectedView != null) {
            boolean isOK = true;
            // Slot numbers 1, 2 and 3 (stand, squat, down) are passed to both getKeyStatus and the
            // tip. A key is accepted only when getKeyStatus returns 0 for that slot.
            switch (selectedView.getId()) {
                case R.id.mStandTv:
                    if (DragItemManager.getInstance().getKeyStatus(keyCode, 1) == 0) {
                        DragViewContainer.getGlobalConfigBean().setStandKey(keyCode);
                        showPostureTip(keyCode, 1);
                    } else {
                        isOK = false;
                        showSetFailed(keyCode, 1);
                    }
                    break;
                case R.id.mSquatTv:
                    if (DragItemManager.getInstance().getKeyStatus(keyCode, 2) == 0) {
                        DragViewContainer.getGlobalConfigBean().setSquatKey(keyCode);
                        showPostureTip(keyCode, 2);
                    } else {
                        isOK = false;
                        showSetFailed(keyCode, 2);
                    }
                    break;
                case R.id.mDownTv:
                    if (DragItemManager.getInstance().getKeyStatus(keyCode, 3) == 0) {
                        DragViewContainer.getGlobalConfigBean().setDownKey(keyCode);
                        showPostureTip(keyCode, 3);
                    } else {
                        isOK = false;
                        showSetFailed(keyCode, 3);
                    }
                    break;
            }
            // Example: with the stand row selected, if getKeyStatus returns nonzero, isOK is false
            // and the row shows the not-set text. The stored stand key stays 0 from clearStandKey.
            updateItemText(selectedView, !isOK ? 0 : keyCode);
            selectedView = null;
        }
    }

    private void showPostureTip(int keyCode, int type) {
        String keyName = KeyNames.keyName(keyCode);
        // An unknown type leaves the posture name empty; the format receives the posture name
        // twice.
        String text = "";
        if (type == 1) {
            text = getContext().getString(R.string.stand);
        } else if (type == 2) {
            text = getContext().getString(R.string.squat);
        } else if (type == 3) {
            text = getContext().getString(R.string.getdown);
        }
        String tips = String.format(getContext().getString(R.string.tipsPostureFormat), keyName, text, text);
        Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
    }

    private void showSetFailed(int keyCode, int type) {
        // The dialog text is the same for every key and posture; both arguments are unused.
        DialogHelper.showDialog(getContext(), getContext().getString(R.string.set_failed), getContext().getString(R.string.tipsPostureSetFailed));
    }

    @Override
    protected void initHandler(View contentView) {
        // The tab values are loaded before calling super.initHandler, so the list is in place
        // before any later step that reads it.
        tabValues = new ArrayList<>(Arrays.asList(getContext().getResources().getStringArray(R.array.key_shot_assist_values)));
        super.initHandler(contentView);
        tabSelector = (TextButtonSelector) contentView.findViewById(R.id.text_btn_selector);
        modeTitle = (TextView) contentView.findViewById(R.id.mode_title);
        modeDesc = (TextView) contentView.findViewById(R.id.mode_desc);
        strengthSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.key_strength_setting_seekbar);
        controlText = contentView.findViewById(R.id.tv_key_assist_control);
        clearButton = contentView.findViewById(R.id.sbtn_assist_clear);
        settingButton = contentView.findViewById(R.id.sbtn_assist_setting);
        confirmButton = contentView.findViewById(R.id.sbtn_confirm);
        supportSwitchLayout = contentView.findViewById(R.id.cs_support_switch);
        //连发延时
        k5SettingLayout = contentView.findViewById(R.id.mK5SettingContainer);
        normalAssistLayout = contentView.findViewById(R.id.mNormalAssistSetting);
        freqSettingLayout = contentView.findViewById(R.id.ll_freqsetting);
        freqSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        k5FreqSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.mK5FreqSeekBar);
        advanceToggle = (SwitchButton) contentView.findViewById(R.id.mAdvanceToggle);
        fireCfg1View = (FireCfgSetView) contentView.findViewById(R.id.mFireCfg1);
        fireCfg2View = (FireCfgSetView) contentView.findViewById(R.id.mFireCfg2);
        fireCfg3View = (FireCfgSetView) contentView.findViewById(R.id.mFireCfg3);
        fireCfg4View = (FireCfgSetView) contentView.findViewById(R.id.mFireCfg4);

        //连发姿态
        k5PostureLayout = contentView.findViewById(R.id.mK5Posture);
        standContainer = contentView.findViewById(R.id.mStandContainer);
        squatContainer = contentView.findViewById(R.id.mSquatContainer);
        downContainer = contentView.findViewById(R.id.mDownContainer);
        standText = contentView.findViewById(R.id.mStandTv);
        squatText = contentView.findViewById(R.id.mSquatTv);
        downText = contentView.findViewById(R.id.mDownTv);

        //K5连发界面区分
        device = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The sections below change only when the device supports repeat fire in the current
        // strategy mode; otherwise the layout's default visibility stays.
        if (device != null && device.supportRepeatSupport(HjStrategyHelper.getInstance().getCurrentStrategy().getMode())) {
            confirmButton.setVisibility(View.VISIBLE);
            freqSettingLayout.setVisibility(View.VISIBLE);
            supportSwitchLayout.setVisibility(View.GONE);
            // Frequency is stored only when the finger lifts, not while dragging.
            freqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void getProgressOnActionUp(int progress, float progressFloat) {
                    keyBean.setFreq(progress);
                }
            });
            k5FreqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void getProgressOnActionUp(int progress, float progressFloat) {
                    keyBean.setFreq(progress);
                }
            });
            if (device.isK5()) {
                // The advanced flag is persisted under "sp_advance_setting" and defaults to false.
                // It drives the advanced fields of all four fire-config views and the posture
                // section.
                boolean isAdvance = (Boolean) PrefsManager.getInstance().getValue("sp_advance_setting", false);
                advanceToggle.setChecked(isAdvance);
                k5SettingLayout.setVisibility(View.VISIBLE);
                fireCfg1View.setShowAdvance(isAdvance);
                fireCfg2View.setShowAdvance(isAdvance);
                fireCfg3View.setShowAdvance(isAdvance);
                fireCfg4View.setShowAdvance(isAdvance);

                k5PostureLayout.setVisibility(isAdvance ? View.VISIBLE : View.GONE);
                // On K5 the generic assist section is replaced by the K5 section.
                normalAssistLayout.setVisibility(View.GONE);

                advanceToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                        // Toggling persists the flag, updates the views and also sends 1 or 0 to
                        // the device through its data handler, cast to K5ConnectionStrategy.
                        PrefsManager.getInstance().putValue("sp_advance_setting", isChecked);
                        fireCfg1View.setShowAdvance(isChecked);
                        fireCfg2View.setShowAdvance(isChecked);
                        fireCfg3View.setShowAdvance(isChecked);
                        fireCfg4View.setShowAdvance(isChecked);

                        k5PostureLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                        ((K5ConnectionStrategy) device.getUsbConnection().getDataHandler()).setK5Value(isChecked ? 1 : 0);
                    }
                });
            } else {
                k5SettingLayout.setVisibility(View.GONE);
                k5PostureLayout.setVisibility(View.GONE);
                normalAssistLayout.setVisibility(View.VISIBLE);
            }
        }


        // This local shadows the field and is looked up again for the button lambdas. The buttons
        // are wired even when the support check above failed or the device is null.
        final HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        confirmButton.setOnClickListener((v) -> onWriteClicked(device, v));
        clearButton.setOnClickListener((v) -> onRepeatClicked(device, v));
        settingButton.setOnClickListener((v) -> showRepeatTips(v));

        tabSelector.setOnButtonSelectedListener(new TextButtonSelector.OnButtonSelectedListener() {
            @Override
            public void onSingleSelected(String value, boolean isSelected) {
                MelvivanLog.info(TAG, "checked:%s -> %b.", value, isSelected);
                // Selecting a tab loads its stored support value into the strength slider.
                // Deselecting clears selectedTab and resets the slider to 0, so later drags are
                // discarded until a tab is chosen again.
                if (isSelected) {
                    selectedTab = value;
                    switch (tabValues.indexOf(selectedTab)) {
                        case 0:
                            MelvivanLog.info(TAG, "tab1, value:%d", keyBean.getAttribute().getSupport1());
                            strengthSeekBar.setProgress(keyBean.getAttribute().getSupport1());
                            break;
                        case 1:
                            strengthSeekBar.setProgress(keyBean.getAttribute().getSupport2());
                            break;
                        case 2:
                            strengthSeekBar.setProgress(keyBean.getAttribute().getSupport3());
                            break;
                        case 3:
                            strengthSeekBar.setProgress(keyBean.getAttribute().getSupport4());
                            break;
                    }
                } else {
                    selectedTab = null;
                    strengthSeekBar.setProgress(0);
                }
            }

            @Override
            public void onMultiSelected(ArrayList<String> selected) {
            }
        });

        // Only getProgressOnActionUp acts; the other two callbacks are empty, so values change
        // only on release.
        strengthSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int i, float v) {

            }

            @Override
            public void getProgressOnActionUp(int progress, float v1) {
                MelvivanLog.info(TAG, "getProgressOnActionUp, progress:%d; tab:%s.", progress, selectedTab);
                // With no tab selected the index is -1 and nothing is stored, though the type is
                // still set to 20.
                switch (tabValues.indexOf(selectedTab)) {
                    case 0:
                        keyBean.getAttribute().setSupport1(progress);
                        break;
                    case 1:
                        keyBean.getAttribute().setSupport2(progress);
                        break;
                    case 2:
                        keyBean.getAttribute().setSupport3(progress);
                        break;
                    case 3:
                        keyBean.getAttribute().setSupport4(progress);
                        break;
                }
                keyBean.setType(20);
            }

            @Override
            public void getProgressOnFinally(int i, float v) {

            }
        });
    }

    /**
     * Packs the four support strengths into a DataBlock in tab order. The success toast appears
     * only when sendKeyConfig reports that a send path was taken.
     */
    private void onWriteClicked(HJDevice device, View v) {
        if (device != null) {
            DataBlock dataBlock = new DataBlock();
            dataBlock.values[0] = keyBean.getAttribute().getSupport1();
            dataBlock.values[1] = keyBean.getAttribute().getSupport2();
            dataBlock.values[2] = keyBean.getAttribute().getSupport3();
            dataBlock.values[3] = keyBean.getAttribute().getSupport4();

            if (sendKeyConfig(device, dataBlock)) {
                ToastUtil.showShort(getContext(), getContext().getString(R.string.write_success));
            }
        }
    }

    /**
     * Devices older than version 8.1 with git number 777 get an unsupported toast. Otherwise
     * capture mode is entered and key 0 is fed in at once, which stores 0 and resets the flag, so
     * the net effect is clearing the fire-switch key.
     */
    private void onRepeatClicked(HJDevice device, View v) {
        if (device == null) {
            return;
        }
        //V8R1 版本大于777
        if (device.getDeviceVersion().compareTo(new DeviceVersionBean(8, 1).setV_git(777)) < 0) {
            ToastUtil.showShort(getContext(), getContext().getString(R.string.device_version_not_support));
        } else {
            waitingForKeySet = true;
            onPositionChanged(0, 0);
        }
    }

    /**
     * Shows the input prompt and arms capture mode; the next key passed to onPositionChanged
     * becomes the fire-switch key.
     */
    private void showRepeatTips(View v) {
        controlText.setText(getContext().getString(R.string.key_repeat_tips_input));
        waitingForKeySet = true;
    }

    @Override
    protected void refreshView(boolean portrait, boolean holster) {
    }

    @Override
    public void onClear() {
        // For K5 devices, the four views' current configs are saved into the KeyBean's support.
        // onShow reads them back the next time the panel opens.
        if (device != null && device.isK5()) {
            GunConfig configs[] = new GunConfig[4];
            configs[0] = fireCfg1View.getEvent();
            configs[1] = fireCfg2View.getEvent();
            configs[2] = fireCfg3View.getEvent();
            configs[3] = fireCfg4View.getEvent();
            keyBean.getAttribute().getSupport().setK5Configs(configs);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister in onDetachedFromWindow, so GunConfig events are
        // received only while the view is attached.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onK5GunConfigEvent(GunConfig event) {
        // event.index 0 to 3 selects the matching fire-config view; any other index is ignored.
        switch (event.index) {
            case 0:
                fireCfg1View.setLocalConfig(event);
                break;
            case 1:
                fireCfg2View.setLocalConfig(event);
                break;
            case 2:
                fireCfg3View.setLocalConfig(event);
                break;
            case 3:
                fireCfg4View.setLocalConfig(event);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each value is narrowed to a byte, keeping its low 8 bits; for example 200 is sent as the bit
     * pattern of -56.
     */
    private boolean sendKeyConfig(HJDevice device, DataBlock dataBlock) {
        if (device == null) return false;
        // Non-K5 USB devices send through the USB data handler. Everything else, including K5 over
        // USB, goes through the connection strategy.
        if (device.isUsbDevice() && !device.isK5()) {
            device.getUsbConnection().getDataHandler().sendData(new byte[]{(byte) dataBlock.values[0], (byte) dataBlock.values[1], (byte) dataBlock.values[2], (byte) dataBlock.values[3]});
        } else {
            BaseStrategy strategy = device.getConnection().getStrategy();
            if (strategy instanceof V2D3Strategy) {
                ((V2D3Strategy) strategy).sendAckData(new byte[]{(byte) dataBlock.values[0], (byte) dataBlock.values[1], (byte) dataBlock.values[2], (byte) dataBlock.values[3]});
            } else {
                // Only a V2D3 strategy can send here; any other strategy returns false and
                // suppresses the success toast.
                return false;
            }
        }
        return true;
    }

    /**
     * Only one posture row waits at a time: the previously selected row is reset to the not-set
     * text before the new row shows the "please set" prompt.
     */
    protected void selectView(View v) {
        if (selectedView != null) {
            updateItemText(selectedView, 0);
        }
        selectedView = v;
        if (v instanceof WhiteInfoView) {
            ((WhiteInfoView) selectedView).setContent(getContext().getString(R.string.pls_set));
        } else if (v instanceof TextView) {
            ((TextView) selectedView).setText(getContext().getString(R.string.pls_set));
        }
    }

    /**
     * A key code of 0 shows the not-set string; any other code shows its key name. The row is
     * written through setContent for WhiteInfoView and setText for TextView.
     */
    private void updateItemText(View v, int keycode) {
        String text = getContext().getString(R.string.havenot_setting);
        if (v instanceof WhiteInfoView) {
            ((WhiteInfoView) v).setContent(keycode != 0 ? KeyNames.keyName(keycode) : text);
        } else if (v instanceof TextView) {
            ((TextView) v).setText(keycode != 0 ? KeyNames.keyName(keycode) : text);
        }
    }
}
