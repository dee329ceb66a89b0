/*
 * Edits a KeyBean whose type 8 spreads one key over up to three screen points, shown by three
 * child labels. Each label stands for one entry in the bean's point list. onShow enters or leaves
 * the split state depending on the bean's type and labels the children with the key name.
 * refreshView creates a list seeded with the key's own position and shows as many children as
 * there are points. A single tap reveals the next hidden child and appends a point. Tapping child
 * 1 or child 3 hides it and drops the last point.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import app.touch.KeyCodeNames;
import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;

import java.util.ArrayList;
import java.util.List;

/**
 * desc :
 *  大招拆分
 */

public class DragViewConfigKeyDivide extends ConfigView implements View.OnClickListener {


    private SuperTextView stvCenter;
    private SuperTextView stvChild1;
    private SuperTextView stvChild2;
    private SuperTextView stvChild3;
    private SuperTextView stvHalf;
    private BubbleSeekBar seekBar;


    /**
     * Held in child 1, 2, 3 order. onSingleTap reveals hidden children in this order, and child 2
     * is not hidden anywhere in this class.
     */
    private List<SuperTextView> childViews ;


    private KeyBean keyBean;

    public DragViewConfigKeyDivide(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();

        if(getData() instanceof KeyBean && getData() != null){
            keyBean = (KeyBean) getData();
            // Only type 8 enters the split state. Any other type calls onConfigChanged(false).
            if(keyBean.getType() == 8){
                onConfigChanged(true);
            }else{
                onConfigChanged(false);
            }
            if(childViews != null &&childViews.size() >0){
                for (SuperTextView view : childViews) {
                    view.setText(KeyCodeNames.getKeyName(keyBean.getKeycode()));
                }
            }



        }


    }

    @Override
    protected void initHandler(View fv) {
        super.initHandler(fv);
        // Child 1 and child 3 start hidden and half transparent. Only these two take clicks, so
        // child 2 stays as the always-present first point.
        childViews = new ArrayList<>();
        stvCenter = (SuperTextView) fv.findViewById(R.id.drag_config_container_center_stv);
        stvChild1 = (SuperTextView) fv.findViewById(R.id.drag_config_container_center_child_stv_one);
        stvChild2 = (SuperTextView) fv.findViewById(R.id.drag_config_container_center_child_stv_two);
        stvChild3 = (SuperTextView) fv.findViewById(R.id.drag_config_container_center_child_stv_three);
        seekBar = (BubbleSeekBar) fv.findViewById(R.id.drag_config_container_center_below_seekbar);
        stvHalf = (SuperTextView) fv.findViewById(R.id.drag_config_container_center_stv_haf);
        stvChild3.setAlpha(0.5f);
        stvChild1.setAlpha(0.5f);
        stvCenter.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        stvChild1.setVisibility(View.GONE);
        stvChild3.setVisibility(View.GONE);

        stvChild1.setOnClickListener(this);
        stvChild3.setOnClickListener(this);

        childViews.add(stvChild1);
        childViews.add(stvChild2);
        childViews.add(stvChild3);

    }

    /**
     * A missing list is created holding one point at the key's own x and y. This method only
     * reveals children for 2 or 3 points; hiding is left to the switch in refreshView.
     */
    private void refreshPointViews() {
        if(keyBean.getPoints() == null){
            keyBean.setPoints(new ArrayList<>());
            keyBean.getPoints().add(new PointBeanPercent(keyBean.getX(),keyBean.getY()));
        }
        int size = keyBean.getPoints().size();
        if(size == 2){
            stvChild1.setVisibility(View.VISIBLE);
        }
        if(size == 3){
            stvChild1.setVisibility(View.VISIBLE);
            stvChild3.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void refreshView(boolean changed, boolean isHandsOpr) {
        MelvivanLog.debug(TAG7, "isHandsOpr:"+isHandsOpr);
        if (changed) {
            keyBean.setType(8);

            refreshPointViews();

            // Point counts other than 1 to 3 leave the children's visibility as it is.
            switch (keyBean.getPoints().size()){
                case 1:
                    stvChild1.setVisibility(View.GONE);
                    stvChild3.setVisibility(View.GONE);
                    break;
                case 2:
                    stvChild1.setVisibility(View.VISIBLE);
                    stvChild3.setVisibility(View.GONE);
                    break;
                case 3:
                    stvChild1.setVisibility(View.VISIBLE);
                    stvChild3.setVisibility(View.VISIBLE);
                    break;
            }

        } else if (isHandsOpr) {
            // Leaving split mode by a user action sets type 1 and drops every point.
            keyBean.setType(1);
            keyBean.setPoints(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    @Override
    public void onClick(View v) {
        // The last point is removed whichever child was tapped. Example: with three points,
        // tapping child 1 hides it and removes the point at index 2.
        v.setVisibility(GONE);
        if (keyBean.getPoints() != null) {
            int size = keyBean.getPoints().size();
            if (size > 0 ) {
                 keyBean.getPoints().remove(size-1);
            }
        }
    }

    @Override
    protected void onSingleTap() {
        super.onSingleTap();
        for (SuperTextView view : childViews) {
            // Only the first hidden child is revealed. A point at the key's own position is added
            // only if a point list already exists.
            if(view.getVisibility() == GONE){
                view.setVisibility(View.VISIBLE);
                if (keyBean.getPoints() != null) {
                    int spX = keyBean.getX();
                    int spY = keyBean.getY();
                    keyBean.getPoints().add(new PointBeanPercent(spX,spY));
                }
                break;
            }
        }
    }
}
