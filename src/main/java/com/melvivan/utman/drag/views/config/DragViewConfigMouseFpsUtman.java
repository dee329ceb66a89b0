/*
 * Edits a MouseBean for the pointer-style mouse mode. onShow picks up the item's data, and turns a
 * MotionBean into a fresh MouseBean when needed. initHandler wires sliders, border buttons and
 * switches that write straight into that bean as the user moves them. refreshView and
 * applyMouseBean push the bean back into the widgets, and updateWheelViews does the same for a
 * MouseWheelBean that getWheelBean takes from DragItemManager. A slow-key receiver is armed by a
 * tap and takes the next key from onPositionChanged, with conflicts checked by DragItemManager; on
 * detach a mouse speed may be saved to preferences under the enclosing container's game package.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.DragViewTouch;
import com.melvivan.utman.drag.views.DragViewWheel;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;
import app.touch.PrefsManager;

public class DragViewConfigMouseFpsUtman extends ConfigView implements View.OnClickListener {

    private int defaultSpeed = 8;
    private  BubbleSeekBar moveSpeedSeekBar;
    private BubbleSeekBar rSeekBar;

    /**
     * Half of drag_dor_view_width in pixels, set in initHandler; used as the radius when the
     * bordered option is picked without a positive R, or when refreshView finds R of 0.
     */
    private int defaultR ;
    private  List<SuperTextView> textViews;
    private SuperTextView centerChildOne, centerChildTwo, centerChildThree;
    private LinearLayout rSetContainer;
    private BubbleSeekBar resetTimeSeekBar;
    private BubbleSeekBar mirrorSpeedSeekBar;
    private SwitchButton mirrorSlowSwitch;
    private SuperTextView keyReceiverView;
    private MouseBean mouseBean;
    private LinearLayout slowKeySet;
    private LinearLayout slowSpeedSet;
    /**
     * Only a value above 0 is written to preferences by saveMouseSpeed.
     */
    private int mouseSpeed = 0;
    /**
     * Cache for findDragContainer; once set, later lookups return it without walking the parent
     * chain.
     */
    private DragViewContainer dragContainer;
    /**
     * True while the key receiver is armed and shown red; onPositionChanged handles keys only
     * while this and the slow switch are both on.
     */
    private boolean waitingKey=false;

    /**
     * Filled lazily by getWheelBean, so read it through that method, since the field may still be
     * null.
     */
    private MouseWheelBean wheelBean;
    private SuperTextView horizontalDirectionView, verticalDirectionView;
    private SwitchButton wheelDirectionSwitch;
    private BubbleSeekBar wheelSpeedSeekBar;
    private LinearLayout wheelContainer;
    public DragViewConfigMouseFpsUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MouseBean) {
            mouseBean = (MouseBean) getData();
            // Type 1 enables the panel and loads the stored reset time into its slider; any other
            // type leaves the panel disabled.
            if(mouseBean.getType()==1){
                resetTimeSeekBar.setProgress(mouseBean.getAttribute().getResetTime());
                onConfigChanged(true);
            }
            else {
                onConfigChanged(false);
            }
        }
        else if(getData() instanceof MotionBean){
            // A MotionBean is replaced by a new MouseBean at the same center, starting with no
            // border (R -2), type 1, speed 2 and fromDevice 1. setData makes it the view's data,
            // so a later onShow takes the MouseBean branch instead.
            mouseBean = new MouseBean();
            mouseBean.setCenterY(((MotionBean) getData()).getCenterY());
            mouseBean.setCenterX(((MotionBean) getData()).getCenterX());
            mouseBean.setR(-2);
            mouseBean.setType(1);
            mouseBean.setSpeed(2);
            mouseBean.setFromDevice(1);
            setData(mouseBean);
            if(mouseBean.getType()== 1){
                onConfigChanged(true);
            }
            else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View mView) {
        super.initHandler(mView);
        textViews = new ArrayList<>();
        defaultR = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        rSetContainer = mView.findViewById(R.id.drag_config_fps_r_set_container);
        // These sections of the shared layout are hidden for this mode.
        mView.findViewById(R.id.ll_mouse_pointer_slide_container).setVisibility(View.GONE);
        mView.findViewById(R.id.ll_mouse_pointer_open_slow_container).setVisibility(View.GONE);
        mView.findViewById(R.id.ll_mouse_speed_container).setVisibility(View.GONE);
        mView.findViewById(R.id.ll_wheel_setting_container).setVisibility(View.GONE);
        mView.findViewById(R.id.ll_delay_time).setVisibility(View.GONE);
        resetTimeSeekBar=(BubbleSeekBar)mView.findViewById(R.id.drag_config_container_center_below_seekbar1);
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The delay time row is shown, and its slider given a listener, only for a selected USB
        // device whose version compares at or above 8.8.199; otherwise it stays hidden from the
        // step above.
        if(device != null && device.isUsbDevice() && device.getDeviceVersion().compareTo(new DeviceVersionBean(8, 8, 199)) >=0 ){
            mView.findViewById(R.id.ll_delay_time).setVisibility(View.VISIBLE);
            resetTimeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                @Override
                public void getProgressOnActionUp(int progress, float progressFloat) {
                    super.getProgressOnActionUp(progress, progressFloat);
                    // Reset time is written once, when the finger lifts, not on each step of the
                    // drag.
                    mouseBean.getAttribute().setResetTime(progress);
                }

                @Override
                public void getProgressOnFinally(int progress, float progressFloat) {

                }
            });
        }

        mView.findViewById(R.id.drag_config_container_icon_speed_desc).setVisibility(View.VISIBLE);
        moveSpeedSeekBar = (BubbleSeekBar) mView.findViewById(R.id.drag_config_container_icon_speed_seekbar);
        rSeekBar = (BubbleSeekBar) mView.findViewById(R.id.drag_config_fps_r_set_seek_bar);

        mirrorSpeedSeekBar = mView.findViewById(R.id.drag_config_container_open_mirror_speed);
        wheelSpeedSeekBar = mView.findViewById(R.id.drag_config_container_wheel_speed);

        centerChildOne = (SuperTextView) mView.findViewById(R.id.drag_config_container_center_child_stv_one);
        centerChildTwo = (SuperTextView) mView.findViewById(R.id.drag_config_container_center_child_stv_two);
        centerChildThree = (SuperTextView) mView.findViewById(R.id.drag_config_container_center_child_stv_three);
        horizontalDirectionView = mView.findViewById(R.id.drag_config_container_direction_horizontal);
        verticalDirectionView = mView.findViewById(R.id.drag_config_container_direction_vertical);
        keyReceiverView = mView.findViewById(R.id.drag_config_container_key_receiver);
        mirrorSlowSwitch = mView.findViewById(R.id.sb_open_mirror_slow);
        wheelDirectionSwitch = mView.findViewById(R.id.sb_wheel_direction);

        slowSpeedSet = mView.findViewById(R.id.drag_config_container_slow_speed_set);
        slowKeySet = mView.findViewById(R.id.drag_config_container_slow_key_set);
        wheelContainer = mView.findViewById(R.id.drag_config_container_wheel_container);

        // The width is read inside post so it is taken after layout, when it is no longer 0;
        // anything wider than 100dp is cut to 100dp.
        keyReceiverView.post(() -> {
            if(keyReceiverView.getWidth()>DensityUtils.dpToPx(getContext(),100)){
                keyReceiverView.setWidth(DensityUtils.dpToPx(getContext(),100));
            }
        });

        centerChildOne.setCorner((float) DensityUtils.dpToPx(getContext(), 2));
        centerChildTwo.setCorner((float) DensityUtils.dpToPx(getContext(), 2));
        centerChildThree.setCorner((float) DensityUtils.dpToPx(getContext(), 2));
        horizontalDirectionView.setCorner((float) DensityUtils.dpToPx(getContext(), 2));
        verticalDirectionView.setCorner((float) DensityUtils.dpToPx(getContext(), 2));

        centerChildOne.setText(R.string.drag_config_no_border);
        centerChildTwo.setText(R.string.drag_config_full_screen);
        centerChildThree.setText(R.string.drag_config_enable_border);

        centerChildOne.setOnClickListener(this);
        centerChildTwo.setOnClickListener(this);
        centerChildThree.setOnClickListener(this);
        horizontalDirectionView.setOnClickListener(this);
        verticalDirectionView.setOnClickListener(this);
        // Only the three border buttons go into textViews, so resetCenterViews clears just those;
        // the two direction views are marked on their own.
        textViews.add(centerChildOne);
        textViews.add(centerChildTwo);
        textViews.add(centerChildThree);
        resetCenterViews();

        // R runs from half the dor view width up to half the shorter screen side; on a 1080 by
        // 2340 px screen the top is 1080 / 2 = 540 px. The slider starts at the minimum.
        int rMax = Math.min(ScreenUtils2.getScreenHeight(getContext()),
                ScreenUtils2.getScreenWidth(getContext())) / 2;
        int rMin = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        rSeekBar.getConfigBuilder().max(rMax).min((float) rMin).progress((float) rMin).build();
        rSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // R is written on every step while dragging; the null check covers moves before
                // onShow has set a bean.
                if (mouseBean != null)
                    mouseBean.setR(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        // Move speed runs 1 to 255 and starts at 5 until applyMouseBean loads the bean's value.
        moveSpeedSeekBar.getConfigBuilder().progress(5.0F).max(255.0F).min(1.0F).build();
        moveSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mouseBean != null)
                    mouseBean.setMoveSpeed(progress);
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Mirror speed is a float from 0 to 2 split into two sections.
        mirrorSpeedSeekBar.getConfigBuilder().max(2.0F).min(0.0F).floatType().sectionCount(2).build();
        mirrorSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mouseBean != null) {
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Turning the switch on shows the slow key and slow speed rows and resets the receiver
        // label to the setting text; turning it off hides both rows.
        mirrorSlowSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            setSlowVisible(isChecked);
            if(!isChecked) {
            } else {
                keyReceiverView.setText(getResources().getString(R.string.setting));
                if(mirrorSpeedSeekBar!=null){
                }
            }
        });
        keyReceiverView.setOnClickListener(this);

        wheelDirectionSwitch.setOnCheckedChangeListener((button, b) -> {
            // Type 2 turns the wheel mapping on and type 0 off; on shows the wheel settings and
            // refreshes them from the bean.
            if(b){
                wheelContainer.setVisibility(VISIBLE);
                getWheelBean().setType(2);
                updateWheelViews();
            }else {
                wheelContainer.setVisibility(GONE);
                getWheelBean().setType(0);
            }
        });
        // The wheel's speed lives in the wheel bean, apart from the mouse's moveSpeed.
        wheelSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                getWheelBean().setSpeed(progress);
            }
        });
    }

    /**
     * Returns the wheel bean, fetching it only on the first call. If DragItemManager holds no
     * wheel item, a DragViewWheel is built with fixed starting keys and registered there first,
     * and the bean is then read from the manager's wheel item.
     */
    private MouseWheelBean getWheelBean() {
        if (wheelBean == null) {
            if (DragItemManager.getInstance().getWheelItem() == null) {
                DragViewItem wheelItem = new DragViewWheel(getContext());
                wheelItem.onPositionChangedWithKeys(10007, 3,
                        0, 0,
                        String.valueOf(2),
                        String.valueOf(0),
                        String.valueOf(20));
                DragItemManager.getInstance().setWheelItem(wheelItem);
            }
            wheelBean = (MouseWheelBean) DragItemManager.getInstance().getWheelItem().getData();
        }
        // Logs on every call, cached ones included.
        MelvivanLog.info(TAG7,wheelBean.toString());
        return wheelBean;
    }

    private void setSlowVisible(boolean isChecked) {
        if(isChecked) {
            slowKeySet.setVisibility(VISIBLE);
            slowSpeedSet.setVisibility(VISIBLE);
        } else {
            slowKeySet.setVisibility(GONE);
            slowSpeedSet.setVisibility(GONE);
        }
    }

    private void updateWheelViews() {
        // Type 2 means the wheel is on; any other type shows the switch off and hides its
        // settings. Orientation 0 selects the vertical button, any other value the horizontal one.
        if (getWheelBean().getType() == 2) {
            wheelDirectionSwitch.setChecked(true);
            wheelContainer.setVisibility(VISIBLE);
        } else {
            wheelDirectionSwitch.setChecked(false);
            wheelContainer.setVisibility(GONE);
        }
        wheelSpeedSeekBar.setProgress(getWheelBean().getSpeed());
        if (getWheelBean().getOri() == 0) {
            markSelected(verticalDirectionView);
            markUnselected(horizontalDirectionView);
        } else {
            markSelected(horizontalDirectionView);
            markUnselected(verticalDirectionView);
        }
    }

    /**
     * Loads the bean into the widgets: R -2 selects no border, -1 full screen, and a positive R
     * sets the radius slider, shows its row and selects the bordered button. Since
     * resetCenterViews runs first, R of 0 or below -2 leaves all three unselected with the radius
     * row hidden. The wheel views are refreshed even when the bean is null.
     */
    private void applyMouseBean
            (MouseBean mouseBean) {
        if (mouseBean != null) {

            moveSpeedSeekBar.setProgress(this.mouseBean.getMoveSpeed());

            resetCenterViews();
            switch (mouseBean.getR()) {
                case -2: // no border
                    markSelected(centerChildOne);
                    break;
                case -1: // full screen
                    markSelected(centerChildTwo);
                    break;
                default:
                    if (mouseBean.getR() > 0) {
                        rSeekBar.setProgress(mouseBean.getR());
                        rSetContainer.setVisibility(VISIBLE);
                        markSelected(centerChildThree);
                    }
                    break;
            }
        }
        updateWheelViews();
    }

    @Override
    protected void refreshView(boolean isSelected, boolean user) {
        // Acts only on selection. A missing bean is taken from the data, returning early when
        // there is none; the cast expects a MouseBean.
        if (isSelected) {
            if (mouseBean == null) {
                if (getData() == null) {
                    return;
                }
                mouseBean = (MouseBean) getData();
            }
            int speed, r;
            speed = mouseBean.getSpeed();
            if (speed >= 1) {
                int setSpeed = speed > 255 ? 255 : speed;

            }
            r = mouseBean.getR();
            // R of 0 counts as unset and becomes defaultR, so applyMouseBean then selects the
            // bordered option with that radius.
            if (r == 0) {
                r = defaultR;
                mouseBean.setR(r);
            }
            // When the current config view is a DragViewTouch its abs type is set to 2, and a
            // toast is shown when DragItemManager.changeMobaController returns true.
            if (getCurConfigView() instanceof DragViewTouch) {
                ((DragViewTouch) getCurConfigView()).setAbsType(2);
                if (DragItemManager.getInstance().changeMobaController()){
                    showToastRes(R.string.tips_touch_pad_may_case_moba_not_work, 3);
                }
            }
            applyMouseBean(mouseBean);
        }
    }

    @Override
    public void onPositionChanged(int keyCode, int type) {
        super.onPositionChanged(keyCode, type);
        // findConflict -1 accepts the key: its name is shown, waiting stops and the red fill
        // clears. 3 also stops waiting but keeps the old label. -2, 0 to 2 and 4 to 9 leave the
        // receiver armed and toast a message for that result; any other result does nothing.
        if(mirrorSlowSwitch.isChecked()&&waitingKey){
            String desc = "";
            switch (DragItemManager.getInstance().findConflict(keyCode)) {
                case -2:
                    desc = getContext().getResources().getString(R.string.this_key_cacnnot_set);
                    break;
                case -1:
                    keyReceiverView.setText(KeyCodeNames.getKeyName(keyCode));
                    waitingKey = false;
                    keyReceiverView.setSolid(Color.TRANSPARENT);
                    break;
                case 0:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_view);
                    break;
                case 1:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_run_fast_lock);
                    break;
                case 2:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_run_fast_shift);
                    break;
                case 3:
                    waitingKey = false;
                    keyReceiverView.setSolid(Color.TRANSPARENT);
                    break;
                case 4:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                    break;
                case 5:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                    break;
                case 6:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                    break;
                case 7:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                    break;
                case 8:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                    break;
                case 9:
                    desc = getContext().getResources().getString(R.string.key_setting_desc_as_reset_maps);
                    break;
            }
            // An empty desc means the result needed no toast.
            if(!desc.equals("")) {
                showToast(desc, 2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drag_config_container_center_child_stv_one) {
            // Each border choice clears all three buttons and the radius row first, so only the
            // tapped button ends up selected.
            resetCenterViews();
            mouseBean.setR(-2);
            markSelected((SuperTextView) v);

        } else if (id == R.id.drag_config_container_center_child_stv_two) {
            resetCenterViews();
            mouseBean.setR(-1);
            markSelected((SuperTextView) v);
        } else if (id == R.id.drag_config_container_center_child_stv_three) {
            resetCenterViews();
            // The bordered option keeps a positive R and otherwise starts at defaultR; for example
            // R -2 from no border becomes defaultR.
            if (mouseBean.getR() <= 0) {
                mouseBean.setR(defaultR);
            }
            rSeekBar.setProgress(mouseBean.getR());
            rSetContainer.setVisibility(VISIBLE);
            markSelected((SuperTextView) v);
        } else if (id == R.id.drag_config_container_key_receiver) {
            // Each tap flips the armed state: red fill while waiting for a key, transparent when
            // not.
            if(waitingKey) {
                keyReceiverView.setSolid(Color.TRANSPARENT);
            } else {
                keyReceiverView.setSolid(Color.RED);
            }
            waitingKey = !waitingKey;

        } else if (id == R.id.drag_config_container_direction_horizontal) {
            // Horizontal stores orientation 1 and vertical 0, the values updateWheelViews reads
            // back.
            markSelected(horizontalDirectionView);
            markUnselected(verticalDirectionView);
            getWheelBean().setOri(1);
        } else if (id == R.id.drag_config_container_direction_vertical) {
            markSelected(verticalDirectionView);
            markUnselected(horizontalDirectionView);
            getWheelBean().setOri(0);
        }
    }

    private void resetCenterViews() {
        // The radius row is hidden here too; only the bordered option shows it again.
        rSetContainer.setVisibility(GONE);
        if (textViews != null && textViews.size() > 0) {
            for (SuperTextView mSTV : textViews) {
                markUnselected(mSTV);
            }
        }
    }

    private void markUnselected(SuperTextView stv) {
        if (stv == null) return;
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Selected swaps the unselected look: blue text on a white fill instead of white text on half
     * blue.
     */
    private void markSelected(SuperTextView stv) {
        if (stv == null) return;
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_mouse_fps_view;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * Stored under the game package name plus "_speed_mouse". For example, "game.pkg" gives
     * "game.pkg_speed_mouse". Nothing is stored when no container is found or mouseSpeed is 0.
     */
    private void saveMouseSpeed() {
        DragViewContainer container = findDragContainer(this);
        if (container != null && mouseSpeed > 0) {
            String name = container.getGamePkgName();
            PrefsManager.getInstance().putValue(name+"_speed_mouse", mouseSpeed);
        }
    }

    /**
     * Walks up the parent chain recursively. When a parent is a DragViewContainer it is cached,
     * and the next recursive call returns the cache; the result is null if the chain runs out of
     * View parents first.
     */
    private DragViewContainer findDragContainer(View view) {
        if (dragContainer != null) {
            return dragContainer;
        }
        if (view == null) {
            return null;
        }
        if (view.getParent() instanceof DragViewContainer) {
            dragContainer =(DragViewContainer)view.getParent();
        }
        return findDragContainer(view.getParent() instanceof View ? (View) view.getParent() : null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A mouse speed is saved on every detach, subject to the checks in saveMouseSpeed.
        saveMouseSpeed();
        super.onDetachedFromWindow();
    }
}
