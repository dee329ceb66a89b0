/*
 * Sets the speed of a MotionBean with type 4. The center texts and the container are hidden, so
 * only the seek bar, ranged 1 to 100, stays. onShow opens checked only for type 4 and then pushes
 * the stored speed to the bar. refreshView sets type 4, supplies a default speed of 20 when
 * notified with a zero speed, and shows the bar. Bar moves write the progress into the bean
 * without calling notifyDataChanged.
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

public class DragViewConfigMotionEye extends ConfigView {

    private LinearLayout container;

    private SuperTextView halfText;
    private SuperTextView centerText;

    private BubbleSeekBar speedSeekBar;
    private MotionBean motionBean;

    public DragViewConfigMotionEye(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtils.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            if (motionBean.getType() == 4) {
                onConfigChanged(true);
                speedSeekBar.setProgress(motionBean.getSpeed());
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
        // INVISIBLE rather than GONE, so the center text still takes its space in the layout and
        // the bar below keeps its position.
        centerText.setVisibility(View.INVISIBLE);
        speedSeekBar.getConfigBuilder().max(100.0f).min(1.0f).build();

        speedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (motionBean != null) {
                    // Only the bean is updated; no change is reported from here.
                    motionBean.setSpeed(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
    }

    /**
     * Used only on a notified refresh when the bean's speed is 0; a speed the bean already holds
     * is kept.
     */
    private int  defaultSpeed = 20;
    @Override
    protected void refreshView(boolean isChecked, boolean isNotify) {
        if (isChecked) {
                motionBean.setType(4);
                if(isNotify && motionBean.getSpeed() == 0)
                    motionBean.setSpeed(defaultSpeed);

                speedSeekBar.setProgress(motionBean.getSpeed());
                // isShown is also false when an ancestor is hidden; in that case the bar is set
                // VISIBLE again even if it already was.
                if (!speedSeekBar.isShown()) {
                    speedSeekBar.setVisibility(VISIBLE);
                }

        } else {
            // Unchecked without notify leaves the type as it is.
            if (isNotify)
                motionBean.setType(1);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }
}
