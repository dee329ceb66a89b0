/*
 * A drag item that edits a DirectionBean held in data. Dragging, zooming and the delayed move
 * callback write the view's origin and radius back into the bean, while onAnimationChanged pushes
 * the bean's center and radius out to the view. The bean's type picks between two key codes, two
 * icons and two sets of up, down, left and right key values. onPositionChangedWithKeys can replace
 * the bean with a fresh one of a given type before onPositionChanged sizes and centers it.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.DirectionBean;

import app.touch.DragKeyState;

/**
 * Drag view bound to a {@link DirectionBean}.
 */
public class DragViewDor extends DragViewItem {

    @Override
    protected boolean canZoom() {
        return super.canZoom();
    }

    public DragViewDor(Context context) {
        super(context);
        // The scalable image shows only while no data is bound; the fixed-size image is always
        // shown.
        getTheme().isShowImg = !isDataBound();
        getTheme().isShowNotScaleImg = true;
        getTheme().keyImgRes = R.drawable.drag_item_key_r_bg;
    }

    @Override
    public void onAnimationChanged(boolean reset) {
        super.onAnimationChanged(reset);
        if(data instanceof  DirectionBean){
            if(reset){
                // Key codes are reassigned only on reset; otherwise the current key is kept.
                if(((DirectionBean) data).getType() == 1){
                    setKey(10005);
                }else{
                    setKey(10006);
                }
            }

            getTheme().isShowImg = !isDataBound();
            setTheme(getTheme());
            // Calls the base move directly, skipping this class's override, so no delayed
            // write-back into the bean is scheduled while the bean is the source of the position.
            super.moveToPosition(((DirectionBean) data).getCenterX(), ((DirectionBean) data).getCenterY(), false);

            if(((DirectionBean) data).getR() > 0){
                animateRadius(((DirectionBean) data).getR(), false);
            }
        }
    }

    @Override
    public DragKeyState getThemeByCurData() {
        if(data instanceof DirectionBean) {
            getTheme().isShowKey = false;
            getTheme().isShowImg = !isDataBound();

            if (((DirectionBean) data).getType() == 1) {
                setKey(10005);
            } else {
                setKey(10006);
            }
        }

        return super.getThemeByCurData();
    }

    @Override
    protected void onKeyChanged(int keycode) {
        MelvivanLog.debug("DragViewDor", "onKeySet > key:%d.", keycode);

        if(keycode == 10005){
            getTheme().notScaleImgRes = R.drawable.drag_direction;
        }else{
            getTheme().notScaleImgRes = R.drawable.drag_direction;
        }

        super.onKeyChanged(keycode);
    }

    @Override
    protected void onSizeReady() {
        super.onSizeReady();

        // Forces a square item whose side comes from the drag_dor_view_width dimension, whatever
        // size the base class chose.
        int width = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);
        setItemSize(width, width);
    }

    @Override
    protected void onMoved() {
        super.onMoved();

        // Keeps the bean's center equal to the view's origin after a drag.
        if(data instanceof DirectionBean){
            ((DirectionBean) data).setCenterX(getOriginX());
            ((DirectionBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();

        if(data instanceof DirectionBean){
            ((DirectionBean) data).setR(getRadius());
        }
    }

    @Override
    public void moveToPosition(final int tx, final int ty, boolean withAnimate) {
        super.moveToPosition(tx, ty, withAnimate);

        if(isInSimpleContainer()){
            return;
        }

        // The origin is read after the animation duration, or after 10 ms without animation, so
        // the stored center is the position the view actually reaches.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(data instanceof DirectionBean){
                    ((DirectionBean) data).setCenterX(getOriginX());
                    ((DirectionBean) data).setCenterY(getOriginY());
                }
            }
        }, withAnimate ? getAnimDuration() : 10);
    }

    @Override
    public void onPositionChanged(int key, int type, int locationX, int locationY) {
        setKey(key);
        if(data instanceof DirectionBean){
            DirectionBean dor = (DirectionBean) data;

            int width = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width);
            // The radius is reset to half the configured width; for example, a 120 px width gives
            // 60.
            dor.setR(width / 2);

            animateRadius(dor.getR(), false);

            // Converts the touch point to the stored origin by subtracting the current radius:
            // with locationX 500 and getRadius() 60, the center X stored is 440.
            dor.setCenterX(locationX - getRadius());
            dor.setCenterY(locationY - getRadius());

            // Type 1 stores key values 0 to 3 for up, down, left and right; any other type stores
            // 94, 108, 107 and 109 and uses the other icon.
            if(dor.getType() == 1){
                getTheme().notScaleImgRes = R.mipmap.icon_shangxiazuoyou_gao;
                dor.setUp(0);
                dor.setDown(1);
                dor.setLeft(2);
                dor.setRight(3);
            }else{
                getTheme().notScaleImgRes = R.mipmap.icon_shangzuoyou_gao;
                dor.setUp(94);
                dor.setDown(108);
                dor.setLeft(107);
                dor.setRight(109);
            }
            setTheme(getTheme());
        }
    }

    @Override
    public void onPositionChangedWithKeys(int key, int type, int locationX, int locationY, String... params) {
        if(params.length > 0){
            // The first extra parameter is parsed as the direction type, and a non-numeric value
            // throws NumberFormatException. Without parameters the existing bean is kept.
            int doType = Integer.parseInt(params[0]);

            DirectionBean bean = new DirectionBean();
            bean.setType(doType);

            data = bean;
        }

        onPositionChanged(key, type, locationX, locationY);
    }

}
