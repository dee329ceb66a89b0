/*
 * Moves a KeyBean into the type 10 mode that carries a list of points, and back to type 1. onShow
 * enables the panel only for type 10 beans, adding one point at the key position if the list is
 * missing. refreshView sets or clears the type and the points when the option is toggled.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;

import java.util.ArrayList;

public class DragViewConfigOneKeyTwoClick extends ConfigView {
    private KeyBean keyBean;
    private final String tag = DragViewConfigOneKeyTwoClick.class.getSimpleName();

    public DragViewConfigOneKeyTwoClick(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        // instanceof is false for null, so null data also returns here.
        if (!(getData() instanceof KeyBean)) {

            return;
        }
        if (getData() == null) {
            return;
        }
        keyBean = (KeyBean) getData();
        if(keyBean.getType()==10)
        {
            onConfigChanged(true);
            if(keyBean.getPoints()==null){
                keyBean.setPoints(new ArrayList<>());
                // onShow seeds one point here, where refreshView seeds two; both leave an existing
                // list as it is.
                keyBean.getPoints().add(new PointBeanPercent(keyBean.getX(),keyBean.getY()));

            }

        }
        else{
            onConfigChanged(false);
        }


    }


    @Override
    protected void initHandler(View mView) {
        super.initHandler(mView);
    }




    @Override
    protected void refreshView(boolean isSelected, boolean op) {
        // Selecting sets type 10. A bean with no points gets two at the key position; one that
        // has points keeps them.
        if(isSelected){
            keyBean.setType(10);
            if(keyBean.getPoints()==null){
                keyBean.setPoints(new ArrayList<>());
                keyBean.getPoints().add(new PointBeanPercent(keyBean.getX(),keyBean.getY()));
                keyBean.getPoints().add(new PointBeanPercent(keyBean.getX(),keyBean.getY()));
            }
        } else if(op){
            // Deselecting with op returns the bean to type 1 and drops its points; without op
            // nothing changes.
            keyBean.setType(1);
            keyBean.setPoints(null);

        }

    }


    @Override
    protected void onSingleTap() {
        super.onSingleTap();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_view_config_one_key_two_click;
    }
}
