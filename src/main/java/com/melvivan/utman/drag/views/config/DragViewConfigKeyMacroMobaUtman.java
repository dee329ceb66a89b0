/*
 * Edits the macro settings of a MacroKeyBean through a repeat-once switch and three seek bars
 * (delay, R, duration). initHandler runs first: it finds the views, pairs each bar with its minus
 * and plus buttons, and installs listeners that write every change straight into macroKey. onShow
 * then takes the bean from getData() and loads its values into the controls. Because macroKey is
 * only assigned in onShow, the listeners and refreshView depend on onShow having seen a
 * MacroKeyBean. On bind, refreshView stamps type 103 on the bean.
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

public class DragViewConfigKeyMacroMobaUtman extends ConfigView implements View.OnClickListener {
    private static final String TAG = DragViewConfigKeyMacroMobaUtman.class.getSimpleName();

    /**
     * The bean being edited. It is the same reference that getData() returns, so every listener
     * write changes the shared object directly, not a copy.
     */
    private MacroKeyBean macroKey;

    /**
     * Each bar is paired with its own minus and plus buttons in initHandler, and its integer
     * progress maps one-to-one onto a bean field.
     */
    private BubbleSeekBar delaySeekBar,mobaSeekBar,durationSeekBar;
    private SwitchButton repeatOnceToggle;
    private LinearLayout repeatOnceContainer;

    public DragViewConfigKeyMacroMobaUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG, "notifyDataChanged:" + getData());
        // For null or non-MacroKeyBean data, the panel only logs, and the controls and macroKey
        // keep whatever they held before.
        if (getData() instanceof MacroKeyBean) {
            macroKey = (MacroKeyBean) getData();
            repeatOnceToggle.setChecked(macroKey.getCancelRepeat());
            delaySeekBar.setProgress(macroKey.getDelay());
            durationSeekBar.setProgress(macroKey.getDuration());
            // An R of 0 is replaced with 300 and written back into the bean, so just showing the
            // panel changes stored data. For example, a bean with R 0 shows the bar at 300, and
            // getR() returns 300 from then on.
            if(macroKey.getR() == 0)
            {
                macroKey.setR(300);
            }
            mobaSeekBar.setProgress(macroKey.getR());
        } else {
            MelvivanLog.debug(TAG, "getdata not key bean");
        }
    }

    /**
     * 初始化控制和布局;
     * 设置监听事件;
     */
    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        // The braces only group the button bindings with the bar they belong to; they open no new
        // scope for the fields.
        delaySeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_delay_seekbar);{
            delaySeekBar.bindMinusButton(contentView.findViewById(R.id.click_delay_minus));
            delaySeekBar.bindPlusButton(contentView.findViewById(R.id.click_delay_plus));
        }
        mobaSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_mobar_seekbar);{
            mobaSeekBar.bindMinusButton(contentView.findViewById(R.id.mobar_minus));
            mobaSeekBar.bindPlusButton(contentView.findViewById(R.id.mobar_plus));
        }

        durationSeekBar = (BubbleSeekBar)contentView. findViewById(R.id.drag_config_container_duration_seekbar);{
            durationSeekBar .bindMinusButton(contentView.findViewById(R.id.click_dur_minus));
            durationSeekBar .bindPlusButton(contentView.findViewById(R.id.click_dur_plus));
        }


        repeatOnceToggle = (SwitchButton) contentView.findViewById(R.id.drag_config_repeat_once_toggle);
        repeatOnceContainer = (LinearLayout) contentView.findViewById(R.id.ll_repeat_once);
        // The repeat-once row stays visible only when the current strategy mode is 0 or 1. For
        // mode 2 it is hidden, but the switch is still wired and keeps writing to the bean.
        if (HjStrategyHelper.getInstance().getCurrentStrategy().getMode() != 1
                && HjStrategyHelper.getInstance().getCurrentStrategy().getMode() != 0) {
            repeatOnceContainer.setVisibility(View.GONE);
        }

        repeatOnceToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // macroKey must already be set by onShow here, because no null check guards the
                // write.
                macroKey.setCancelRepeat(isChecked);
            }
        });

        delaySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                macroKey.setDelay(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

        });

        mobaSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                macroKey.setR(progress);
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
            public void onProgressChanged( int progress, float progressFloat) {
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


    /**
     * 刷新config界面的显示;
     *
     * @param isBind 绑定
     * @param isUnbind 解绑
     */
    @Override
    protected void refreshView(boolean isBind, boolean isUnbind) {
        // Only binding changes the bean, fixing its type at 103. Unbinding leaves the type as it
        // is.
        if (isBind) {
            macroKey.setType(103);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MelvivanLog.error(TAG, "start anim");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_macro_moba_utman_view;
    }


    /**
     * This handler does nothing, and nothing in this class registers it as a click listener.
     */
    @Override
    public void onClick(View v) {
    }
}
