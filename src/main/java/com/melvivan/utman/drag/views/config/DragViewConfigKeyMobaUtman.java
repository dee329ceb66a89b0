/*
 * Edits a KeyBean as a MOBA joystick. onShow passes true to onConfigChanged when the bean's type
 * is 3 to 6. refreshView repairs type and controller codes that are out of range, and then
 * refreshMobaState copies the bean into the controller buttons, the radius seek bar and the
 * show-in-setting switch. Button clicks, seek bar moves and switch flips write straight back into
 * the same keyBean, most followed by notifyDataChanged. refreshMobaState and the listeners rely on
 * the views that initHandler binds.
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

/**
 * MOBA摇杆配置
 */
public class DragViewConfigKeyMobaUtman extends ConfigView {

    private static final String logTag = DragViewConfigKeyMoba.class.getSimpleName();

    private SuperTextView leftButton;
    private SuperTextView rightButton;
    private SuperTextView autoButton;
    private SuperTextView mouseButton;
    private SuperTextView touchButton;
    private SuperTextView touchAutoButton;
    private BubbleSeekBar radiusSeekBar;
    private SwitchButton showInSettingSwitch;

    /**
     * Holds all six controller buttons, hidden ones included, so resetAllButtons can restore the
     * normal style on every one of them before one is highlighted.
     */
    private List<SuperTextView> allButtons;
    private List<SuperTextView> secondaryButtons;

    /**
     * The bean being edited. onShow sets it, and onButtonSelected falls back to getData when it is
     * still null.
     */
    private KeyBean keyBean;

    private OnClickListener buttonClickListener;

    /**
     * Picks the first type of each pair in onButtonSelected: 3 instead of 4 for touch-style
     * controllers, and 5 instead of 6 for the mouse. It starts true.
     */
    private boolean isPrimaryMode = true;
    private boolean touchEnabled = true;
    private boolean pendingRefresh = false;
    private int defaultMode = 1;

    public DragViewConfigKeyMobaUtman(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(logTag, "notifyDataChanged:" + getData());
        // instanceof is also false for null, so absent or foreign data leaves keyBean and the
        // panel state untouched.
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Types 3 and 4 are what the touch, touch-auto, left, right and auto selections write,
            // and 5 and 6 are what the mouse selection writes, so any of them means the bean is
            // already a MOBA joystick.
            if ((((KeyBean) getData()).getType() == 4)
                    || (((KeyBean) getData()).getType() == 6)
                    || (((KeyBean) getData()).getType() == 3)
                    || (((KeyBean) getData()).getType() == 5)) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    /**
     * Pushes keyBean into the widgets. It needs a non-null keyBean and the views bound by
     * initHandler.
     */
    private void refreshMobaState() {
        int type = keyBean.getType();
        int subType = keyBean.getMobaController();

        // endX 为 -100 表示开关开启，-110 表示关闭
        if (keyBean.getEndX() == -100) {
            showInSettingSwitch.setChecked(true);
        } else {
            showInSettingSwitch.setChecked(false);
        }

        // The radius range runs from a dimension resource up to half the screen height, so a
        // 1080-tall screen allows at most 540.
        float min = getContext().getResources().getDimension(R.dimen.dragv_setting_config_moba_radius_min);
        float max = ScreenUtils2.getScreenHeight(getContext()) / 2;
        float progress = keyBean.getR();
        // Clamps the stored radius into range and writes the clamped value back, so the bean
        // matches the slider. For example, r = 0 with a minimum of 40 becomes 40.
        if (progress < min) {
            progress = min;
            keyBean.setR((int)min);
        } else if (progress > max) {
            progress = max;
            keyBean.setR((int) max);
        }
        radiusSeekBar.getConfigBuilder().min(min).max(max).progress(progress).build();
        // Controller code 0 is treated as 5, so a bean with no controller shows the touch button
        // as selected.
        if (subType == 0) {
            subType = 5;
        }
        // Selecting through onButtonSelected also rewrites the bean. A stored controller 2 shows
        // the touch button and is stored as 5. Because isPrimaryMode is true, a stored type 4
        // becomes 3 and a type 6 becomes 5. Codes outside 1 to 6 select nothing.
        switch (subType) {
            case 1:
                onButtonSelected(leftButton,true);
                break;
            case 2:
            case 5:
                onButtonSelected(touchButton,true);
                break;
            case 3:
                onButtonSelected(mouseButton,true);
                break;
            case 4:
                onButtonSelected(autoButton,true);
                break;
            case 6:
                onButtonSelected(touchAutoButton,true);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, sets the seek bar margins by orientation, leaves only the left and touch
     * buttons visible, and wires every listener onto keyBean.
     */
    @Override
    protected void initHandler(View contentView) {
        MelvivanLog.error(logTag, "initContentView:" + contentView);
        super.initHandler(contentView);

        allButtons = new ArrayList<>();
        secondaryButtons = new ArrayList<>();

        // One listener serves all six buttons. onButtonSelected tells them apart by view id.
        buttonClickListener = v -> {
            if (v instanceof SuperTextView) {
                onButtonSelected((SuperTextView) v, false);
            }
        };

        leftButton = contentView.findViewById(R.id.drag_config_dor_left);
        rightButton = contentView.findViewById(R.id.drag_config_dor_right);
        autoButton = contentView.findViewById(R.id.drag_config_dor_auto);
        autoButton.setVisibility(View.GONE);
        mouseButton = contentView.findViewById(R.id.drag_config_dor_mouse);
        radiusSeekBar = contentView.findViewById(R.id.seek_bar_config_key_r);
        showInSettingSwitch = contentView.findViewById(R.id.sw_isshow_in_setting);
        touchButton = contentView.findViewById(R.id.drag_config_dor_touch);
        touchAutoButton = contentView.findViewById(R.id.drag_config_dor_touch_auto);

        // The cast requires the seek bar's parent to be a RelativeLayout. Any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) radiusSeekBar.getLayoutParams();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
            params.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin_port);
        } else {
            params.leftMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
            params.rightMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_config_moba_seekbar_horiz_margin);
        }
        radiusSeekBar.setLayoutParams(params);

        // The hidden buttons stay in allButtons and keep their click listener, so resetAllButtons
        // still restyles them.
        rightButton.setVisibility(View.GONE);
        autoButton.setVisibility(View.GONE);
        mouseButton.setVisibility(View.GONE);
        touchAutoButton.setVisibility(View.GONE);

        allButtons.add(leftButton);
        allButtons.add(rightButton);
        allButtons.add(autoButton);
        allButtons.add(mouseButton);
        allButtons.add(touchButton);
        allButtons.add(touchAutoButton);

        leftButton.setOnClickListener(buttonClickListener);
        rightButton.setOnClickListener(buttonClickListener);
        autoButton.setOnClickListener(buttonClickListener);
        mouseButton.setOnClickListener(buttonClickListener);
        touchButton.setOnClickListener(buttonClickListener);
        touchAutoButton.setOnClickListener(buttonClickListener);

        radiusSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (keyBean != null) {
                    // At the slider minimum the radius gets the touch view's stroke width added.
                    // For example, a minimum of 40 with a 4px stroke stores 44.
                    if (progress == radiusSeekBar.getMin()) {
                        int modme = getContext().getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_strokewidth);
                        progress += modme;
                    }
                    keyBean.setR(progress);
                    // Runs on every progress step while dragging, not only when the finger is
                    // released.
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
        // The switch writes the endX flag values that refreshMobaState reads back.
        showInSettingSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    keyBean.setEndX(-100);
                } else {
                    keyBean.setEndX(-110);
                }
                notifyDataChanged();
            }
        });
    }

    /**
     * Makes the given button the only highlighted one and stores its controller code and a
     * matching type. Buttons with other ids change nothing except the lazy load of keyBean.
     */
    private void onButtonSelected(SuperTextView button, boolean isOnCreate) {
        if (keyBean == null) {
            keyBean = (KeyBean) getData();
        }

        // Each button stores its controller code and sets the type from isPrimaryMode. Touch,
        // touch-auto, left and mouse also call notifyDataChanged; right and auto do not.
        if (button.getId() == R.id.drag_config_dor_touch) {
            keyBean.setMobaController(5);
            resetAllButtons();
            setSelectedStyle(button);
            touchEnabled = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
            // The toast only warns. The touch selection has already been stored and notified.
            if (DragItemManager.getInstance().hasAbsoluteTouch()) {
                Toast.makeText(getContext(),R.string.tips_moba_controller_may_not_work,Toast.LENGTH_SHORT).show();
            }
        } else if (button.getId() == R.id.drag_config_dor_touch_auto) {
            keyBean.setMobaController(6);
            resetAllButtons();
            setSelectedStyle(button);
            touchEnabled = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (button.getId() == R.id.drag_config_dor_left) {
            keyBean.setMobaController(1);
            resetAllButtons();
            setSelectedStyle(button);
            touchEnabled = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
            notifyDataChanged();
        } else if (button.getId() == R.id.drag_config_dor_right) {
            keyBean.setMobaController(2);
            resetAllButtons();
            setSelectedStyle(button);
            touchEnabled = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
        } else if (button.getId() == R.id.drag_config_dor_auto) {
            keyBean.setMobaController(4);
            resetAllButtons();
            setSelectedStyle(button);
            touchEnabled = true;
            if (isPrimaryMode) {
                keyBean.setType(3);
            } else {
                keyBean.setType(4);
            }
        } else if (button.getId() == R.id.drag_config_dor_mouse) {
            keyBean.setMobaController(3);
            resetAllButtons();
            setSelectedStyle(button);
            // The mouse is the only controller that clears touchEnabled and uses the mouse pair of
            // types, 5 and 6.
            touchEnabled = false;
            if (isPrimaryMode) {
                keyBean.setType(5);
            } else {
                keyBean.setType(6);
            }
            notifyDataChanged();
        }
    }

    /**
     * The null and empty guard makes a call before initHandler a no-op.
     */
    private void resetAllButtons() {
        if (allButtons != null && allButtons.size() > 0) {
            for (SuperTextView button : allButtons) {
                setNormalStyle(button);
            }
        }
    }

    private void setNormalStyle(SuperTextView button) {
        if (button == null)
            return;

        button.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        button.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * The selected style inverts the normal one: a white fill with blue text, against white text
     * on the stroke colour.
     */
    private void setSelectedStyle(SuperTextView button) {
        if (button == null)
            return;
        button.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        button.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * On activation this repairs codes before refreshMobaState reads them. A type outside 3 to 6
     * becomes 3 on a keyboard device and 5 otherwise. A controller outside 1 to 6 becomes 2 or 3
     * in the same way. For example, a plain key with type 1 and controller 0 on a non-keyboard
     * device becomes type 5 with controller 3, which selects the mouse button. On deactivation the
     * type drops back to 1.
     */
    @Override
    protected void refreshView(final boolean toggleActive, final boolean toggleDeactive) {
        if (toggleActive) {
            if (keyBean.getType() != 3 && keyBean.getType() != 4
                    && keyBean.getType() != 5 && keyBean.getType() != 6) {
                keyBean.setType(3);
                if (!DeviceEventDispatcher.getInstance().isKeyboardDevice()) {
                    keyBean.setType(5);
                }
            }
            if (keyBean.getMobaController() < 1 || keyBean.getMobaController() > 6) {
                keyBean.setMobaController(2);
                if (!DeviceEventDispatcher.getInstance().isKeyboardDevice()) {
                    keyBean.setMobaController(3);
                }
            }
            refreshMobaState();
        } else if (toggleDeactive) {
            keyBean.setType(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_moba_view;
    }
}
