/*
 * Configuration panel for a key in its click or double-click state, showing switches and a delay
 * slider that edit a KeyBean. initHandler finds the views, limits the delay slider to 1–500, hides
 * the center controls and wires the three switches and the delay slider to write into keyBean once
 * one is set. onShow then takes the KeyBean from the panel's data, picks double mode when its type
 * is 10, and copies the bean's flags and delay into the controls. refreshView, given the mode and
 * whether it changed, rewrites the bean's type and end point.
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

public class DragViewConfigKeyDoubleClick extends ConfigView {
    /**
     * Null until onShow receives KeyBean data; the control listeners check it before writing, but
     * refreshView does not.
     */
    private  KeyBean keyBean;
    private SuperTextView centerText,halfCenterText,goWithMouseDescText;
    private LinearLayout centerLayout,mouseProtectLayout,goWithMouseLayout,resetMotionLayout,downUpDelayLayout;
    private BubbleSeekBar centerSeekBar,downUpDelaySeekBar;
    private SwitchButton mouseProtectSwitch,goWithMouseSwitch,resetMotionSwitch;
    public DragViewConfigKeyDoubleClick(Context context) {
        super(context);
    }
    @Override
    public void onShow() {
        super.onShow();
       MelvivanLog.debug(TAG7,"notifyDataChanged:"+getData());
        if (getData() instanceof KeyBean) {
            KeyBean bean =  (KeyBean) getData();
            this.keyBean = bean;
            // Type 10 selects double mode; every other type, including 1, selects single mode.
            if(keyBean.getType() ==   10){
                onConfigChanged(true);
            }else{
                onConfigChanged(false);
            }
            // Only upmouse 1 turns the switch on; 0, 2 or any other value shows it off.
            mouseProtectSwitch.setChecked(   keyBean.getUpmouse()==1?true:false);
            updateGlobalCtrl(keyBean.getGlobalctrl());
            // A stored delay of 0 is raised to 1, the slider minimum set in initHandler, before
            // the slider is updated, so the bean itself changes even if the user edits nothing.
            if (keyBean.getDownupDelay() == 0){
                keyBean.setDownupDelay(1);
            }
            downUpDelaySeekBar.setProgress(keyBean.getDownupDelay());
            resetMotionSwitch.setChecked( keyBean.getResetMotion()==1?true:false);
        }
    }
    /**
     * Only globalctrl 4 checks the switch; any other value, such as 0 or 2, unchecks it, while
     * onGoWithMouseChanged writes back only 4 or 0.
     */
    private void updateGlobalCtrl(int value){
        if(value == 4){
            goWithMouseSwitch.setChecked(true);
        }else{
            goWithMouseSwitch.setChecked(false);
        }
    }
    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        centerText = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv);
        centerLayout = (LinearLayout) view.findViewById(R.id.drag_config_container_center_ll);
        downUpDelayLayout = (LinearLayout) view.findViewById(R.id.drag_config_down_up_delay_container);
        centerSeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_container_center_below_seekbar);
        downUpDelaySeekBar = (BubbleSeekBar) view.findViewById(R.id.drag_config_down_up_delay_seek_bar);
        halfCenterText = (SuperTextView) view.findViewById(R.id.drag_config_container_center_stv_haf);
        goWithMouseDescText = (SuperTextView) view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide_desc);

        resetMotionLayout = (LinearLayout) view.findViewById(R.id.drag_config_reset_motion_container);

        mouseProtectLayout = (LinearLayout) view.findViewById(R.id.toggle_is_mouse_protect_container);
        mouseProtectSwitch = (SwitchButton) view.findViewById(R.id.toggle_is_mouse_protect);
        resetMotionSwitch = (SwitchButton) view.findViewById(R.id.drag_config_reset_motion);
        goWithMouseLayout = (LinearLayout) view.findViewById(R.id.drag_config_container_go_with_mouse_down_show_up_hide);


        goWithMouseSwitch = (SwitchButton) view.findViewById(R.id.drag_config_go_with_mouse_own_show_up_hide);
        goWithMouseDescText.setText(R.string.drag_config_go_with_mouse_down_show_up_hide);

        SwitchButton.OnCheckedChangeListener goWithMouseListener = (view1, isChecked) -> {
            onGoWithMouseChanged(view1, isChecked);
        };
        // The range 1 to 500 applies to downUpDelaySeekBar only; progress outside it never reaches
        // keyBean through this slider.
        downUpDelaySeekBar.getConfigBuilder()
                .min(1.0f)
                .max(500.0f)
                .build();

        downUpDelaySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                super.onProgressChanged(progress, progressFloat);
                if(keyBean!=null){
                    keyBean.setDownupDelay(progress);
                }
            }
        });

        mouseProtectSwitch.setOnCheckedChangeListener((view1, isChecked) -> {
            onMouseProtectChanged(view1, isChecked);
        });
        resetMotionSwitch.setOnCheckedChangeListener((view1, isChecked) -> {
            onResetMotionChanged(view1, isChecked);
        });

        goWithMouseSwitch.setOnCheckedChangeListener(goWithMouseListener);

        goWithMouseSwitch.setEnableEffect(false);

        // The four setting rows are forced visible and the center controls hidden, whatever the
        // shared layout shows by default.
        mouseProtectLayout.setVisibility(View.VISIBLE);
        goWithMouseLayout.setVisibility(View.VISIBLE);
        downUpDelayLayout.setVisibility(View.VISIBLE);
        resetMotionLayout.setVisibility(View.VISIBLE);

        centerLayout.setVisibility(View.GONE);
        halfCenterText.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        centerSeekBar.setVisibility(View.GONE);
    }
    private void onMouseProtectChanged(SwitchButton view, boolean status) {
        if(keyBean != null){
            keyBean.setUpmouse(status==true?1:0);
        }
    }
    private void onGoWithMouseChanged(SwitchButton view, boolean status) {
        MelvivanLog.debug(TAG7, " lhj >  %s  ischecked  %s ", view, status);
        // The view check limits this handler to the go-with-mouse switch even if it were attached
        // to another one.
        if (view == goWithMouseSwitch  ) {
            if(keyBean != null){
                if(status){
                    keyBean.setGlobalctrl(4);
                }else{
                    keyBean.setGlobalctrl(0);
                }
            }
        }
    }
    private void onResetMotionChanged(SwitchButton view, boolean status) {
        if(keyBean != null){
            keyBean.setResetMotion(   status ? 1 : 0);
        }
    }
    @Override
    protected void refreshView(boolean isDouble,boolean isChange){
        // Switching to double sets type 10 and copies x and y into the end point; switching to
        // single sets type 1 and leaves the end point as it was. Without isChange the bean is
        // untouched.
        if(isDouble){
            if(isChange){
                keyBean.setType(10);
                keyBean.setEndX(keyBean.getX());//模拟第二次点击也是一个点 坐标一样
                keyBean.setEndY(keyBean.getY());

            }
        }else{
            if(isChange){
                keyBean.setType(1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

}
