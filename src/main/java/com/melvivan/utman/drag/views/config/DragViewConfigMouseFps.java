/*
 * Edits the FPS mouse mode: the border mode and radius, the move speed, the slow-aim key and rate,
 * and the wheel item's direction and speed. onShow binds a MouseBean, or turns a MotionBean into
 * one and stores it as the panel's data. refreshView fills in defaults and calls updateViews,
 * which copies bean values into the widgets; the listeners write user changes back to the bean. To
 * set the slow key, a click on the receiver starts listening, and onPositionChanged checks the
 * pressed key for conflicts through DragItemManager before storing it. On detach, saveSpeed saves
 * the pointer speed globally and the move speed under the game package, and loadSpeed reads that
 * move speed back.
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
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.touch.KeyCodeNames;
import app.touch.PrefsManager;
import app.touch.ToastUtil;

/**
 * FPS模式
 */

public class DragViewConfigMouseFps extends ConfigView implements View.OnClickListener {
    private SuperTextView noBorderTextView;
    private SuperTextView fullScreenTextView;
    private SuperTextView enableBorderTextView;
    private SuperTextView horizontalDirectionTextView;
    private SuperTextView verticalDirectionTextView;
    private SuperTextView keyReceiverTextView;
    private LinearLayout fpsRadiusContainer;
    private LinearLayout slowKeySetContainer;
    private LinearLayout wheelContainer;

    private BubbleSeekBar radiusSeekBar;
    private BubbleSeekBar iconSpeedSeekBar;
    private BubbleSeekBar mirrorSpeedSeekBar;
    private BubbleSeekBar wheelSpeedSeekBar;

    private LinearLayout slowSpeedSetContainer;

    /**
     * Holds the three border choices so they can be reset as a group; the two direction views are
     * not in it.
     */
    private List<SuperTextView> borderOptions;

    private SwitchButton mirrorSlowSwitch;
    private SwitchButton wheelDirectionSwitch;

    private MouseBean mouseBean;
    private MouseWheelBean wheelBean;
    /**
     * Half of drag_dor_view_width, set in initHandler. Used when the radius is 0, or when "enable
     * border" is chosen with no positive radius.
     */
    private int defaultRadius;
    /**
     * Replaces any bean speed outside 1..40 in refreshView.
     */
    private int defaultSpeed = 8;

    /**
     * True between a click on the key receiver and a key press that is accepted or cancelled.
     */
    private boolean keyListening = false;

    private BubbleSeekBar centerSeekBar;

    /**
     * Starts from the saved pointer speed, follows the icon seek bar, and is written back only in
     * saveSpeed.
     */
    private int savedSpeed = PrefsManager.getInstance().getPointerSpeed();     // 图标移动速度
    /**
     * Move speed on the centre seek bar's 1..255 scale, not the bean's 0..40 scale.
     */
    private int moveSpeed = 0;
    /**
     * Cached by findContainer, so the parent tree is searched only until a container has been
     * found.
     */
    private DragViewContainer container;

    public DragViewConfigMouseFps(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:" + getData());
        if (getData() instanceof MouseBean) {
            mouseBean = (MouseBean) getData();
            if (mouseBean.getType() == 1) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        } else if (getData() instanceof MotionBean) {
            // Turns a motion item into a mouse item. A radius of -2 is the "no border" choice in
            // updateViews, and speed 2 lies inside the 1..40 range that refreshView keeps.
            mouseBean = new MouseBean();
            mouseBean.setCenterY(((MotionBean) getData()).getCenterY());
            mouseBean.setCenterX(((MotionBean) getData()).getCenterX());
            mouseBean.setR(-2);
            MouseBean.setScreenHeight(ScreenUtils2.getScreenHeight(getContext()));
            MouseBean.setScreenWidth(ScreenUtils2.getScreenWidth(getContext()));
            mouseBean.setType(1);
            mouseBean.setSpeed(2);
            mouseBean.setFromDevice(1);
            setData(mouseBean);
            if (mouseBean.getType() == 1) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);

        borderOptions = new ArrayList<>();

        defaultRadius = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;

        fpsRadiusContainer = contentView.findViewById(R.id.drag_config_fps_r_set_container);
        centerSeekBar = contentView.findViewById(R.id.drag_config_container_center_below_seekbar);

        radiusSeekBar = contentView.findViewById(R.id.drag_config_fps_r_set_seek_bar);
        iconSpeedSeekBar = contentView.findViewById(R.id.drag_config_container_icon_speed_seekbar);
        mirrorSpeedSeekBar = contentView.findViewById(R.id.drag_config_container_open_mirror_speed);
        wheelSpeedSeekBar = contentView.findViewById(R.id.drag_config_container_wheel_speed);

        noBorderTextView = contentView.findViewById(R.id.drag_config_container_center_child_stv_one);
        fullScreenTextView = contentView.findViewById(R.id.drag_config_container_center_child_stv_two);
        enableBorderTextView = contentView.findViewById(R.id.drag_config_container_center_child_stv_three);
        horizontalDirectionTextView = contentView.findViewById(R.id.drag_config_container_direction_horizontal);
        verticalDirectionTextView = contentView.findViewById(R.id.drag_config_container_direction_vertical);

        keyReceiverTextView = contentView.findViewById(R.id.drag_config_container_key_receiver);

        mirrorSlowSwitch = contentView.findViewById(R.id.sb_open_mirror_slow);
        wheelDirectionSwitch = contentView.findViewById(R.id.sb_wheel_direction);

        slowSpeedSetContainer = contentView.findViewById(R.id.drag_config_container_slow_speed_set);
        slowKeySetContainer = contentView.findViewById(R.id.drag_config_container_slow_key_set);
        wheelContainer = contentView.findViewById(R.id.drag_config_container_wheel_container);

        // 设置一些默认配置
        if (keyReceiverTextView.getWidth() > DensityUtils.dpToPx(getContext(), 100.0F)) {
            keyReceiverTextView.setWidth(DensityUtils.dpToPx(getContext(), 100.0F));
        }
        noBorderTextView.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0F));
        fullScreenTextView.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0F));
        enableBorderTextView.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0F));
        horizontalDirectionTextView.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0F));
        verticalDirectionTextView.setCorner((float) DensityUtils.dpToPx(getContext(), 2.0F));

        noBorderTextView.setText(R.string.drag_config_no_border);
        fullScreenTextView.setText(R.string.drag_config_full_screen);
        enableBorderTextView.setText(R.string.drag_config_enable_border);

        noBorderTextView.setOnClickListener(this);
        fullScreenTextView.setOnClickListener(this);
        enableBorderTextView.setOnClickListener(this);
        horizontalDirectionTextView.setOnClickListener(this);
        verticalDirectionTextView.setOnClickListener(this);

        borderOptions.add(noBorderTextView);
        borderOptions.add(fullScreenTextView);
        borderOptions.add(enableBorderTextView);
        // Needs the list filled and fpsRadiusContainer found first, because the reset hides that
        // container.
        resetBorderOptions();

        // The radius ranges from half the view width to half the shorter screen side; on a
        // 1080x2340 screen the maximum is 540.
        int maxRadius = (Math.min(ScreenUtils2.getScreenHeight(getContext()),
                ScreenUtils2.getScreenWidth(getContext()))) / 2;
        int minRadius = getResources().getDimensionPixelOffset(R.dimen.drag_dor_view_width) / 2;
        radiusSeekBar.getConfigBuilder()
                .max(maxRadius)
                .min((float) minRadius)
                .progress((float) minRadius)
                .build();

        radiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (mouseBean != null) {
                    mouseBean.setR(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // The seek bar works on a 1..255 scale; the listener below maps it to the bean's 0..40
        // move speed.
        centerSeekBar.getConfigBuilder()
                .progress(5f)
                .max(255f)
                .min(1f)
                .build();

        centerSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                moveSpeed = progress;
                if (mouseBean != null) {
                    // Integer mapping to 0..40: progress 255 gives 40, 130 gives 5200/255 = 20,
                    // and the starting progress 5 gives 0.
                    mouseBean.setMoveSpeed(progress * 40 / 255);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        iconSpeedSeekBar.getConfigBuilder()
                .max(10f)
                .min(3f)
                .build();
        iconSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Kept only in the field; PrefsManager is updated on detach.
                savedSpeed = progress;
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        mirrorSpeedSeekBar.getConfigBuilder()
                .max(2f)
                .min(0f)
                .floatType()
                .sectionCount(2)
                .build();
        mirrorSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // 更新数据
                if (mouseBean != null) {
                    // Stores the seek bar's 0..2 float as the slow-aim rate.
                    mouseBean.setSlow_rate(progressFloat);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Turning the switch off sets the slow key to 0, which updateViews reads as disabled.
        // Turning it on resets the label to the "setting" text and reloads the stored rate into
        // its seek bar.
        mirrorSlowSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            setSlowViewsVisible(isChecked);
            if (!isChecked) {
                // 更新数据
                if (mouseBean != null) {
                    mouseBean.setSlow_keycode(0);
                }
            } else {
                keyReceiverTextView.setText(getResources().getString(R.string.setting));

                if (mirrorSpeedSeekBar != null &&
                        mouseBean != null) {
                    mirrorSpeedSeekBar.setProgress((float) mouseBean.getSlow_rate());
                }
            }
        });

        keyReceiverTextView.setOnClickListener(this);

        // Wheel type 2 means on and 0 means off. Turning it on also calls updateWheelViews, which
        // reloads speed and direction.
        wheelDirectionSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                wheelContainer.setVisibility(View.VISIBLE);
                getWheelBean().setType(2);
                updateWheelViews();
            } else {
                wheelContainer.setVisibility(View.GONE);
                getWheelBean().setType(0);
            }
        });

        wheelSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                getWheelBean().setSpeed(progress);
            }
        });
    }

    /**
     * Lazily gets the shared wheel bean. If DragItemManager has no wheel item yet, this creates
     * and registers one first. The first result is cached, so later calls return it even if the
     * manager's item is replaced.
     */
    private MouseWheelBean getWheelBean() {
        if (wheelBean == null) {
            if (DragItemManager.getInstance().getWheelItem() == null) {
                DragViewItem dragViewItem = new DragViewWheel(getContext());
                dragViewItem.onPositionChangedWithKeys(10007,
                        3,
                        0,
                        0,
                        String.valueOf(0),
                        String.valueOf(0),
                        String.valueOf(20));
                DragItemManager.getInstance().setWheelItem(dragViewItem);
            }
            wheelBean = (MouseWheelBean) DragItemManager.getInstance().getWheelItem().getData();
        }
        return wheelBean;
    }

    private void setSlowViewsVisible(boolean isChecked) {
        if (isChecked) {
            slowKeySetContainer.setVisibility(View.VISIBLE);
            slowSpeedSetContainer.setVisibility(View.VISIBLE);
        } else {
            slowKeySetContainer.setVisibility(View.GONE);
            slowSpeedSetContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The switch and container follow the wheel type. Orientation 0 selects the vertical option
     * and any other value selects horizontal.
     */
    private void updateWheelViews() {
        if (getWheelBean().getType() == 2) {
            wheelDirectionSwitch.setChecked(true);
            wheelContainer.setVisibility(View.VISIBLE);
        } else {
            wheelDirectionSwitch.setChecked(false);
            wheelContainer.setVisibility(View.GONE);
        }
        wheelSpeedSeekBar.setProgress(getWheelBean().getSpeed());
        if (getWheelBean().getOri() == 0) {
            setBorderOptionSelected(verticalDirectionTextView);
            setBorderOptionUnselected(horizontalDirectionTextView);
        } else {
            setBorderOptionSelected(horizontalDirectionTextView);
            setBorderOptionUnselected(verticalDirectionTextView);
        }
    }

    /**
     * The icon speed always comes from PrefsManager, not from savedSpeed.
     */
    private void updateViews(MouseBean bean) {
        // icon
        iconSpeedSeekBar.setProgress(PrefsManager.getInstance().getPointerSpeed());
        if (bean != null) {
            // loadSpeed turns the bean's 0..40 speed back into seek bar units.
            centerSeekBar.setProgress(loadSpeed(bean.getMoveSpeed()));

            resetBorderOptions();
            // -2 selects "no border" and -1 selects "full screen". A positive radius selects
            // "enable border" and shows its seek bar. 0 or values below -2 leave nothing selected.
            switch (bean.getR()) {
                case -2:
                    setBorderOptionSelected(noBorderTextView);
                    break;

                case -1:
                    setBorderOptionSelected(fullScreenTextView);
                    break;

                default:
                    if (bean.getR() > 0) {
                        radiusSeekBar.setProgress(bean.getR());
                        fpsRadiusContainer.setVisibility(View.VISIBLE);
                        setBorderOptionSelected(enableBorderTextView);
                    }
                    break;
            }

            setSlowViewsVisible(bean.getSlow_keycode() != 0);
            mirrorSlowSwitch.setChecked(bean.getSlow_keycode() != 0);
            // A stored rate of 0 is shown as 0.6.
            float slowRate = (float) bean.getSlow_rate() != 0 ? (float) bean.getSlow_rate() : 0.6f;
            mirrorSpeedSeekBar.setProgress(slowRate);
            if (bean.getSlow_keycode() != 0) {
                String keyCodeName = KeyCodeNames.getKeyName(bean.getSlow_keycode());
                keyReceiverTextView.setText(keyCodeName);
            }

        }
        updateWheelViews();
    }

    @Override
    protected void refreshView(boolean bEnabled, boolean bForce) {
        if (bEnabled) {
            if (mouseBean == null) {
                if (getData() == null) {
                    return;
                }
                mouseBean = (MouseBean) getData();
            }
            if (mouseBean.getSpeed() < 1 ||
                    mouseBean.getSpeed() > 40) {
                mouseBean.setSpeed(defaultSpeed);
            }
            if (mouseBean.getR() == 0) {
                mouseBean.setR(defaultRadius);
            }

            // 更新
            if (getCurConfigView() instanceof DragViewTouch) {
                ((DragViewTouch) getCurConfigView()).setAbsType(2);
                // Shows a warning toast when DragItemManager reports that a MOBA controller was
                // changed.
                if (DragItemManager.getInstance().changeMobaController()) {
                    ToastUtil.showShort(getContext(), getResources().getString(R.string.tips_touch_pad_may_case_moba_not_work));
                }
            }
            updateViews(mouseBean);
        }
    }

    @Override
    public void onPositionChanged(int keyCode, int action) {
        super.onPositionChanged(keyCode, action);
        if (mirrorSlowSwitch.isChecked()) {
            if (keyListening) {
                int conflict = DragItemManager.getInstance().findConflict(keyCode);
                // Stays empty for codes -1, 3 and any unlisted code, so no toast is shown for
                // them.
                String content = "";
                switch (conflict) {
                    case 0:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_view);
                        break;
                    case 4:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                        break;
                    case 5:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                        break;
                    case 6:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                        break;
                    case 7:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                        break;
                    case 8:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                        break;
                    case 1:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_run_fast_lock);
                        break;
                    case 2:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_run_fast_shift);
                        break;

                    case 9:
                        content = getContext().getResources().getString(R.string.key_setting_desc_as_reset_maps);
                        break;

                    case 3:
                        keyListening = false;
                        keyReceiverTextView.setSolid(Color.TRANSPARENT);
                        break;

                    case -2:
                        content = getContext().getResources().getString(R.string.this_key_cacnnot_set);
                        break;

                    case -1:
                        // 更新数据
                        keyReceiverTextView.setText(KeyCodeNames.getKeyName(keyCode));
                        if (mouseBean != null) {
                            mouseBean.setSlow_keycode(keyCode);
                        }

                        // 重置
                        keyListening = false;
                        keyReceiverTextView.setSolid(Color.TRANSPARENT);
                        break;
                }

                if (!content.equals("")) {
                    ToastUtil.showShort(getContext(), content);
                }
            } else if (mouseBean.getSlow_keycode() == keyCode) {
                if (action == 1)
                    keyReceiverTextView.setSolid(Color.RED);
                else
                    keyReceiverTextView.setSolid(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.drag_config_container_center_child_stv_one) {
            resetBorderOptions();
            mouseBean.setR(-2);
            setBorderOptionSelected((SuperTextView) view);

        } else if (i == R.id.drag_config_container_center_child_stv_two) {
            resetBorderOptions();
            mouseBean.setR(-1);
            setBorderOptionSelected((SuperTextView) view);

        } else if (i == R.id.drag_config_container_center_child_stv_three) {
            resetBorderOptions();
            if (mouseBean.getR() <= 0) {
                mouseBean.setR(defaultRadius);
            }
            radiusSeekBar.setProgress(mouseBean.getR());
            fpsRadiusContainer.setVisibility(View.VISIBLE);
            setBorderOptionSelected((SuperTextView) view);

        } else if (i == R.id.drag_config_container_key_receiver) {
            if (!keyListening) {
                keyReceiverTextView.setSolid(Color.RED);
            } else {
                keyReceiverTextView.setSolid(Color.TRANSPARENT);
            }
            keyListening = !keyListening;

        } else if (i == R.id.drag_config_container_direction_horizontal) {
            setBorderOptionSelected(horizontalDirectionTextView);
            setBorderOptionUnselected(verticalDirectionTextView);
            getWheelBean().setOri(1);

        } else if (i == R.id.drag_config_container_direction_vertical) {
            setBorderOptionSelected(verticalDirectionTextView);
            setBorderOptionUnselected(horizontalDirectionTextView);
            getWheelBean().setOri(0);

        }

    }

    /**
     * Also hides the radius row; only the "enable border" paths show it again.
     */
    private void resetBorderOptions() {
        fpsRadiusContainer.setVisibility(View.GONE);
        if (borderOptions != null && borderOptions.size() > 0) {
            for (SuperTextView option : borderOptions) {
                setBorderOptionUnselected(option);
            }
        }
    }

    /**
     * Unselected style: half-blue fill with white text.
     */
    private void setBorderOptionUnselected(SuperTextView textView) {
        if (textView == null) {
            return;
        }
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.half_blue));
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Selected style: white fill with blue text.
     */
    private void setBorderOptionSelected(SuperTextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        textView.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The pointer speed is saved globally, and the move speed under "<package>_speed_mouse" only
     * when a container is found.
     */
    private void saveSpeed() {
        container = findContainer(this);
        PrefsManager.getInstance().setPointerSpeed(savedSpeed);
        if (container != null) {
            String pkg = container.getGamePkgName();
            PrefsManager.getInstance().putValue(pkg + "_speed_mouse", moveSpeed);
        }
    }

    /**
     * Converts 0..40 to 0..255. The saved value is used only if it lies within 4 of the converted
     * one, which restores the exact seek bar position lost in the 255-to-40 mapping. Example:
     * slider 130 gives bean speed 20, which converts to 20*255/40 = 127. The saved 130 lies in
     * 123..131, so 130 is returned.
     */
    public int loadSpeed(int _speed) {
        this.moveSpeed = _speed * 255 / 40;
        container = findContainer(this);
        if (container != null) {
            String pkg = container.getGamePkgName();
            int s = (int) PrefsManager.getInstance().getValue(pkg + "_speed_mouse", moveSpeed);
            if (s >= moveSpeed - 4 && s <= moveSpeed + 4) {
                moveSpeed = s;
            }
        }
        return this.moveSpeed;
    }

    /**
     * Walks up the parents. Once one is a DragViewContainer it is cached, and the next recursive
     * call returns it from the cache. Reaching a null view returns null.
     */
    private DragViewContainer findContainer(View view) {
        if (container != null) {
            return container;
        }
        if (view == null) {
            return null;
        }
        if (view.getParent() instanceof DragViewContainer) {
            container = (DragViewContainer) view.getParent();
        }
        return findContainer((View) view.getParent());
    }

    @Override
    protected void onDetachedFromWindow() {
        saveSpeed();
        super.onDetachedFromWindow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_mouse_fps_view;
    }

}
