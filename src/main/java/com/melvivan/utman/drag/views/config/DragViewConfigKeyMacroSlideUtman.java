/*
 * Edits the slide-macro settings of a MacroKeyBean through a repeat-once switch and four seek
 * bars: delay, slide duration, start duration and end duration. initHandler first finds the views
 * and installs listeners that copy each change into the bean's matching field. onShow then loads
 * the bean from getData() and pushes its stored values into the controls. macroKey is assigned
 * only in onShow, so every listener and refreshView rely on onShow having received a MacroKeyBean.
 * On bind, refreshView sets the bean type to 102.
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

public class DragViewConfigKeyMacroSlideUtman extends ConfigView implements View.OnClickListener {
    private static final String TAG = DragViewConfigKeyMacroSlideUtman.class.getSimpleName();

    /**
     * The bean under edit, the same object getData() returned, so listener writes reach shared
     * data immediately and need no separate save step.
     */
    private MacroKeyBean macroKey;

    /**
     * Only the delay bar gets minus and plus buttons; the other three are adjusted by dragging
     * alone.
     */
    private BubbleSeekBar delaySeekBar,slideDurationSeekBar,startDurationSeekBar,endDurationSeekBar;
    private SwitchButton repeatOnceToggle;
    private LinearLayout repeatOnceContainer;

    public DragViewConfigKeyMacroSlideUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG, "notifyDataChanged:" + getData());
        // Any other data type, including null, is just logged, and the controls keep their
        // previous values.
        if (getData() instanceof MacroKeyBean) {
            macroKey = (MacroKeyBean) getData();
            repeatOnceToggle.setChecked(macroKey.getCancelRepeat());
            delaySeekBar.setProgress(macroKey.getDelay());
            // Unlike the moba variant, no defaults are applied here; a stored 0 is shown as 0
            // unchanged.
            slideDurationSeekBar.setProgress(macroKey.getSlideDuration());
            startDurationSeekBar.setProgress(macroKey.getStartDuration());
            endDurationSeekBar.setProgress(macroKey.getEndDuration());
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
        delaySeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_delay_seekbar);{
            // The delay bar is bound to the buttons whose ids carry the slide_dur prefix, so those
            // buttons step the delay value.
            delaySeekBar.bindMinusButton(contentView.findViewById(R.id.slide_dur_minus));
            delaySeekBar.bindPlusButton(contentView.findViewById(R.id.slide_dur_plus));
        }
        slideDurationSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_duration_seekbar);

        startDurationSeekBar = (BubbleSeekBar)contentView. findViewById(R.id.drag_config_container_start_duration_seekbar);

        endDurationSeekBar = (BubbleSeekBar)contentView.findViewById(R.id.drag_config_container_end_duration_seekbar);

        repeatOnceToggle = (SwitchButton) contentView.findViewById(R.id.drag_config_repeat_once_toggle);
        repeatOnceContainer = (LinearLayout) contentView.findViewById(R.id.ll_repeat_once);
        // The repeat-once row is shown only for strategy modes 0 and 1. Any other mode hides it,
        // while its listener stays active.
        if (HjStrategyHelper.getInstance().getCurrentStrategy().getMode() != 1
                && HjStrategyHelper.getInstance().getCurrentStrategy().getMode() != 0) {
            repeatOnceContainer.setVisibility(View.GONE);
        }

        repeatOnceToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // No null check here, so the switch must not change before onShow has assigned
                // macroKey.
                macroKey.setCancelRepeat(isChecked);
            }
        });

        delaySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Progress arrives as an int and is stored as-is. The float form is ignored by all
                // four listeners.
                macroKey.setDelay(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

        });

        // Each duration bar writes only its own field, so the three durations are independent and
        // no ordering between them is enforced.
        slideDurationSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                macroKey.setSlideDuration(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

        });
        startDurationSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged( int progress, float progressFloat) {
                macroKey.setStartDuration(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }

        });

        endDurationSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged( int progress, float progressFloat) {
                macroKey.setEndDuration(progress);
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
        // Binding stamps type 102 on the bean; unbinding changes nothing.
        if (isBind) {
            macroKey.setType(102);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MelvivanLog.error(TAG, "start anim");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_macro_slide_utman_view;
    }


    /**
     * This handler is empty, and this class never attaches itself as a click listener.
     */
    @Override
    public void onClick(View v) {
    }
}
