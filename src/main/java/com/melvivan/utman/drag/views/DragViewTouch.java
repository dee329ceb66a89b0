/*
 * Shows a touch control that holds either a MouseBean or a MotionBean and records which one in
 * absType: 2 for a mouse bean, 1 for a motion bean. onAnimationChanged applies the bean's radius
 * and centre to the view. onMoved and onDragViewZoom write the view's centre and radius back into
 * whichever bean is bound. The key code is fixed at 10004 through both setData and
 * onPositionChanged.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;

public class DragViewTouch extends DragViewItem {
    private final String TAG6 = DragViewTouch.class.getSimpleName();

    private int radius3;
    private int absType = 1;

    public DragViewTouch(Context context) {
        super(context);
        setCanZoom(true);
        getTheme().isShowImg = true;
        getTheme().keyImgRes = R.drawable.drag_touch_icon;
        setTheme(getTheme());
        // Half the motion view width; it is the fallback radius for motion beans and fixes the
        // item size.
        radius3 = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2;
    }

    @Override
    public void setData(@NonNull Object data) {
        super.setData(data);
        setKey(10004);
    }

    @Override
    public void onAnimationChanged(boolean updateData) {
        super.onAnimationChanged(updateData);
        if (data instanceof MouseBean) {
            setAbsType(2);
            // A negative R makes a fixed-size mouse control, drawn at half the dor view width with
            // zoom off.
            if (((MouseBean) data).getR() < 0) {
                this.setCanZoom(false);
                animateRadius(getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2, false);
            } else {
                animateRadius(((MouseBean) data).getR(), false);
                this.setCanZoom(true);
            }
            super.moveToPosition(((MouseBean) data).getCenterX(), ((MouseBean) data).getCenterY(), false);
        } else if (data instanceof MotionBean) {
            this.setCanZoom(true);
            setAbsType(1);
            // A zero or negative radius is replaced by the default before drawing, so a motion
            // bean leaves here with a positive R.
            if (((MotionBean) data).getR() <= 0) {
                ((MotionBean) data).setR(radius3);
            }
            animateRadius(((MotionBean) data).getR(), false);
            moveToPosition(((MotionBean) data).getCenterX(), ((MotionBean) data).getCenterY(), false);
        }
    }

    @Override
    protected void onSizeReady() {
        super.onSizeReady();
        setItemSize(radius3 * 2, radius3 * 2);
    }

    @Override
    protected void onMoved() {
        super.onMoved();
        if (data instanceof MouseBean) {
            ((MouseBean) data).setCenterX(getOriginX());
            ((MouseBean) data).setCenterY(getOriginY());
        } else if (data instanceof MotionBean) {
            ((MotionBean) data).setCenterX(getOriginX());
            ((MotionBean) data).setCenterY(getOriginY());
        }

    }

    @Override
    protected void onDragViewZoom() {
        super.onDragViewZoom();
        if (data instanceof MotionBean) {
            ((MotionBean) data).setR(getRadius());
        } else if (data instanceof MouseBean) {
            // A mouse bean keeps a negative R through zooms, while a motion bean always takes the
            // zoomed radius.
            if (((MouseBean) data).getR() > 0) {
                ((MouseBean) data).setR(getRadius());
            }
        }
    }

    @Override
    public void onPositionChanged(int originX, int originY, int x, int y) {
        // A dropped touch control is always a motion bean: default radius, motion id 2, type 1,
        // from-device 1, centre at the drop point minus the current radius. originX is not read.
        MotionBean item = new MotionBean();
        item.setR(radius3);
        item.setCenterX(x - getRadius());
        item.setCenterY(y - getRadius());
        item.setMotionId(2);
        item.setNodeviation(2);
        item.setType(1);
        item.setFromDevice(1);
        data = item;
        setAbsType(1);
        setKey(10004);
    }

    public int getAbsType() {
        return absType;
    }

    public void setAbsType(int absType) {
        this.absType = absType;
    }
}
