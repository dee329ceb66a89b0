/*
 * A drag item that always displays a "?" key over the single-key image. Zooming is off, and
 * getThemeByCurData rewrites the fixed theme fields before the base class builds the state.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.DragViewItem;

import app.touch.DragKeyState;

/**
 * Drag view 当前状态。
 */
public class DragViewCurrent extends DragViewItem{

    public DragViewCurrent(Context context) {
        super(context);
        setCanZoom(false);
        keyTextView.setText("?");
    }

    @Override
    public DragKeyState getThemeByCurData() {
        // These fields are reset on every call, so any earlier change to them is overwritten.
        getTheme().dragKeyText = "?";
        getTheme().isShowKey = true;
        getTheme().keyImgRes = R.drawable.single_key_mode_normal;
        getTheme().dragKeyBackgroundRes = R.drawable.dragv_standby_key_oval_bg;
        getTheme().isShowImg = true;
        getTheme().isShowNotScaleImg = false;
        getTheme().isShowUniteKey = false;
        return super.getThemeByCurData();
    }
}
