/*
 * Edits a motion item's settings, including a key that locks running. When shown, it takes its
 * data from a MotionBean, or builds one from a MouseBean and stores it back as the panel's data.
 * It then fills the seek bar and the lock switch and its label from that bean. initHandler must
 * have run first, because onShow and the switch listener use the views it finds. The switch
 * listener and onPositionChanged both write the lock_run value of the shared motionBean, so onShow
 * must bind the bean before either one runs.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.suke.widget.SwitchButton;

import app.touch.KeyNames;

public class DragViewConfigMotionNormal extends ConfigView {

    private SuperTextView centerTextView;
    private SuperTextView halfCenterTextView;
    private SuperTextView fastLockTextView;

    private LinearLayout centerContainer;
    private LinearLayout mouseProtectContainer;

    private BubbleSeekBar centerSeekBar;

    /**
     * Half of the drag_motion_view_width dimension in pixels. It becomes the radius of a bean
     * built from a MouseBean.
     */
    private int radius = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2;

    private MotionBean motionBean;
    private LinearLayout runLockContainer;
    private LinearLayout fastLockContainer;
    private SwitchButton runFastLockSwitch;

    public DragViewConfigMotionNormal(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MotionBean) {
            motionBean = (MotionBean) getData();
            // Type 1 turns the config on and loads its values into the views; any other type only
            // calls onConfigChanged(false).
            if (motionBean.getType() == 1) {
                centerSeekBar.setProgress(motionBean.getNodeviation());
                onConfigChanged(true);

                // A lock_run of 0 means no lock key, so the switch is off and the key container is
                // hidden; any other value turns both on.
                runFastLockSwitch.setChecked(motionBean.getAttribute().getLock_run() == 0 ? false : true);
                fastLockContainer.setVisibility(runFastLockSwitch.isChecked() ? View.VISIBLE : View.GONE);

                updateLockRunText(motionBean.getAttribute().getLock_run());
            } else {
                onConfigChanged(false);
            }
        } else if (getData() instanceof MouseBean) {
            // Turns a mouse item into a motion item. It copies the mouse centre, sets fixed
            // defaults, and calls setData so later getData calls return this new bean.
            motionBean = new MotionBean();
            motionBean.setR(radius);
            motionBean.setCenterX(((MouseBean) getData()).getCenterX());
            motionBean.setCenterY(((MouseBean) getData()).getCenterY());
            motionBean.setMotionId(2);
            motionBean.setNodeviation(2);
            motionBean.setType(1);
            motionBean.setFromDevice(1);
            setData(motionBean);
            if (motionBean.getType() == 1) {
                centerSeekBar.setProgress(motionBean.getNodeviation());
                onConfigChanged(true);

                runFastLockSwitch.setChecked(motionBean.getAttribute().getLock_run() == 0 ? false : true);
                fastLockContainer.setVisibility(runFastLockSwitch.isChecked() ? View.VISIBLE : View.GONE);

                updateLockRunText(motionBean.getAttribute().getLock_run());
            } else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        centerTextView = contentView.findViewById(R.id.drag_config_container_center_stv);
        centerContainer = contentView.findViewById(R.id.drag_config_container_center_ll);
        centerSeekBar = contentView.findViewById(R.id.drag_config_container_center_below_seekbar);

        halfCenterTextView = contentView.findViewById(R.id.drag_config_container_center_stv_haf);

        fastLockTextView = contentView.findViewById(R.id.drag_config_fast_lock);

        mouseProtectContainer = contentView.findViewById(R.id.toggle_is_mouse_protect_container);
        runLockContainer = contentView.findViewById(R.id.ll_run_lock);
        fastLockContainer = contentView.findViewById(R.id.drag_config_container_fast_lock);

        runFastLockSwitch = contentView.findViewById(R.id.sb_open_run_fast_local);

        centerContainer.setVisibility(View.GONE);
        centerSeekBar.setVisibility(View.GONE);
        halfCenterTextView.setVisibility(View.GONE);
        centerTextView.setVisibility(View.INVISIBLE);
        mouseProtectContainer.setVisibility(View.GONE);
        runLockContainer.setVisibility(View.VISIBLE);

        // Turning the switch off sets lock_run to 0, which clears the label. Turning it on keeps
        // any stored key and shows it again.
        runFastLockSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                fastLockContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    updateLockRunText(motionBean.getAttribute().getLock_run());
                } else {
                    motionBean.getAttribute().setLock_run(0);
                    updateLockRunText(motionBean.getAttribute().getLock_run());
                }
            }
        });
    }

    /**
     * A keycode of 0 shows an empty label; any other keycode shows its KeyNames name.
     */
    private void updateLockRunText(int keycode) {
        fastLockTextView.setText(keycode == 0 ? "" : KeyNames.keyName(keycode));
    }

    @Override
    protected void refreshView(boolean bEnabled, boolean bForce) {
        if (bEnabled) {
            motionBean.setType(1);
            if (motionBean.getR() <= 0) {
                motionBean.setR(getContext().getResources().getDimensionPixelOffset(R.dimen.drag_motion_view_width) / 2);
            }
        } else {
            motionBean.setType(1);
        }

        // 更新
        if (getCurConfigView() instanceof DragViewTouch) {
            ((DragViewTouch) getCurConfigView()).setAbsType(1);
        }
    }

    @Override
    public void onPositionChanged(int keyCode, int param) {
        // Only param 1 with a non-zero key records the lock key. The null check covers key events
        // that arrive before onShow binds a bean.
        if (param == 1 && keyCode != 0 && motionBean != null) {
            motionBean.getAttribute().setLock_run(keyCode);
            updateLockRunText(keyCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }
}
