/*
 * Shows a mouse control bound to a MouseBean, always with the mouse image and no key label. A
 * negative R makes a fixed-size control: zoom is off, the image is hidden and the radius comes
 * from the dor view dimension. Moves and zooms are copied back into the bean's centre and radius.
 * onPositionChanged creates a new bean with R -2 when the control is dropped.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MouseBean;

import app.touch.DragKeyState;

public class DragViewMouse extends DragViewItem {

    private static final String TAG5 = "DragViewMouse";

    public DragViewMouse(Context context) {
        super(context);
        getTheme().isShowImg=!isDataBound();
        getTheme().isShowNotScaleImg=true;
        getTheme().keyImgRes=R.drawable.drag_item_key_r_bg;
        getTheme().notScaleImgRes=R.drawable.drag_mouse;
        getTheme().isShowKey=false;
        setTheme(getTheme());
    }

    @Override
    public DragKeyState getThemeByCurData(){
        // Resets theme fields to their defaults first, so values left by an earlier bean do not
        // carry over. When a MouseBean is bound, the scaled image then depends only on R being
        // positive.
        getTheme().isShowImg=!isDataBound();
        getTheme().isShowNotScaleImg=true;
        getTheme().keyImgRes=R.drawable.drag_item_key_r_bg;
        getTheme().notScaleImgRes=R.drawable.drag_mouse;
        getTheme().isShowKey=false;
        if (data instanceof MouseBean) {
            switch (((MouseBean)data).getType()){
                case 1:
                    break;
                case 2:
                    break;
            }
            getTheme().isShowImg=((MouseBean) data).getR() >0;
        }
        return super.getThemeByCurData();
    }


    @Override
    public void onAnimationChanged(boolean updateData) {
        super.onAnimationChanged(updateData);
        // Key code 10003 is set on every refresh, whether or not a MouseBean is bound.
        setKey(10003);
        if(data instanceof MouseBean)
        {
            if(((MouseBean)data).getR()<0)
            {
                getTheme().isShowImg = false;
                setCanZoom(false);
                animateRadius(getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2, false);
            }else {
                getTheme().isShowImg=!isDataBound();
                animateRadius(((MouseBean) data).getR(), false);
                setCanZoom(true);
            }
            super.moveToPosition(((MouseBean) data).getCenterX(), ((MouseBean) data).getCenterY(), false);
        }
        setTheme(getTheme());
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();
        // Only a positive R follows the zoom; a negative R is kept as it is.
        if (data instanceof MouseBean&&((MouseBean) data).getR()>0) {
            ((MouseBean) data).setR(getRadius());
        }
    }

    @Override
    protected void onMoved() {
        super.onMoved();
        if (data instanceof MouseBean) {
            ((MouseBean) data).setCenterX(getOriginX());
            ((MouseBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    public void moveToPosition(int dx, int dy, boolean withAnimation) {
        super.moveToPosition(dx, dy, withAnimation);
        if(isInSimpleContainer())
            return;
        postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    if (data instanceof MouseBean) {
                        ((MouseBean) data).setCenterX(getOriginX());
                        ((MouseBean) data).setCenterY(getOriginY());
                    }
                }
            }, withAnimation?getAnimDuration():100);

    }

    @Override
    public void onPositionChanged(int originX,int originY, int x, int y) {
        // A dropped mouse always starts fixed-size (R -2, zoom off), with type 1 and speed 2. Its
        // centre is the drop point minus the current radius.
        final MouseBean item = new MouseBean();
        item.setCenterY(y - getRadius());
        item.setCenterX(x - getRadius());
        item.setR(-2);
        setCanZoom(false);
        item.setType(1);
        item.setSpeed(2);
        setKey(originX);
        data = item;
        setTheme(getThemeByCurData());
    }

}
