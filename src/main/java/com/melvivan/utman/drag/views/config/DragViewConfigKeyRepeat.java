/*
 * Configures a KeyBean for repeated pressing. onShow loads the bean into the key name label, the
 * frequency seek bar and the mouse-protect switch, and the listeners set up in initHandler write
 * user changes straight back into that same bean. refreshView sets the bean to type 7 when
 * selected and to type 1 when deselected with animation. A self-rescheduling runnable blinks the
 * key label at the chosen frequency; it starts in initHandler and on every attach, and the
 * animClosing flag set on detach stops it.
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

public class DragViewConfigKeyRepeat extends ConfigView implements View.OnClickListener {
    private static final String logTag = DragViewConfigKeyRepeat.class.getSimpleName();
    private SuperTextView centerTextView;
    private BubbleSeekBar freqSeekBar;
    /**
     * Static, so every instance of this class shares it and it persists between shows; it sets the
     * blink interval and is the frequency given to a key whose own frequency is 0.
     */
    private static int repeatFrequency = 5;
    private SwitchButton mouseProtectSwitch;
    private LinearLayout protectContainer;

    private KeyBean keyBean;

    public DragViewConfigKeyRepeat(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(logTag, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();

            //remove support
            keyBean.getAttribute().setSupport(null);

            // The raw key code is shifted by the current config view's tag before it is turned
            // into a display name.
            int keyCode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            centerTextView.setText(KeyCodeNames.getKeyName(keyCode));

            freqSeekBar.setProgress(keyBean.getFreq());
            // Type 7 is the type refreshView sets on selection, so a key already of type 7 opens
            // in the selected state.
            if (keyBean.getType() == 7) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
            mouseProtectSwitch.setChecked(keyBean.getUpmouse() == 1);
        } else {
            MelvivanLog.debug(logTag, "getdata not key bean");
        }
    }

    @Override
    protected void initHandler(View containerView) {
        super.initHandler(containerView);
        centerTextView = containerView.findViewById(R.id.drag_config_container_center_stv);

        freqSeekBar = containerView.findViewById(R.id.drag_config_container_center_below_seekbar);
        protectContainer = containerView.findViewById(R.id.toggle_is_mouse_protect_container);
        mouseProtectSwitch = containerView.findViewById(R.id.toggle_is_mouse_protect);
        mouseProtectSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // keyBean stays null until onShow has seen a KeyBean, so toggles before that
                // change nothing.
                if(keyBean != null){
                    keyBean.setUpmouse(isChecked?1:0);
                }
            }
        });
        freqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The blink loop reads the shared value on every run, so moving the slider changes
                // the blink speed at once.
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
        // Starts the blink loop as soon as the views are bound.
        centerTextView.performClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_repeat_view;
    }

    @Override
    protected void refreshView(boolean isSelected, boolean isAnim) {
        if (isSelected) {
            keyBean.setType(7);
            // Example: freq 0 with the shared value at 5 gives the key freq 5, type 7 and a seek
            // bar at 5.
            if (keyBean.getFreq() == 0) {
                keyBean.setFreq(repeatFrequency);
            }
            // Only with isAnim is the shared value taken from the key; otherwise the seek bar
            // shows the shared value rather than the key's own.
            if (isAnim) {
                repeatFrequency = keyBean.getFreq();
            }
            freqSeekBar.setProgress(repeatFrequency);
        } else {
            // Without isAnim, deselection leaves the type as it was.
            if (isAnim) {
                keyBean.setType(1);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MelvivanLog.error(logTag, "start anim");
        // centerTextView is null until initHandler has run; after that, attach clears animClosing
        // and restarts the loop that detach stopped.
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
    public void onClick(final View v) {
        if (v == null) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                v.setAlpha(0.5f);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setAlpha(1f);
                    }
                }, 20);
                // The check comes after the flash, so the run after detach still blinks once but
                // posts nothing further, which ends the loop.
                if (animClosing) {
                    MelvivanLog.debug(logTag, "closing anim");
                    return;
                }
                if (repeatFrequency == 0) {
                    repeatFrequency = 1;
                }
                // Interval in ms: frequency 5 gives 200 ms, five blinks a second; a 0 is first
                // raised to 1, giving 1000 ms and no division by zero.
                int time = 1000 / repeatFrequency;
                postDelayed(this, time);
            }
        };
        // One loop at a time: the one running before is taken off the queue.
        removeCallbacks(blinkLoop);
        blinkLoop = runnable;
        post(runnable);
    }
}
