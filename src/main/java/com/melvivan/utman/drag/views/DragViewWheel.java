/*
 * Shows one direction of a mouse wheel bound to a MouseWheelBean; the wheelUp flag picks which
 * coordinate pair of the bean, up or down, this view reads and writes. onAnimationChanged moves
 * the view to that pair and sets key 10007 for up or 10008 for down. onMoved and the delayed task
 * in moveToPosition store the view's origin back into the same pair. onPositionChangedWithKeys
 * builds a new bean from a drop and can also fill type, ori and speed from string parameters.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;

import app.touch.DragKeyState;

public class DragViewWheel extends DragViewItem {

    /**
     * Selects this view's coordinate pair in the bean, and with it the key code and label.
     */
    private boolean wheelUp = false;

    public DragViewWheel(Context context) {
        super(context);
    }

    public void setDataWithDirection(@NonNull Object data, boolean wheelUp){
        setCanZoom(false);
        this.wheelUp = wheelUp;
        super.setData(data);
    }

    public boolean isWheelUp() {
        return wheelUp;
    }

    @Override
    public void onAnimationChanged(boolean updateData) {
        super.onAnimationChanged(updateData);
        if (data instanceof MouseWheelBean) {
            getTheme().isShowKey=true;
            if (wheelUp) {
                getTheme().dragKeyText="wheel-up";
                super.moveToPosition(((MouseWheelBean) data).getUpx(), ((MouseWheelBean) data).getUpy(), false);
                setKey(10007);
            } else {
                getTheme().dragKeyText="wheel-down";
                super.moveToPosition(((MouseWheelBean) data).getDownx(), ((MouseWheelBean) data).getDowny(), false);
                setKey(10008);
            }
            setTheme(getTheme());
        }
    }


    @Override
    public DragKeyState getThemeByCurData(){
        if(data instanceof  MouseWheelBean){
            getTheme().keyImgRes = R.drawable.single_key_mode_normal;
            getTheme().isShowKey=true;
            getTheme().isShowImg=true;
            if (wheelUp) {
                getTheme().dragKeyText="wheel-up";
            } else {

                getTheme().dragKeyText="wheel-down";
            }
        }
        return super.getThemeByCurData();
    }

    @Override
    protected void onMoved() {
        super.onMoved();
        if (data instanceof MouseWheelBean) {
            if (wheelUp) {
                ((MouseWheelBean) data).setUpx(getOriginX());
                ((MouseWheelBean) data).setUpy(getOriginY());
            } else {
                ((MouseWheelBean) data).setDownx(getOriginX());
                ((MouseWheelBean) data).setDowny(getOriginY());
            }
        }
    }

    @Override
    public void moveToPosition(int dx, int dy, boolean withAnimation) {
        super.moveToPosition(dx, dy, withAnimation);
        // Outside the simple container, the chosen pair is synced after the animation duration, or
        // after 100 ms without animation.
        if(isInSimpleContainer())
            return;
        postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    if (data instanceof MouseWheelBean) {
                        if (wheelUp) {
                            ((MouseWheelBean) data).setUpx(getOriginX());
                            ((MouseWheelBean) data).setUpy(getOriginY());
                        } else {
                            ((MouseWheelBean) data).setDownx(getOriginX());
                            ((MouseWheelBean) data).setDowny(getOriginY());
                        }
                    }
                }
            },withAnimation?getAnimDuration():100);

    }

    @Override
    public void onPositionChanged(int originX,int originY, int x, int y) {
        // originX is a key code: 10007 fills the up pair and 10008 the down pair. Any other value
        // leaves wheelUp unchanged and sets no coordinates. A drop at (200, 300) with radius 30 as
        // 10007 stores up = (170, 270).
        setKey(originX);
        MouseWheelBean item = new MouseWheelBean();
        if (originX == 10007) {
            wheelUp = true;
            item.setUpx(x - getRadius());
            item.setUpy(y - getRadius());
        } else if (originX == 10008) {
            wheelUp = false;
            item.setDownx(x - getRadius());
            item.setDowny(y - getRadius());
        }
        data = item;
        setTheme(getThemeByCurData());
    }

    @Override
    public void onPositionChangedWithKeys(int originX, int originY, int x, int y,String... params){
        onPositionChanged(originX,originY,x,y);
        // Only exactly three parameters are read, as integers for type, ori and speed in that
        // order; any other count leaves these unset. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException after the bean has already been replaced.
        if(params.length==3 && data instanceof  MouseWheelBean){
            ((MouseWheelBean) data).setType(Integer.parseInt(params[0]));
            ((MouseWheelBean) data).setOri(Integer.parseInt(params[1]));
            ((MouseWheelBean) data).setSpeed(Integer.parseInt(params[2]));
        }
    }
}
