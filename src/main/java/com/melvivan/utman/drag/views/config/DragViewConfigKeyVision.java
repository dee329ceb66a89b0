/*
 * Edits the view-angle settings of a KeyBean: one of six controller modes, each backed by a
 * button, and a speed from 1 to 100 on a seek bar. initHandler finds the views and sets the bar
 * margins by screen orientation. It also hides the buttons that the device type from
 * DeviceEventDispatcher does not offer, and wires one click listener to all six buttons. onShow
 * takes the bean and opens checked. refreshView then sets type 12 and supplies a default mode when
 * the stored one is outside 1 to 6, and updateMobaMode clamps the speed and highlights the stored
 * mode's button. Clicks and bar moves write straight into the bean; highlighting is only colors,
 * cleared on all six buttons before one is set.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 视角模式
 */

public class DragViewConfigKeyVision extends ConfigView {

    private static final String logTag = DragViewConfigKeyVision.class.getSimpleName();
    private SuperTextView leftButton;
    private SuperTextView rightButton;
    private SuperTextView autoButton;
    private SuperTextView mouseButton;
    private SuperTextView touchButton;
    private SuperTextView touchAutoButton;
    private KeyBean keyBean;
 
    private BubbleSeekBar seekBar;
    private boolean showSpeedFlag = true;

    private boolean useTouchFlag = true;
    private boolean pendingFlag = false;

    private List<SuperTextView> allButtons;
    private List<SuperTextView> buttons;
    /**
     * Device type read once in initHandler; the initial 1 is always replaced there before it is
     * compared.
     */
    private int currentMode = 1;
    private View.OnClickListener clickListener ;

    public DragViewConfigKeyVision(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtils.debug(logTag, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // No type test is made here, so any KeyBean opens this view as checked.
            onConfigChanged(true);
        }
    }

    /**
     * Needs keyBean and the views found in initHandler. Before the bar is rebuilt, the speed is
     * clamped into the bar's range and written back, so a stored 0 becomes 1 and 150 becomes 100.
     * Modes 1 to 6 select left, right, mouse, auto, touch and touch-auto in that order. Any other
     * mode leaves the button colors as they are.
     */
    private void updateMobaMode(){
        keyBean.getType();
        int mode = keyBean.getMobaController();
        float speed = keyBean.getSpeed();
        if (speed<1){
            keyBean.setSpeed((int)1.0f);
            speed=1.0f;
        }else if (speed>100){
            keyBean.setSpeed((int)100.0f);
            speed=100.0f;
        }
        seekBar.getConfigBuilder().min(1f).max(100.0f).progress(speed).build();
        switch (mode){
            case 1:
                onDirectionClick(leftButton,true);
                break;
            case 2:
                onDirectionClick(rightButton,true);
                break;
            case 3:
                onDirectionClick(mouseButton,true);
                break;
            case 4:
                onDirectionClick(autoButton,true);
                break;
            case 5:
                onDirectionClick(touchButton,true);
                break;
            case 6:
                onDirectionClick(touchAutoButton,true);
                break;
        }
    }

    @Override
    protected void initHandler(View contentView) {
        LogUtils.error(logTag, "initContentView:" + contentView);
        super.initHandler(contentView);
        allButtons = new ArrayList<>();
        buttons = new ArrayList<>();

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof SuperTextView) {
                    onDirectionClick((SuperTextView) view,false);
                }
            }
        };
        leftButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_left);
        rightButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_right);
        autoButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_auto);
        mouseButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_mouse);
        seekBar = (BubbleSeekBar) contentView.findViewById(R.id.seek_bar_config_key_r);
        touchButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_touch);
        touchAutoButton = (SuperTextView) contentView.findViewById(R.id.drag_config_dor_touch_auto);

        // The cast requires the bar's parent in this layout to be a RelativeLayout. Portrait and
        // landscape each read their own margin dimension, applied to both sides.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
        }else {
            layoutParams.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
        }
        seekBar.setLayoutParams(layoutParams);

        // hide the options the current device type does not offer
        currentMode = DeviceEventDispatcher.getInstance().getDevType();
        // Type 2 keeps left, right, auto and touch-auto. Types 1, 3 and 6 keep mouse and
        // touch-auto. Types 4 and 5 keep left, touch and touch-auto. Type 8 keeps left and
        // touch-auto. Any other type leaves visibility as the layout sets it.
        if (currentMode == 2) {
            mouseButton.setVisibility(View.GONE);
            touchButton.setVisibility(View.GONE);
        } else if (currentMode == 1 || currentMode == 3 || currentMode == 6){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            autoButton.setVisibility(View.GONE);
            touchButton.setVisibility(View.GONE);
        } else if (currentMode == 4 || currentMode == 5){
            rightButton.setVisibility(View.GONE);
            autoButton.setVisibility(View.GONE);
            mouseButton.setVisibility(View.GONE);
            touchAutoButton.setVisibility(View.VISIBLE);
        } else if (currentMode == 8) {
            mouseButton.setVisibility(View.GONE);
            touchButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            autoButton.setVisibility(View.GONE);
        }

        // All six buttons are added whatever their visibility, so resetButtonStates recolors
        // hidden ones too.
        allButtons.add(leftButton);
        allButtons.add(rightButton);
        allButtons.add(autoButton);
        allButtons.add(mouseButton);
        allButtons.add(touchButton);
        allButtons.add(touchAutoButton);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        autoButton.setOnClickListener(clickListener);
        mouseButton.setOnClickListener(clickListener);
        touchButton.setOnClickListener(clickListener);
        touchAutoButton.setOnClickListener(clickListener);

        // At the bar's minimum, the stored speed is the progress itself, so the saved value
        // matches the one shown.
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Each progress change is stored as the int speed and reported with
                // notifyDataChanged. Moves made before a bean is shown change nothing.
                if (keyBean != null) {
                    int progess = progress;
                    if(progress == seekBar.getMin()){
                        progess =progress;
                    }
                    keyBean.setSpeed(progess);
                    notifyDataChanged();
                }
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
     * Maps the button id to a controller mode: touch 5, touch-auto 6, left 1, right 2, auto 4,
     * mouse 3. It then clears every highlight and highlights vw. Only touch, touch-auto and mouse
     * call notifyDataChanged; left, right and auto change the bean without it. A view with any
     * other id changes nothing. When called before onShow, the bean is read from getData and cast
     * to KeyBean.
     */
    private void onDirectionClick(SuperTextView vw,boolean bToUi) {
        if (keyBean == null) { //单独初始化,防空
            keyBean = (KeyBean) getData();
        }
        int id = vw.getId();
        if (id == R.id.drag_config_dor_touch) {
            keyBean.setMobaController(5);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = true;
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_touch_auto) {
            keyBean.setMobaController(6);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = true;
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_left) {
            keyBean.setMobaController(1);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = true;
        } else if (id == R.id.drag_config_dor_right) {
            keyBean.setMobaController(2);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = true;
        } else if (id == R.id.drag_config_dor_auto) {
            keyBean.setMobaController(4);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = true;
        } else if (id == R.id.drag_config_dor_mouse) {
            keyBean.setMobaController(3);
            resetButtonStates();
            setSelected(vw);
            useTouchFlag = false;
            notifyDataChanged();
        }

    }

    private void resetButtonStates() {
        if (allButtons == null || allButtons.size() <= 0) return;
        for (SuperTextView textView : allButtons) {
            setUnselected(textView);
        }
    }

    /**
     * Unselected buttons get a half-blue fill with white text. A null view is skipped.
     */
    private void setUnselected(SuperTextView view) {
        if (view == null) return;
        view.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The selected button gets a white fill with blue text, the reverse of the unselected colors.
     */
    private void setSelected(SuperTextView view) {
        if (view == null) return;
        view.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        view.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Assumes keyBean was set by onShow. When checked, a mode outside 1 to 6 defaults to 2 on
     * keyboard devices and to 3 otherwise; for example, a stored 0 becomes 3 when isKeyboardDevice
     * returns false. When unchecked, the type goes back to 1 only on notify.
     */
    @Override
    protected void refreshView(boolean isChecked, boolean isNotify) {
        if (isChecked) {
            if (keyBean.getType() != 12) {
                keyBean.setType(12);
            }
            if ( keyBean.getMobaController() < 1 || keyBean.getMobaController() > 6) {//default moba mode seting
                keyBean.setMobaController(2);
                if (!DeviceEventDispatcher.getInstance().isKeyboardDevice()) {
                    keyBean.setMobaController(3);
                }
            }
            updateMobaMode();
        }else {
            if(isNotify) keyBean.setType(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_vision_view;
    }
}
