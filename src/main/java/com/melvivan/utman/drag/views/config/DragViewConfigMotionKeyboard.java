/*
 * Marks a MotionBean as type 3 with no further settings. Every child view of the shared normal
 * layout is hidden, the speed bar included. onShow opens checked only for type 3. refreshView
 * writes type 3 when checked, and type 1 when unchecked and notified.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MotionBean;

public class DragViewConfigMotionKeyboard extends ConfigView {

    private LinearLayout container;

    private SuperTextView halfText;
    private SuperTextView centerText;

    private BubbleSeekBar speedSeekBar;
    private MotionBean motionBean;

    public DragViewConfigMotionKeyboard(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtils.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            if (motionBean.getType() == 3) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        centerText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_stv);
        container = (LinearLayout) contentView.findViewById(R.id.drag_config_container_center_ll);
        speedSeekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        halfText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_stv_haf);

        container.setVisibility(View.GONE);
        halfText.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);
        // Unlike the eye view, the bar is hidden too; this option sets no speed.
        speedSeekBar.setVisibility(View.GONE);

    }

    @Override
    protected void refreshView(boolean isChecked, boolean isNotify) {
        if (isChecked) {
                // Written on every checked refresh, whether or not it is notified.
                motionBean.setType(3);
        } else {
            // Unchecked without notify leaves the stored type unchanged.
            if (isNotify)
                motionBean.setType(1);
        }

    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with the eye view; the parts not needed here are hidden in
        // initHandler.
        return R.layout.drag_config_setting_normal_view;
    }
}
