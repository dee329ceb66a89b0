/*
 * Shows the key name of a KeyBean in a layout with no further settings. onShow passes whether the
 * bean's type is 25 to onConfigChanged and labels the key with the name of its keycode after
 * applyTagOffset with the current config view's tag.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

import app.touch.KeyCodeNames;

public class DragViewConfigKeyTipsVisible extends ConfigView implements View.OnClickListener {

    private   SuperTextView tipsStv;
    private KeyBean keyBean;
    /**
     * Half of drag_dor_view_width in pixels, used as the radius when the bean's R is 0.
     */
    private int halfWidth;

    public DragViewConfigKeyTipsVisible(Context context) {
        super(context);
    }


    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            if (keyBean.getType() == 25) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
            keyBean = (KeyBean) getData();
         int code=applyTagOffset(keyBean.getKeycode(),(String) getCurConfigView().getTag());
            tipsStv .setText(KeyCodeNames.getKeyName(code));
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);

        halfWidth = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        tipsStv = contentView.findViewById(R.id.drag_config_container_center_stv);

    }

    /**
     * In virtual mode a change sets type 25, and an R of 0 becomes halfWidth, for example 60 for a
     * 120 px width. Outside virtual mode nothing is changed.
     */
    @Override
    protected void refreshView(boolean isVirtualMode, boolean change) {
        if (isVirtualMode) {
            if (change) {
                keyBean.setType(25);
            }
            if (keyBean.getR() == 0) {
                keyBean.setR(halfWidth);
            }
            tipsStv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_key_default_no_settings;
    }

    @Override
    public void onClick(View v) {

    }
}
