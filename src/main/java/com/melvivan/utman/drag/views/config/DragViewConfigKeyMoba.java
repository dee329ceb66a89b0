/*
 * Configures a KeyBean as a moba-style control: which controller drives it, its radius, and
 * whether it shows in settings. initHandler finds the six controller buttons and hides some of
 * them by device type. It also sets the radius bar's margins by orientation and wires listeners
 * that write into the bean and call notifyDataChanged. On bind, refreshView forces the type into
 * 3–6 and the controller into 1–6, then updateUi clamps the radius and re-selects the stored
 * controller. Selecting a controller keeps mobaController and type in step: mouse gives type 5 or
 * 6, and the other five controllers give type 3 or 4.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class DragViewConfigKeyMoba extends ConfigView {

    private static final String TAG = DragViewConfigKeyMoba.class.getSimpleName();

    private KeyBean keyBean;

    private SuperTextView dorTouchView;
    private SuperTextView dorTouchAutoView;

    private SuperTextView dorLeftView;

    private SuperTextView dorRightView;

    private SuperTextView dorAutoView;

    private SuperTextView dorMouseView;

    private BubbleSeekBar radiusSeekBar;

    private SwitchButton visibleSwitch;

    /**
     * Holds all six controller buttons so a new selection can first reset every button's style,
     * leaving exactly one highlighted.
     */
    private List<SuperTextView> controllerViews;

    private List<SuperTextView> allControllerViews;

    private View.OnClickListener controllerClickListener;

    /**
     * Chooses between the two type codes when a controller is selected: true gives 3 for
     * touch-style controllers and 5 for mouse, false gives 4 and 6.
     */
    private boolean isPrimaryMode = true;

    private boolean isTouchMode = true;

    private boolean pendingRefresh = false;

    /**
     * Starts at 1 and is replaced in initHandler by the dispatcher's device type, which decides
     * which controller buttons are hidden.
     */
    private int deviceType = 1;

    public DragViewConfigKeyMoba(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Types 3 to 6 are the moba types that onControllerSelected can produce, so only those
            // report the config as enabled.
            if (keyBean.getType() == 3
                    || keyBean.getType() == 4
                    || keyBean.getType() == 5
                    || keyBean.getType() == 6) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    private void updateUi() {
        int type = keyBean.getType();
        int mobaController = keyBean.getMobaController();
        // An endX of -100 marks the control as visible in settings, and the switch mirrors that;
        // -110 and any other value show it as off.
        if (keyBean.getEndX() == -100)
        {
            visibleSwitch.setChecked(true);
        }else
        {
            visibleSwitch.setChecked(false);
        }
        float min = getContext().getResources().getDimension(R.dimen.dragv_setting_config_moba_radius_min);
        // The upper bound is half the screen height; for a height of 1080 that is 540, and a
        // stored R of 600 is lowered to 540 and written back.
        float max = ScreenUtils2.getScreenHeight(getContext())/2;
        float r = keyBean.getR();
        if (r < min) {
            // Raising R to min truncates min to an int before storing it, while the bar itself is
            // given the float value.
            keyBean.setR((int)min);
            r = min;
        } else if (r > max) {
            r = max;
            keyBean.setR((int)max);
        }
        radiusSeekBar.getConfigBuilder().min(min).max(max).progress(r).build();
        // Re-selecting goes through onControllerSelected, which also rewrites the type. For
        // example, controller 3 stored with type 4 ends as type 5 while isPrimaryMode is true. A
        // controller outside 1–6 leaves every button in its previous style.
        switch (mobaController) {
            case 1:
                onControllerSelected(dorLeftView, true);
                break;
            case 2:
                onControllerSelected(dorRightView, true);
                break;
            case 3:
                onControllerSelected(dorMouseView, true);
                break;
            case 4:
                onControllerSelected(dorAutoView, true);
                break;
            case 5:
                onControllerSelected(dorTouchView, true);
                break;
            case 6:
                onControllerSelected(dorTouchAutoView, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initHandler(View contentView) {
        MelvivanLog.error(TAG, "initContentView:" + contentView);
        super.initHandler(contentView);

        controllerViews = new ArrayList<>();
        allControllerViews = new ArrayList<>();

        // One shared listener serves all six buttons, and onControllerSelected tells them apart by
        // view id.
        controllerClickListener = v -> {
            if (v instanceof SuperTextView) {
                onControllerSelected((SuperTextView) v, false);
            }
        };

        dorLeftView = contentView.findViewById(R.id.drag_config_dor_left);
        dorRightView = contentView.findViewById(R.id.drag_config_dor_right);
        dorAutoView = contentView.findViewById(R.id.drag_config_dor_auto);
        dorMouseView = contentView.findViewById(R.id.drag_config_dor_mouse);
        radiusSeekBar = contentView.findViewById(R.id.seek_bar_config_key_r);
        visibleSwitch = contentView.findViewById(R.id.sw_isshow_in_setting);
        dorTouchView = contentView.findViewById(R.id.drag_config_dor_touch);
        dorTouchAutoView = contentView.findViewById(R.id.drag_config_dor_touch_auto);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) radiusSeekBar.getLayoutParams();
        Configuration configuration = getContext().getResources().getConfiguration();
        // The radius bar's side margins come from a portrait dimension or a landscape one, and
        // both margins use the same value.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlp.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
            rlp.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
        } else {
            rlp.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
            rlp.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
        }
        radiusSeekBar.setLayoutParams(rlp);

        deviceType = DeviceEventDispatcher.getInstance().getDevType();
        MelvivanLog.info(TAG, "mDeviceType: " + deviceType);
        // Device type 2 hides mouse and touch; 1, 3 and 6 hide left, right, auto and touch; 4 and
        // 5 hide right, auto and mouse and force touch-auto visible; 8 hides mouse, touch, right
        // and auto. Any other type hides nothing.
        if (deviceType == 2) {
            dorMouseView.setVisibility(View.GONE);
            dorTouchView.setVisibility(View.GONE);
        } else if (deviceType == 1
                || deviceType == 3
                || deviceType == 6) {
            dorLeftView.setVisibility(View.GONE);
            dorRightView.setVisibility(View.GONE);
            dorAutoView.setVisibility(View.GONE);
            dorTouchView.setVisibility(View.GONE);
        } else if (deviceType == 4
                || deviceType == 5) {
            dorRightView.setVisibility(View.GONE);
            dorAutoView.setVisibility(View.GONE);
            dorMouseView.setVisibility(View.GONE);
            dorTouchAutoView.setVisibility(View.VISIBLE);
        } else if (deviceType == 8) {
            dorMouseView.setVisibility(View.GONE);
            dorTouchView.setVisibility(View.GONE);
            dorRightView.setVisibility(View.GONE);
            dorAutoView.setVisibility(View.GONE);
        }

        controllerViews.add(dorLeftView);
        controllerViews.add(dorRightView);
        controllerViews.add(dorAutoView);
        controllerViews.add(dorMouseView);
        controllerViews.add(dorTouchView);
        controllerViews.add(dorTouchAutoView);

        dorLeftView.setOnClickListener(controllerClickListener);
        dorRightView.setOnClickListener(controllerClickListener);
        dorAutoView.setOnClickListener(controllerClickListener);
        dorMouseView.setOnClickListener(controllerClickListener);
        dorTouchView.setOnClickListener(controllerClickListener);
        dorTouchAutoView.setOnClickListener(controllerClickListener);

        radiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (null != keyBean) {
                    // A value sitting exactly on the minimum is raised by the stroke width. With a
                    // minimum of 40 and a stroke of 2, the bean stores 42 while the bar shows 40.
                    if (progress == radiusSeekBar.getMin()) {
                        progress += getContext().getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_strokewidth);
                    }
                    keyBean.setR(progress);
                    notifyDataChanged();
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        visibleSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // No null check here, so the switch must not change before keyBean is set.
                if(isChecked) {
                    keyBean.setEndX(-100);
                } else {
                    keyBean.setEndX(-110);
                }
                notifyDataChanged();
            }
        });
    }

    private void onControllerSelected(SuperTextView textView, boolean updateUi) {
        if (keyBean == null){
            // The fallback cast throws ClassCastException if the data is not a KeyBean, and leaves
            // keyBean null if the data is null.
            keyBean = (KeyBean)getData();
        }
        int id = textView.getId();

        // The id-to-controller mapping here (left 1, right 2, mouse 3, auto 4, touch 5, touch-auto
        // 6) matches the switch in updateUi, so stored values round-trip to the same button. All
        // branches reset the styles before highlighting the new button, then notify. An unknown id
        // changes nothing.
        if (id == R.id.drag_config_dor_touch) {
            keyBean.setMobaController(5);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
            // Only the touch controller warns when the manager reports an absolute-touch item.
            if (DragItemManager.getInstance().hasAbsoluteTouch()){
                Toast.makeText(getContext(), R.string.tips_moba_controller_may_not_work, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.drag_config_dor_touch_auto) {
            keyBean.setMobaController(6);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_left) {
            keyBean.setMobaController(1);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_right) {
            keyBean.setMobaController(2);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_auto) {
            keyBean.setMobaController(4);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (id == R.id.drag_config_dor_mouse) {
            keyBean.setMobaController(3);
            resetControllerStates();
            applySelectedStyle(textView);
            isTouchMode = false;
            if (isPrimaryMode) {
                keyBean.setType(5);
            } else {
                keyBean.setType(6);
            }
            notifyDataChanged();
        }
    }

    private void resetControllerStates() {
        if (controllerViews != null && controllerViews.size() > 0) {
            for (SuperTextView view : controllerViews) {
                applyUnselectedStyle(view);
            }
        }
    }

    private void applyUnselectedStyle(SuperTextView holder) {
        // A null guard is needed because findViewById returns null when the layout has no view
        // with that id.
        if (holder == null)
            return;
        holder.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        holder.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void applySelectedStyle(SuperTextView holder) {
        if (holder == null)
            return;
        holder.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        holder.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * 刷新config界面的显示
     *
     * @param isBind 绑定
     * @param isUnbind 解绑
     */
    @Override
    protected void refreshView(boolean isBind, boolean isUnbind) {
        if (isBind) {
            // A type outside 3–6 becomes 3 on a keyboard device and 5 otherwise. A controller
            // outside 1–6 becomes 2 on a keyboard device and 3 otherwise, so the defaults pair a
            // touch-style type with the right controller and mouse type 5 with the mouse
            // controller.
            if (keyBean.getType() != 3 &&
                    keyBean.getType() != 4 &&
                    keyBean.getType() != 5 &&
                    keyBean.getType() != 6) {
                keyBean.setType(3);
                if (!DeviceEventDispatcher.getInstance().isKeyboardDevice())
                    keyBean.setType(5);
            }
            if (keyBean.getMobaController() < 1 || keyBean.getMobaController() > 6) {
                keyBean.setMobaController(2);
                if (!DeviceEventDispatcher.getInstance().isKeyboardDevice())
                    keyBean.setMobaController(3);
            }
            updateUi();
        } else if (isUnbind) {
            // Unbinding drops the key back to type 1 but keeps its controller, radius and endX.
            keyBean.setType(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_moba_view;
    }

}
