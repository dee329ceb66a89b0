/*
 * Configures a KeyBean for shot-assist touch with two options, normal (type 21) and repeat (type
 * 22), plus a frequency seek bar. onShow loads the bean, forces any other type to 1, makes sure
 * the support attribute exists with finger support on, and highlights the stored option through
 * syncTypeSelection. Clicking an option calls selectDorOption, which writes the type, shows the
 * edit area only for repeat, restyles both options and calls notifyDataChanged. The key label
 * blinks at the shared frequency from setup or attach until detach.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;

public class DragViewConfigKeyShotAssistTouch extends ConfigView implements View.OnClickListener {
    private static final String logTag = DragViewConfigKeyShotAssistTouch.class.getSimpleName();
    private SuperTextView centerText;
    private BubbleSeekBar freqSeekBar;
    /**
     * Static and shared by all instances of this class; the seek bar writes it and the blink loop
     * takes its interval from it.
     */
    private static int repeatFrequency = 5;

    private KeyBean keyBean;
    private LinearLayout editArea;

    public DragViewConfigKeyShotAssistTouch(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(logTag, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();

            // The key code is shifted by the current config view's tag before it is turned into a
            // name.
            int keyCode = applyTagOffset(keyBean.getKeycode(), (String) getCurConfigView().getTag());
            centerText.setText(KeyCodeNames.getKeyName(keyCode));

            freqSeekBar.setProgress(keyBean.getFreq());

            // A stored 21 or 22 (normal or repeat) is kept and highlighted below; any other type
            // becomes 1.
            if (keyBean.getType() != 21 && keyBean.getType() != 22) {
                keyBean.setType(1);
            }

            //set support
            if (keyBean.getAttribute().getSupport() == null) {
                // SupportAttribute is an inner class, so it is created through the bean's own
                // attribute instance; an existing one is kept and only its finger support is
                // turned on.
                keyBean.getAttribute().setSupport(keyBean.getAttribute().new SupportAttribute());
            }
            keyBean.getAttribute().getSupport().setFingerSupport(true);
            syncTypeSelection();
        } else {
            MelvivanLog.debug(logTag, "getdata not key bean");
        }
    }

    private void syncTypeSelection() {
        // Only 21 and 22 select an option; any other type, such as the 1 set in onShow, leaves
        // both option styles and the edit area as they were.
        switch (keyBean.getType()) {
            case 21:
                selectDorOption(normalText, true);
                break;
            case 22:
                selectDorOption(repeatText, true);
                break;
        }
    }

    private SuperTextView normalText;
    private SuperTextView repeatText;
    private List<SuperTextView> optionViews;
    private OnClickListener optionClickListener;

    @Override
    protected void initHandler(View containerView) {
        super.initHandler(containerView);
        normalText = containerView.findViewById(R.id.drag_config_dor_normal);
        repeatText = containerView.findViewById(R.id.drag_config_dor_repeat);
        // One listener serves both options; selectDorOption later tells them apart by view id.
        optionClickListener = view -> onOptionClick(view);
        normalText.setOnClickListener(optionClickListener);
        repeatText.setOnClickListener(optionClickListener);
        optionViews = new ArrayList<>();
        optionViews.add(normalText);
        optionViews.add(repeatText);
        freqSeekBar = containerView.findViewById(R.id.drag_config_container_center_below_seekbar);
        freqSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // The slider updates the shared frequency and the bean together, and the blink
                // loop picks up the new speed on its next run.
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
        centerText = containerView.findViewById(R.id.drag_config_container_center_stv);
        centerText.setOnClickListener(this);
        // Starts the blink loop right away; the loop only touches the label's alpha, so it does
        // not need editArea, which is bound below.
        centerText.performClick();

        // Bound last, yet selectDorOption sets its visibility, so no option may be selected before
        // initHandler finishes.
        editArea = containerView.findViewById(R.id.repeat_click_edit_area);
    }

    private void onOptionClick(View view) {
        // Only SuperTextView options are acted on; other views are ignored.
        if (view instanceof SuperTextView) {
            SuperTextView superTextView = (SuperTextView) view;
            selectDorOption(superTextView, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_shot_assist_touch;
    }

    @Override
    protected void refreshView(boolean isSelected, boolean isAnim) {
        // Both arguments are ignored; the highlight is rebuilt from the bean's current type.
        syncTypeSelection();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MelvivanLog.error(logTag, "start anim");
        // centerText exists only after initHandler; attach clears animClosing and starts a new
        // loop once a detach has stopped the old one.
        if (centerText != null) {
            animClosing = false;
            centerText.performClick();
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
        // Each click restarts the self-rescheduling blink loop, which runs until detach sets animClosing.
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
                // Tested after the flash, so the first run after detach still flashes once before
                // the loop ends.
                if (animClosing) {
                    MelvivanLog.debug(logTag, "closing anim");
                    return;
                }
                if (repeatFrequency == 0) {
                    repeatFrequency = 1;
                }
                // Frequency 5 gives 200 ms between flashes; a 0 is raised to 1 for a 1000 ms
                // interval and no division by zero.
                int time = 1000 / repeatFrequency;
                postDelayed(this, time);
            }
        };
        // One loop at a time: the one running before is taken off the queue.
        removeCallbacks(blinkLoop);
        blinkLoop = runnable;
        post(runnable);
    }

    /**
     * keyBean falls back to getData() when onShow has not set it. Normal hides the edit area;
     * repeat shows it.
     */
    private void selectDorOption(SuperTextView selected, boolean isAnim) {
        if (keyBean == null) {
            keyBean = (KeyBean) getData();
        }
        int id = selected.getId();
        if (id == R.id.drag_config_dor_normal) {
            keyBean.setType(21);
            editArea.setVisibility(View.GONE);
        } else if (id == R.id.drag_config_dor_repeat) {
            keyBean.setType(22);
            editArea.setVisibility(View.VISIBLE);
        }
        // Every option is reset first, so afterwards only the chosen one carries the selected
        // style.
        resetOptionStyles();
        applySelectedStyle(selected);
        notifyDataChanged();
    }

    private void resetOptionStyles() {
        if (optionViews != null && optionViews.size() > 0) {
            for (SuperTextView textView : optionViews) {
                resetStyle(textView);
            }
        }
    }

    private void resetStyle(SuperTextView textView) {
        if (textView == null) return;
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void applySelectedStyle(SuperTextView selected) {
        if (selected == null) return;
        // The selected style reverses the reset one: a white fill with blue text.
        selected.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        selected.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }
}
