/*
 * Configuration panel for a mouse-wheel drag view. Its layout's seek bar area is hidden, so the
 * only active control is a centre label. When the panel is shown with a MouseWheelBean as data, it
 * takes the current config view as a DragViewWheel, triggers a config change and labels the centre
 * text with the wheel direction. Clicking that label only dims it briefly as feedback.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;

public class DragViewConfigWheelNormal extends ConfigView implements View.OnClickListener{

    private DragViewWheel wheelView;
    private BubbleSeekBar seekBar;
    private SuperTextView centerText;
    private SuperTextView centerHalfText;
    private MouseWheelBean wheelBean;

    private LinearLayout seekBarContainer;

    public DragViewConfigWheelNormal(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }


    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        centerText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_stv);
        centerHalfText = (SuperTextView) contentView.findViewById(R.id.drag_config_container_center_stv_haf);
        seekBar = (BubbleSeekBar) contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        seekBarContainer = (LinearLayout) contentView.findViewById(R.id.drag_config_container_center_ll);
        // Both the container and the seek bar are hidden, so this panel offers no adjustable value
        // and only the centre label stays interactive.
        seekBarContainer.setVisibility(GONE);
        seekBar.setVisibility(GONE);

        centerText.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        LogUtil.debug(TAG7, "notifyDataChanged:" + getData());
        // Any other data type returns early, so the previous bean and view are kept. The cast
        // below assumes the current config view is a DragViewWheel and throws otherwise.
        if (!(getData() instanceof MouseWheelBean)) return;
        wheelBean = (MouseWheelBean) getData();
        wheelView = (DragViewWheel) getCurConfigView();
        onConfigChanged(true);
        if (wheelView.isWheelUp())
            centerText.setText("wheel-up");
        else
            centerText.setText("wheel-down");
    }

    @Override
    protected void refreshView(boolean forceSave, boolean isSaveToNew) {
        // Both flags are ignored; a refresh only keeps the centre label visible.
        centerText.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Full alpha comes back after 50 ms, giving a short press flash with no other effect.
        centerText.setAlpha(0.5f);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                centerText.setAlpha(1.0f);
            }
        },50L);
    }
}
