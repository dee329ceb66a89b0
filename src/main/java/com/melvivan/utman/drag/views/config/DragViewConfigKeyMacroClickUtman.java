/*
 * Edits a MacroKeyBean's click timing with delay and duration sliders, each with bound minus and
 * plus buttons, plus a switch for cancelRepeat. initHandler builds the widgets and listeners that
 * write straight into macroKey, so macroKey must be set by onShow before the user moves a control.
 * onShow copies the bean's current values into the widgets. refreshView only sets type 101, and
 * only on a phone.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.suke.widget.SwitchButton;

// 宏 - 点击 配置View
public class DragViewConfigKeyMacroClickUtman extends ConfigView implements View.OnClickListener {


    private BubbleSeekBar delaySeekBar;
    private BubbleSeekBar durationSeekBar;
    private MacroKeyBean macroKey;
    private LinearLayout repeatOnceContainer;
    private SwitchButton repeatOnceToggle;
    private static final String TAG10 = "DragViewConfigKeyMacroClickUtman";



    public DragViewConfigKeyMacroClickUtman(Context context) {
        super(context);
    }



    @Override
    protected void initHandler(View view) {
        super.initHandler(view);

        // The minus and plus buttons are bound to the slider, so they step the same value the
        // listener below writes as the delay.
        delaySeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_container_delay_seekbar);
        delaySeekBar.bindMinusButton(view.findViewById(R.id.click_delay_minus));
        delaySeekBar.bindPlusButton(view.findViewById(R.id.click_delay_plus));

        durationSeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_container_duration_seekbar);
        durationSeekBar.bindMinusButton(view.findViewById(R.id.click_dur_minus));
        durationSeekBar.bindPlusButton(view.findViewById(R.id.click_dur_plus));


        repeatOnceToggle = (SwitchButton) view.findViewById(R.id.drag_config_repeat_once_toggle);
        repeatOnceContainer = (LinearLayout) view.findViewById(R.id.ll_repeat_once);

        // The repeat-once row stays visible only for strategy modes 0 and 1; any other mode hides
        // it, though its switch listener is still installed.
        if(HjStrategyHelper.getInstance().getCurrentStrategy().getMode() != 1 && HjStrategyHelper.getInstance().getCurrentStrategy().getMode()!=0) {
            repeatOnceContainer.setVisibility(GONE);
        }


        repeatOnceToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                macroKey.setCancelRepeat(isChecked);
            }
        });

        delaySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Writes on every progress change, so the delay follows the slider while it moves;
                // the duration slider below works the same way.
                macroKey.setDelay(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

        durationSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                macroKey.setDuration(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

    }


    @Override
    protected void refreshView(boolean isPhone, boolean bIsFps) {
        if (isPhone) {
           macroKey.setType(101);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logged at error level on each attach.
        MelvivanLog.error(TAG10, "start anim");
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG10, "notifyDataChanged:"+getData());
        // Data that is not a MacroKeyBean leaves macroKey and the widgets untouched and is only
        // logged.
        if(getData() instanceof MacroKeyBean) {
            macroKey = (MacroKeyBean) getData();
            // macroKey is assigned before the widgets are set, so any listener these calls trigger
            // writes into the bean that was just shown.
            repeatOnceToggle.setChecked(macroKey.getCancelRepeat());
            delaySeekBar.setProgress(macroKey.getDelay());
            durationSeekBar.setProgress(macroKey.getDuration());
        }else{

            MelvivanLog.debug(TAG10,"getdata not key bean");
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_macro_click_utman_view;
    }
}
