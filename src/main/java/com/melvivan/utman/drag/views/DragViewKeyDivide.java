/*
 * A split-point child of a DragViewKey. It stores a PointBean instead of a KeyBean, always uses
 * the divide image or its combined form, and forwards moves and deletion to its parent key.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;
import android.support.annotation.NonNull;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.touchservice.entity.PointBean;

import app.touch.DragKeyState;

/**
 * 分割结点详情子结点
 */
public class DragViewKeyDivide extends DragViewKey {

    private PointBean point;
    private DragViewKey parentDragView;

    public DragViewKeyDivide(Context context) {
        super(context);
    }

    @Override
    public void onAnimationChanged(boolean reset) {
        // Only logs, so the base key layout, move and theme refresh are skipped; the parent view
        // must already be set.
        MelvivanLog.info("DragViewKeyDivide", "divide>>notifyDataSetChanged:%s", getParentDragView().getData());
    }

    @Override
    public void setData(@NonNull Object data) {
        // Non-PointBean data is ignored, and the inherited data field is not set.
        if (data instanceof PointBean) point = (PointBean) data;
    }

    @Override
    public void setFirstKey(int unitKey) {
        super.setFirstKey(unitKey);
        // Shows the combined label at once as the numeric code, without waiting for onKeyChanged.
        getTheme().dragUniteKeyText = String.valueOf(unitKey);
        getTheme().isShowUniteKey = true;

        setTheme(getTheme());
    }

    @Override
    protected void onKeyChanged(int keycode) {
        super.onKeyChanged(keycode);

        // Overrides whatever image the inherited type switch chose.
        if (shiftActive) {
            getTheme().keyImgRes = R.drawable.combined_key_mode_moba;
        } else {
            getTheme().keyImgRes = R.drawable.drag_key_divide;
        }

        setTheme(getTheme());
    }

    @Override
    public PointBean getData() {
        return point;
    }

    /**
     * Position callbacks are ignored for split points.
     */
    @Override
    public void onPositionChanged(int key, int type, int locationX, int locationY) {
    }

    public DragViewKey getParentDragView() {
        return parentDragView;
    }

    public void setParentDragView(DragViewKey parentDragView) {
        this.parentDragView = parentDragView;
    }

    @Override
    public DragKeyState getThemeByCurData() {
        return super.getThemeByCurData();
    }

    @Override
    public void onDeleted() {
        super.onDeleted();
        MelvivanLog.info("DragViewKeyDivide", "divide>> onDragViewDelete");

        // Removes this point from the parent's bean and split map, which requires the parent to be
        // set.
        getParentDragView().removeDivide(getData());
    }

    @Override
    protected void onMoved() {
        // The parent is told first, then this point's coordinates follow the view origin; the base
        // onMoved is not called.
        if (getParentDragView() != null) {
            getParentDragView().onMoved();
        }
        if (point == null) {
            return;
        }
        point.setX(getOriginX());
        point.setY(getOriginY());
    }

}
