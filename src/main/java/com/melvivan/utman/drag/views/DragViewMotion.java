/*
 * Draws a draggable control bound to a MotionBean and keeps the bean's centre, radius and motion
 * id in step with the view. onAnimationChanged pushes bean values into the view: radius, position,
 * key code and theme. onMoved, onDragViewZoom and the delayed task in moveToPosition copy the
 * view's origin and radius back into the bean. onPositionChanged creates a fresh bean when the
 * control is dropped at a point, and onKeyChanged picks label and image from the key code and the
 * bean's type.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MotionBean;

import app.touch.DragKeyState;

public class DragViewMotion extends DragViewItem {

    private static final String TAG4 = "DragViewMotion";

    /**
     * Default half-width from the motion view dimension; it is the fallback radius and fixes the
     * item size.
     */
    private int radius2 = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2;

    public DragViewMotion(Context context) {
        super(context);
        setCanZoom(true);
    }

    @Override
    public void onAnimationChanged(boolean updateData) {
        super.onAnimationChanged(updateData);
        if (data instanceof MotionBean) {
            // For type 2, an R of -1 or -2 turns zooming off and draws the default radius while
            // the stored R stays untouched; any other R is handled as in the non-type-2 path.
            if (((MotionBean) data).getType() == 2) {
                if (((MotionBean) data).getR() == -2 || ((MotionBean) data).getR() == -1) {
                    setCanZoom(false);
                    animateRadius(radius2, false);
                } else {
                    setCanZoom(true);
                    //规避半径为0情况
                    if (((MotionBean) data).getR() <= 0)
                        ((MotionBean) data).setR(radius2);
                    animateRadius(((MotionBean) data).getR(), false);
                }
            } else {
                setCanZoom(true);
                //规避半径为0情况
                if (((MotionBean) data).getR() <= 0)
                    ((MotionBean) data).setR(radius2);
                animateRadius(((MotionBean) data).getR(), false);
            }
            super.moveToPosition(((MotionBean) data).getCenterX(), ((MotionBean) data).getCenterY(), false);
            // The key follows the motion id only when a data refresh is requested: id 1 gives
            // 10001, anything else 10002.
            if (updateData) {
                if (((MotionBean) data).getMotionId() == 1) {
                    setKey(10001);
                } else {
                    setKey(10002);
                }
            }
            setTheme(getTheme());
        }
    }

    @Override
    public DragKeyState getThemeByCurData() {
        // Re-derives the key from the motion id before the base builds the theme, so the theme
        // matches the current bean.
        if (data instanceof MotionBean) {
            if (((MotionBean) data).getMotionId() == 1) {
                setKey(10001);
            } else {
                setKey(10002);
            }
        }
        return super.getThemeByCurData();
    }

    @Override
    protected void onSizeReady() {
        super.onSizeReady();
        setItemSize(radius2 * 2, radius2 * 2);
    }

    @Override
    protected void onMoved() {
        super.onMoved();
        if (data instanceof MotionBean) {
            ((MotionBean) data).setCenterX(getOriginX());
            ((MotionBean) data).setCenterY(getOriginY());
        }
    }

    @Override
    public void moveToPosition(int dx, int dy, boolean withAnimation) {
        super.moveToPosition(dx, dy, withAnimation);
        // In the simple container only the view moves; otherwise the bean's centre is synced once
        // the animation ends, or after 100 ms without animation.
        if(isInSimpleContainer())
            return;
        postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            if (data instanceof MotionBean) {
                                ((MotionBean) data).setCenterX(getOriginX());
                                ((MotionBean) data).setCenterY(getOriginY());
                            }
                        }
                    }, withAnimation ? getAnimDuration() : 100);
    }

    @Override
    protected void onKeyChanged(int keyCode) {
        // Casts data to MotionBean without a check, so it must only run once a MotionBean is
        // bound; the scaled image shows only for a positive radius when isDataBound() is false.
        getTheme().isShowImg = (((MotionBean) data).getR() > 0 && !isDataBound());
        getTheme().isShowKey = true;
        getTheme().isShowNotScaleImg = true;
        getTheme().keyImgRes = R.drawable.drag_item_key_r_bg;
        LogUtil.debug(TAG4, "onKeySet > key(%d), type:%d.", keyCode, ((MotionBean) data).getType());
        if (keyCode == 10002) {
            getTheme().dragKeyText = "RS";
            switch (((MotionBean) data).getType()) {
                case 1:
                    getTheme().notScaleImgRes = R.drawable.drag_motion_rs;
                    break;
                case 2:
                    getTheme().notScaleImgRes = R.drawable.drag_motion_rs;
                    break;
                default:
                    getTheme().notScaleImgRes = R.drawable.drag_motion_rs;
                    break;
            }
        } else if (keyCode == 10001) {
            getTheme().dragKeyText = "LS";
            switch (((MotionBean) data).getType()) {
                case 1:
                    getTheme().notScaleImgRes = R.drawable.drag_motion;
                    break;
                case 2:
                    getTheme().notScaleImgRes = R.drawable.drag_motion_ls;
                    break;
                default:
                    getTheme().notScaleImgRes = R.drawable.drag_motion_ls;
                    break;
            }
        }
    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();
        // The zoomed radius becomes the new R, except for a type 2 bean whose R is -1 or -2, which
        // keeps that value.
        if (data instanceof MotionBean) {
            //常开控件不变生效
            if (((MotionBean) data).getType() == 2 && (((MotionBean) data).getR() == -2 || ((MotionBean) data).getR() == -1)) {
                return;
            }
            ((MotionBean) data).setR(getRadius());
        }
    }

    @Override
    public void onPositionChanged(int originX, int originY, int x, int y) {
        // originX carries the key code: 10001 gives motion id 1 and any other value gives 2. The
        // centre is the drop point minus the current radius; a drop at (300, 500) with radius 40
        // stores (260, 460).
        MotionBean item = new MotionBean();
        item.setR(radius2);
        item.setCenterX(x - getRadius());
        item.setCenterY(y - getRadius());
        if (originX == 10001) {
            item.setMotionId(1);
        } else {
            item.setMotionId(2);
        }
        item.setNodeviation(2);
        item.setType(1);
        data = item;
        setKey(originX);
        setTheme(getTheme());
    }
}
