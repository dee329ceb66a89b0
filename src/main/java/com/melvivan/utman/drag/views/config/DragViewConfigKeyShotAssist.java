package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.widget.TextButtonSelector;

import java.util.ArrayList;
import java.util.Arrays;

import app.touch.V2D3Strategy;
import app.touch.BaseStrategy;
import app.touch.DataBlock;
import app.touch.KeyNames;
import app.touch.ToastUtil;
import com.melvivan.base.utils.MelvivanLog;

/**
 * Config panel for a shot-assist key. It edits four strength slots, a switch key and a repeat
 * frequency on the bound KeyBean, and the confirm button writes the four strengths to the device
 * as raw bytes.
 */
public class DragViewConfigKeyShotAssist extends ConfigView {
    private static final String TAG = "DragViewConfigKeyShotAssist";
    // true while the next key press should become the switch key
    private boolean capture = false;

    private KeyBean keyBean;
    private SuperTextView switchKeyText;

    public DragViewConfigKeyShotAssist(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_shot_assist;
    }

    private TextButtonSelector fireModeSelector;

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        MelvivanLog.info(TAG, "notifyDataChanged:%s", getData());

        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // The type is forced to 20 whenever data is bound. It is forced again after every
            // strength edit.
            keyBean.setType(20);

            fireModeSelector.setDefaultCheckedIndex(0);
            // A switch key of 0 means none is set.
            if(keyBean.getAttribute().getSwitchKey() == 0) {
                switchKeyText.setText(getContext().getString(R.string.shot_assist_not_set));
            } else {
                switchKeyText.setText(KeyNames.keyName(keyBean.getAttribute().getSwitchKey()));
            }


            freqSeekBar.setProgress(keyBean.getFreq());
        }
    }

    private TextView modeTitle;
    private TextView modeDesc;
    private BubbleSeekBar strengthSeekBar;

    private ConstraintLayout supportSwitchLayout;
    private LinearLayout freqLayout;
    private BubbleSeekBar freqSeekBar;

    private HJDevice device;

    private SuperTextView clear;
    private SuperTextView confirmButton;


    @Override
    protected void onStateChanged(boolean on, boolean changed) {
    }

    @Override
    public void onSwitchKeySet(final int keyValue, int pressTime) {
        // Key presses are ignored unless a button has armed capture. Capture is one-shot: the
        // first key taken here disarms it.
        if (capture) {
            super.onSwitchKeySet(keyValue, pressTime);

            switchKeyText.setText((keyValue == 0 ? getContext().getString(R.string.shot_assist_not_set) : (KeyNames.keyName(keyValue))));

            keyBean.getAttribute().setSwitchKey(keyValue);

            capture = false;
        }
    }

    private SuperTextView settingButton;

    private String currentTab;

    private ArrayList<String> tabValues;

    @Override
    protected void initViews(View container) {

        tabValues = new ArrayList<String>(Arrays.asList(getContext().getResources().getStringArray(R.array.key_shot_assist_values)));//这里只是内容，不是选中位

        super.initViews(container);

        fireModeSelector = (TextButtonSelector) container.findViewById(R.id.text_btn_selector);

        modeTitle = (TextView) container.findViewById(R.id.mode_title);
        modeDesc = (TextView) container.findViewById(R.id.mode_desc);
        strengthSeekBar = (BubbleSeekBar) container.findViewById(R.id.key_strength_setting_seekbar);
        switchKeyText = (SuperTextView) container.findViewById(R.id.tv_key_assist_control);
        clear = (SuperTextView) container.findViewById(R.id.sbtn_assist_clear);
        settingButton = (SuperTextView) container.findViewById(R.id.sbtn_assist_setting);
        confirmButton = (SuperTextView) container.findViewById(R.id.sbtn_confirm);
        supportSwitchLayout = (ConstraintLayout) container.findViewById(R.id.cs_support_switch);
        freqLayout = (LinearLayout) container.findViewById(R.id.ll_freqsetting);
        freqSeekBar = (BubbleSeekBar) container.findViewById(R.id.drag_config_container_center_below_seekbar);

        device = HJDeviceManager.getInstance().getSelectedHJDevice();

        // The frequency controls and the confirm button are shown only for a connected device that
        // supports repeat for the current config. Only then is the frequency listener attached.
        if (device != null && device.supportRepeatSupport(HjStrategyHelper.getInstance().getCurrentStrategy().getMode())) {
            confirmButton.setVisibility(View.VISIBLE);
            freqLayout.setVisibility(View.VISIBLE);
            supportSwitchLayout.setVisibility(View.GONE);
            freqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void getProgressOnActionUp(int progress, float progressFloat) {
                    keyBean.setFreq(progress);
                }
            });
        }

        // The device is read once here. The buttons act on the device that was connected when the
        // views were built, not the one connected at click time.
        final HJDevice finalDevice = HJDeviceManager.getInstance().getSelectedHJDevice();

        confirmButton.setOnClickListener(v -> {
            writeShotAssistData(finalDevice, v);
        });

        clear.setOnClickListener(v -> {
            startSwitchKeyCapture(finalDevice, v);
        });

        settingButton.setOnClickListener(v -> {
            showKeyInputTips(v);
        });

        fireModeSelector.setOnButtonSelectedListener(new TextButtonSelector.OnButtonSelectedListener() {
            @Override
            public void onButtonSelected(String checkedContent, boolean onlyRefresh) {
                MelvivanLog.info(TAG, "checked:%s -> %b.", checkedContent, onlyRefresh);

                // When onlyRefresh is false, currentTab becomes null. Later strength drags then
                // match no slot and are not stored.
                if (onlyRefresh) {
                    currentTab = checkedContent;

                    // The tab's position in tabValues picks the slot: 0 to 3 map to support1 to
                    // support4. A label not in the list (-1) leaves the seek bar unchanged.
                    switch (tabValues.indexOf(currentTab)){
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
                        default:
                            break;
                    }
                } else {
                    currentTab = null;
                    strengthSeekBar.setProgress(0.0F);
                }
            }

            @Override
            public void onButtonsSelected(ArrayList<String> content) {

            }
        });


        strengthSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                MelvivanLog.info(TAG, "getProgressOnActionUp, progress:%d; tab:%s.", progress, currentTab);

                // Progress is stored only on finger lift, into the slot of the current tab. A null
                // tab gives indexOf -1, so nothing is stored.
                switch (tabValues.indexOf(currentTab)){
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
                    default:
                        break;
                }

                keyBean.setType(20);
            }
        });
    }

    private void writeShotAssistData(HJDevice device, View view){
        if (device != null) {
            DataBlock keyAssistData = new DataBlock();
            keyAssistData.values[0] = keyBean.getAttribute().getSupport1();
            keyAssistData.values[1] = keyBean.getAttribute().getSupport2();
            keyAssistData.values[2] = keyBean.getAttribute().getSupport3();
            keyAssistData.values[3] = keyBean.getAttribute().getSupport4();

            if (sendAssistData(device, keyAssistData)) {
                ToastUtil.showShort(getContext(), getContext().getString(R.string.write_success));
            }
        }
    }

    private void startSwitchKeyCapture(HJDevice device, View view){
        if (device == null) {
            return;
        }
        // Devices whose version compares below this threshold get a toast and no capture. The
        // switch key stays unchanged.
        if (device.getDeviceVersion().compareTo(new DeviceVersionBean(8, 1).setV_git(777)) < 0) {
            ToastUtil.showShort(getContext(), getContext().getString(R.string.device_version_not_support));
        } else {
            capture = true;
            // Capture is armed and then used at once with key value 0. So the clear button stores
            // 0 as the switch key, shows the not-set text, and leaves capture off again.
            onSwitchKeySet(0, 0);
        }
    }

    private void showKeyInputTips(View view){
        switchKeyText.setText(getContext().getString(R.string.key_repeat_tips_input));
        // Arms capture so that the next key reported through onSwitchKeySet becomes the switch
        // key. The label shows the input hint until then.
        capture = true;
    }

    private boolean sendAssistData(HJDevice device, DataBlock keyAssistData) {
        if (device == null) {
            return false;
        }

        if (device.isUsbDevice()) {
            // Each value is narrowed to one byte. 200 is sent as 0xC8, and 300 keeps only its low
            // byte, 44.
            device.getUsbConnection().getDataHandler().sendData(new byte[]{(byte) keyAssistData.values[0], (byte) keyAssistData.values[1], (byte) keyAssistData.values[2], (byte) keyAssistData.values[3]});//不同的模式value值赋值不同
        } else {
            BaseStrategy connection = device.getConnection().getStrategy();
            // Off USB, only a V2D3Strategy can take raw bytes. Other connections return
            // false, so no success toast appears.
            if (!(connection instanceof V2D3Strategy)) {
                return false;
            }
            ((V2D3Strategy) connection).sendAckData(new byte[]{(byte) keyAssistData.values[0], (byte) keyAssistData.values[1], (byte) keyAssistData.values[2], (byte) keyAssistData.values[3]});
        }

        // True means the bytes were handed to the channel. It does not mean the device
        // acknowledged them.
        return true;
    }

    @Override
    public void onRelease() {

    }


}
