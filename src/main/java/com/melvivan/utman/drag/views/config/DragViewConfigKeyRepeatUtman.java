/*
 * Configures a KeyBean for repeated pressing and also picks the global key that toggles repeat
 * clicking, stored as repeatClickSwitch in DragViewContainer's global config. onShow loads the
 * bean's key name, frequency and type state plus the current switch key; refreshView moves the
 * bean between type 7 and type 1. The reset button and the version-gated settings button set
 * awaitingKeyInput, after which onPositionChanged takes the next accepted key as the new switch
 * key. The key label blinks in a loop that runs from setup or attach until detach.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.KeyMapper;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.entity.KeyBean;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;
import app.touch.KeyNames;
import app.touch.ToastUtil;

public class DragViewConfigKeyRepeatUtman extends ConfigView implements View.OnClickListener {
    private static final String logTag = DragViewConfigKeyRepeatUtman.class.getSimpleName();
    private SuperTextView centerTextView;
    private BubbleSeekBar freqSeekBar;
    /**
     * Static and shared by every instance of this class; it sets the blink interval and is the
     * frequency given to a key that has none.
     */
    private static int repeatFrequency = 5;
    private SuperTextView repeatSwitchText;
    private SuperTextView clearText;
    private SuperTextView settingText;
    private KeyBean keyBean;
    List<SuperTextView> assistViews;

    public DragViewConfigKeyRepeatUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(logTag, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();

            int keyCode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            centerTextView.setText(KeyCodeNames.getKeyName(keyCode));

            freqSeekBar.setProgress(keyBean.getFreq());
            if (keyBean.getType() == 7) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
            GlobalConfigBean globalConfigBean = DragViewContainer.getGlobalConfigBean();
            // A missing global config and a stored 0 both display the name of key 171, the same
            // key the reset button stores.
            int repeatSwitchKeyCode = null == globalConfigBean ? 0 : globalConfigBean.getRepeatClickSwitch();
            repeatSwitchText.setText(repeatSwitchKeyCode == 0 ? KeyNames.keyName(171) : KeyNames.keyName(repeatSwitchKeyCode));
        } else {
            MelvivanLog.debug(logTag, "getdata not key bean");
        }
    }

    @Override
    protected void initHandler(View containerView) {
        super.initHandler(containerView);
        assistViews = new ArrayList<>();
        centerTextView = containerView.findViewById(R.id.drag_config_container_center_stv);
        freqSeekBar = containerView.findViewById(R.id.drag_config_container_center_below_seekbar);
        repeatSwitchText = containerView.findViewById(R.id.tv_key_assist_control);
        clearText = containerView.findViewById(R.id.sbtn_assist_clear);
        clearText.setText(getContext().getString(R.string.keys_map_btn_reset));
        settingText = containerView.findViewById(R.id.sbtn_assist_setting);
        clearText.setOnClickListener(this::onClearClick);
        settingText.setOnClickListener(this::onSettingClick);
        freqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                repeatFrequency = progress;
                keyBean.setFreq(progress);
            }
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        centerTextView.setOnClickListener(this);
        centerTextView.performClick();
    }

    /**
     * Set by the reset and settings buttons; while true, onPositionChanged treats the next
     * non-zero event as a candidate switch key, and it is cleared only once a key is accepted.
     */
    private boolean awaitingKeyInput = false;
    /**
     * Reset reuses the input path: it arms awaitingKeyInput and feeds key 171 with value 1 through
     * onPositionChanged, so 171 passes the same checks and is stored like a pressed key.
     */
    private void onClearClick(View view){
        awaitingKeyInput = true;
        onPositionChanged(171, 1);
    }

    private void onSettingClick(View view){
        //版本判断
        if (HJDeviceManager.getInstance().getSelectedHJDevice() == null) {
            ToastUtil.showShort(getContext(), getContext().getString(R.string.device_version_not_support));
            return;
        }
        DeviceVersionBean deviceVersionBean = HJDeviceManager.getInstance().getSelectedHJDevice().getDeviceVersion();
        // The device version is compared with 8.2 at git 846; a result of 0 or more, meaning equal
        // or newer, arms key input, and an older device gets the not-supported toast.
        if (deviceVersionBean.compareTo(new DeviceVersionBean(8, 2).setV_git(846)) >= 0) {
            repeatSwitchText.setText(getContext().getString(R.string.key_repeat_tips_input));
            awaitingKeyInput = true;
        } else {
            ToastUtil.showShort(getContext(), getContext().getString(R.string.device_version_not_support));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_repeat_view_utman;
    }

    @Override
    protected void refreshView(boolean isSelected, boolean isAnim) {
        if (isSelected) {
            keyBean.setType(7);
            // Example: a key with frequency 0 and the shared value at 5 gets frequency 5 before
            // the seek bar is set.
            if (keyBean.getFreq() == 0) {
                keyBean.setFreq(repeatFrequency);
            }
            if (isAnim) {
                repeatFrequency = keyBean.getFreq();
            }
            freqSeekBar.setProgress(repeatFrequency);
        } else {
            if (isAnim) {
                keyBean.setType(1);
            }
        }
    }

    @Override
    public void onPositionChanged(int position, int value) {
        // Events with value 0 are dropped first, so the superclass never sees them through this
        // override.
        if (value == 0) return;
        if(awaitingKeyInput) {
            // The superclass hears the event only while input is awaited, and before the key is
            // checked, so it also sees keys refused below.
            super.onPositionChanged(position, value);
            //设置字符显示
            if (KeyMapper.isFunctionKey(position) || 10007 == position || 10008 == position) {
                // Function keys and positions 10007 and 10008 end here; awaitingKeyInput stays
                // true, so the next key pressed is still taken as a candidate.
                ToastUtil.showShort(getContext(), getContext().getString(R.string.key_repeat_tips_no_mouse));
                return;
            }
            // Position 0 is shown as key 171, matching onShow.
            repeatSwitchText.setText(position == 0 ? KeyNames.keyName(171) : KeyNames.keyName(position));
            // Like onShow, this checks for a null global config.
            GlobalConfigBean globalConfigBean = DragViewContainer.getGlobalConfigBean();
            if (globalConfigBean != null) {
                // The choice is kept only in the global config; with no config the label changes
                // but nothing is stored.
                globalConfigBean.setRepeatClickSwitch(position);
            }
            //恢复按键
            awaitingKeyInput = false;
        }
    }

    /**
     * Returns every view in assistViews to the unselected style; a null or empty list does
     * nothing.
     */
    private void refreshHighlights() {
        if(assistViews != null && assistViews.size() > 0) {
            for (SuperTextView textView : assistViews) {
                resetStyle(textView);
            }
        }
    }

    private void resetStyle(SuperTextView textView) {
        if(textView == null) return;
        // Unselected style: a stroke-colored fill with white text.
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MelvivanLog.error(logTag, "start anim");
        // After a detach has ended the loop, attach clears animClosing and restarts it by clicking
        // the label; before initHandler there is no label, so nothing starts.
        if (centerTextView != null) {
            animClosing = false;
            centerTextView.performClick();
        }
    }

    private boolean animClosing = false;
    private Runnable blinkLoop;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MelvivanLog.error(logTag, "end anim");
        animClosing = true;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.drag_config_container_center_stv) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(0.5f);
                    // Each run dims the label to half alpha and restores full alpha after 20 ms,
                    // one flash per run.
                    postDelayed(() -> resetAlpha(view), 20);

                    // Checked after the flash, so the run following detach still flashes once and
                    // then stops rescheduling.
                    if (animClosing) {
                        MelvivanLog.debug(logTag, "closing anim");
                        return;
                    }
                    if (repeatFrequency == 0) {
                        repeatFrequency = 1;
                    }
                    // Example: frequency 5 gives 1000 / 5 = 200 ms between flashes; a 0 becomes 1,
                    // giving 1000 ms.
                    int time = 1000 / repeatFrequency;
                    postDelayed(this, time);
                }

                private void resetAlpha(View view) {
                    view.setAlpha(1f);
                }
            };
            // One loop at a time: the one running before is taken off the queue.
            removeCallbacks(blinkLoop);
            blinkLoop = runnable;
            post(runnable);
        } else {
            //reset the style of the assist views on other clicks
            refreshHighlights();
        }
    }
}
