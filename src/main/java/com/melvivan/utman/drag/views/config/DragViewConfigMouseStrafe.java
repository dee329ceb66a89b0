/*
 * Edits a MouseBean for the mode marked by type 2, with two buttons labelled M-LEFT and M-RIGHT
 * and a speed slider from 1 to 10. onShow enables the panel for type 2 beans and forces R to -1.
 * refreshView moves the bean between type 2 and type 1 when the option is toggled, and dispatches
 * an EventBus2 event when leaving. The two buttons share one highlight: a tap clears both, marks
 * the tapped one and sets type 2.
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
import com.melvivan.utman.touchservice.entity.MouseBean;

import java.util.ArrayList;
import java.util.List;

import app.touch.EventBus2;

public class DragViewConfigMouseStrafe extends ConfigView implements View.OnClickListener {

    /**
     * Used by refreshView when the bean has a speed of 0 or below.
     */
    private  int defaultSpeed = 5;
    private  BubbleSeekBar speedSeekBar;
    private  LinearLayout centerContainer;
    /**
     * Starts as drag_motion_view_width in pixels and takes the bean's R whenever onShow sees a
     * type other than 2.
     */
    private int savedR ;
    private  List<SuperTextView> textViews;
    private SuperTextView centerStv,childOne,childTwo,childThree,halfStv;
    private MouseBean mouseBean;
    public DragViewConfigMouseStrafe(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MouseBean) {
            mouseBean = (MouseBean) getData();
            // Type 2 enables the panel, and R is forced to -1 so a type 2 bean always leaves
            // onShow with R -1.
            if(mouseBean.getType()== 2){

                onConfigChanged(true);
                if(mouseBean.getR()!=-1){
                    mouseBean.setR(-1);
                }
                applySpeed(mouseBean);
            }
            else {
                savedR = mouseBean.getR();
                onConfigChanged(false);
            }
        }

    }


    @Override
    protected void initHandler(View mView) {
        super.initHandler(mView);
        textViews = new ArrayList<>();
        savedR = getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width);
        centerStv = mView.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = mView.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = mView.findViewById(R.id.drag_config_container_center_below_seekbar);
        halfStv = mView.findViewById(R.id.drag_config_container_center_stv_haf);
        childOne = mView.findViewById(R.id.drag_config_container_center_child_stv_one);
        childTwo = mView.findViewById(R.id.drag_config_container_center_child_stv_two);
        childThree =mView.findViewById(R.id.drag_config_container_center_child_stv_three);
        // The half and center views and the middle button are hidden; only the first and third
        // buttons get labels, listeners and a place in textViews.
        halfStv.setVisibility(View.GONE);

        centerStv.setVisibility(View.INVISIBLE);
        childOne.setText("");
        childTwo.setText("");
        childThree.setText("");

        childOne.setOnClickListener(this);
        childThree.setOnClickListener(this);
        childTwo.setVisibility(View.GONE);

        textViews.add(childOne);
        textViews.add(childThree);
        childOne.setText("M-LEFT");
        childThree.setText("M-RIGHT");
        refreshChildColors();
        // Speed starts at 5 in a range of 1 to 10 and is written on every step of a drag; the null
        // check covers moves before onShow has set a bean.
        speedSeekBar.getConfigBuilder().progress(5.0F).max(10.0F).min(1.0F).build();
        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if(mouseBean!=null) mouseBean.setSpeed(progress);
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
     * Sets the slider from the bean and clears both button highlights; a null bean changes
     * nothing.
     */
    private void applySpeed(MouseBean mouseBean){
        if(mouseBean!=null){
            speedSeekBar.setProgress(mouseBean.getSpeed());
            refreshChildColors();
        }
    }

    @Override
    protected void refreshView(boolean isSelected, boolean op) {
        if(isSelected){
            // Selecting with op makes the bean type 2 with R -1, and a speed of 0 or below becomes
            // 5; the slider is then loaded and shown either way.
            if(op){
                mouseBean.setType(2);
                if(mouseBean.getSpeed()<=0){
                    mouseBean.setSpeed(defaultSpeed);
                }
                mouseBean.setR(-1);
            }
            applySpeed(mouseBean);
            if(!speedSeekBar.isShown()){
                speedSeekBar.setVisibility(View.VISIBLE);
            }
        }else {
            // Deselecting with op sets type 1 and dispatches an EventBus2 event with what 4;
            // without op nothing changes.
            if(op){
                mouseBean.setType(1);
                EventBus2.Event event = new EventBus2.Event();
                event.what = 4;
                EventBus2.getInstance().dispatchEvent(event);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Either button sets type 2; which one was tapped shows only through its highlight.
        refreshChildColors();
        mouseBean.setType(2);
        int id = v.getId();
        if (id == R.id.drag_config_container_center_child_stv_one) {
            markSelected((SuperTextView) v);
        }else if (id == R.id.drag_config_container_center_child_stv_three) {
            markSelected((SuperTextView) v);
        }
    }

    private void refreshChildColors() {
        if (textViews != null && textViews.size() > 0) {
            for (SuperTextView mSTV : textViews) {
                markUnselected(mSTV);
            }
        }
    }

    private void markUnselected(SuperTextView stv) {
        if (stv == null) return;
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void markSelected(SuperTextView stv) {
        if (stv == null) return;
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

}
