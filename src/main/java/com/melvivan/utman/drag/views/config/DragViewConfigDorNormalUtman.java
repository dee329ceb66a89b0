/*
 * Edits a DirectionBean's key bindings: an optional slow-move (walk) key, two run keys and, for
 * one configuration key, four custom direction keys. onShow loads the bean, scales the speed
 * limits to the screen width, and fills the labels and the custom key slots. Tapping a slot label
 * highlights it and records selectedIndex. The next key release reaching onPositionChanged is
 * checked with DragItemManager.findConflict and then written into customKeys and the bean. The
 * slow-move switch arms a capture of the walk key. initHandler must run before onShow, because
 * every view field is looked up there.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.touch.KeyCodeNames;
import app.touch.ToastUtil;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class DragViewConfigDorNormalUtman extends ConfigView implements View.OnClickListener {
    private static final String TAG9 = DragViewConfigDorNormalUtman.class.getSimpleName();

    /**
     * Placeholder values; onShow replaces both with values scaled to the screen width.
     */
    private float maxSpeed = 1600;
    private float maxAccel = 9000;


    private TextView triggerKeyText;
    private TextView reminderText;
    private TableLayout customKeysTable;
    private TextView upKeyDenoter, downKeyDenoter, leftKeyDenoter, rightKeyDenoter;
    private TextView assistKeyText;
    /**
     * Kept in up, down, left, right order so that a label's position in this list equals its index
     * in customKeys; highlightDenoter turns the tapped label into selectedIndex with indexOf.
     */
    private ArrayList<TextView> keyDenoters;
    /** up, down, left, right **/
    private int[] customKeys = new int[4];
    /** index of customKeys **/
    private int selectedIndex = -1;
    /**
     * Set by the switch through setSlowlyMoveMode and cleared once a walk key has been captured,
     * so only one key is taken per time the switch is turned on.
     */
    private boolean slowlyMoveMode = false;

    /**
     * Visible only for configuration key 10006; the custom-slot branch of onPositionChanged runs
     * only while it is visible.
     */
    private View customKeysBox;

    private DirectionBean directionBean;
    /**
     * Kept for string and colour lookups in the helpers below.
     */
    private Context context;


    public DragViewConfigDorNormalUtman(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Any other data type, including null, leaves the panel as it was and leaves ignoreTouch
        // unset, so key events are not handled.
        if (getData() instanceof DirectionBean) {
            directionBean = (DirectionBean) getData();
            // Inherited flag that lets onPositionChanged accept keys while this panel is shown;
            // onHide clears it again.
            ignoreTouch = true;
            int width = ScreenUtils2.getWidthWithOrientation(getContext(), true);
            // Linear scaling against a 2560-pixel reference: for a width of 1280, maxSpeed = 1600
            // / 2560 × 1280 = 800 and maxAccel = 9000 / 2560 × 1280 = 4500.
            maxSpeed = 1600f / 2560 * width;
            maxAccel = 9000f / 2560 * width;
            MelvivanLog.debug(TAG9, "max speed :%s ,a:%s,width:%s", maxSpeed, maxAccel, width);
            // A walk keycode above zero counts as assigned. Otherwise setSlowlyMoveMode(false)
            // also writes 0 back into the bean and hides the trigger text.
            if (directionBean.getKeycode_walk() > 0) {
                triggerKeyText.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description,
                        KeyCodeNames.getKeyName(directionBean.getKeycode_walk())));
                triggerKeyText.setVisibility(VISIBLE);
                assistKeyText.setText(KeyCodeNames.getKeyName(directionBean.getKeycode_walk()));
                toggleView.setChecked(true);
            } else {
                setSlowlyMoveMode(false);
            }
            if (getCurConfigView().getKey() == 10006) {
                customKeysBox.setVisibility(VISIBLE);
                int[] keys = {directionBean.getUp(), directionBean.getDown(), directionBean.getLeft(), directionBean.getRight()};
                //如果四个键有重复，则复原到默认
                MelvivanLog.info(TAG9, "notifyDataChanged, 4 keys is repeated:%s.", hasDuplicateKey(keys));
                // The check is on a fixed four-element array, so hasDuplicateKey cannot reach its
                // length exception here. Any repeated key throws out all four stored keys in
                // favour of the built-in set.
                if (!hasDuplicateKey(keys)) {
                    customKeys[0] = directionBean.getUp();
                    customKeys[1] = directionBean.getDown();
                    customKeys[2] = directionBean.getLeft();
                    customKeys[3] = directionBean.getRight();
                } else {
                    //默认
                    customKeys[0] = 94;
                    customKeys[1] = 108;
                    customKeys[2] = 107;
                    customKeys[3] = 109;
                }
                // updateKeyDenoter also writes each slot back into the bean and sets its type to
                // 3, so a built-in default set chosen above is stored in the bean, not just
                // displayed.
                for (int i = 0; i < 4; i++) {
                    updateKeyDenoter(i, false);
                }
            } else {
                customKeysBox.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onHide() {
        ignoreTouch = false;
    }

    @Override
    public void onPositionChanged(int keycode, int keyAction) {
        // Acts only on key releases with a nonzero keycode, and only between onShow and onHide.
        if (!ignoreTouch || keyAction != KeyEvent.ACTION_UP || keycode == 0) {
            return;
        }
        String message = "";
        int result = DragItemManager.getInstance().findConflict(keycode);
        // A conflict result of 0 is refused whatever slot is being set, before the selectedIndex
        // dispatch.
        if (result == 0) {
            message = getContext().getResources().getString(R.string.key_setting_desc_as_view);
        }

        if (!message.equals("")) {
            ToastUtil.showShort(getContext(), message);
            return;
        }

        switch (selectedIndex) {
            // Run-lock capture. Results 2 to 8 are refused with their own message. Any other
            // result, including 1, is accepted.
            case -4://快跑锁
                switch (result) {
                    case 2:
                        message = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                        break;
                    case 3:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                        break;
                    case 4:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                        break;
                    case 5:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                        break;
                    case 6:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                        break;
                    case 7:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                        break;
                    case 8:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                        break;
                }
                if (!message.equals("")) {
                    ToastUtil.showToast(getContext(), message, Toast.LENGTH_SHORT);
                    // This break leaves the outer switch with selectedIndex unchanged, so the user
                    // can press another key for the same slot.
                    break;
                }

                if (directionBean != null) {
                    directionBean.setKeycode_run_lock(keycode);
                }
                // Resetting to -1 ends the capture; later keys fall through to the default branch.
                selectedIndex = -1;
                break;
            //快跑
            case -3:
                switch (result) {
                    case 1:
                        message = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                        break;
                    case 3:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                        break;
                    case 4:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                        break;
                    case 5:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                        break;
                    case 6:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                        break;
                    case 7:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                        break;
                    case 8:
                        message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                        break;
                }
                if (!message.equals("")) {
                    ToastUtil.showToast(getContext(), message, Toast.LENGTH_SHORT);
                    break;
                }

                if (directionBean != null) {
                    directionBean.setKeycode_run_shift(keycode);
                }
                selectedIndex = -1;
                break;
            default:
                // Custom direction slot capture, used only when the slot box is shown and a slot 0
                // to 3 is highlighted. Only results 1, 2, 3 and 8 are refused here.
                if (customKeysBox.getVisibility() == VISIBLE && selectedIndex >= 0) {
                    switch (result) {
                        case 1:
                            message = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                            break;
                        case 8:
                            message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                            break;
                        case 2:
                            message = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                            break;
                        case 3:
                            message = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                            break;
                    }
                    if (!message.equals("")) {
                        ToastUtil.showToast(getContext(), message, Toast.LENGTH_SHORT);
                        break;
                    }

                    // A key may sit in one slot only. Example: slots {94, 108, 107, 109} with slot
                    // 2 selected and key 94 pressed: slot 0 becomes -999 and its label and the
                    // bean's up key are updated, then slot 2 becomes 94. Pressing a slot's own key
                    // clears it and then sets it back to the same value.
                    int index = indexOfCustomKey(keycode);
                    if (index != -1) {
                        //此按键被设置过了，需要清除原有，避免按键绑定冲突
                        customKeys[index] = -999;
                        String replacedKeyName = updateKeyDenoter(index, false);
                        MelvivanLog.warn(TAG9, "onKey, key:%s[%d] is replaced.", replacedKeyName, index);
                    }
                    customKeys[selectedIndex] = keycode;
                    MelvivanLog.info(TAG9, "onKey, key:%s(%d) custom keys[%d]=%d.",
                            KeyCodeNames.getKeyName(keycode), keycode, selectedIndex, customKeys[selectedIndex]);
                    // Passing true moves the highlight on to the next slot (up to down to left to
                    // right), so all four can be set by pressing keys one after another.
                    updateKeyDenoter(selectedIndex, true);

                } else {
                    // Walk key capture. Results 1 to 7 are refused, and any other result is
                    // accepted.
                    if (slowlyMoveMode) {

                        switch (result) {
                            case 1:
                                message = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                                break;
                            case 2:
                                message = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                                break;
                            case 3:
                                message = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                                break;
                            case 4:
                                message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                                break;
                            case 5:
                                message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                                break;
                            case 6:
                                message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                                break;
                            case 7:
                                message = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                                break;
                        }
                        if (!message.equals("")) {
                            ToastUtil.showToast(getContext(), message, Toast.LENGTH_SHORT);
                            break;
                        }

                        String keyName = KeyCodeNames.getKeyName(keycode);
                        triggerKeyText.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description, keyName));
                        assistKeyText.setText(keyName);
                        directionBean.setKeycode_walk(keycode);
                        // Clearing the flag stops further keys from replacing the walk key until
                        // the switch is turned on again.
                        slowlyMoveMode = false;
                    }
                }
                break;
        }
    }

    @Override
    protected void refreshView(boolean changed, boolean isHandsOpr) {
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);

        triggerKeyText = (TextView) view.findViewById(R.id.trigger_key_description);
        reminderText = (TextView) view.findViewById(R.id.custom_keys_setting_reminder);
        customKeysTable = (TableLayout) view.findViewById(R.id.custom_keys_denoter);
        upKeyDenoter = (TextView) view.findViewById(R.id.up_key_denoter);
        downKeyDenoter = (TextView) view.findViewById(R.id.down_key_denoter);
        leftKeyDenoter = (TextView) view.findViewById(R.id.left_key_denoter);
        rightKeyDenoter = (TextView) view.findViewById(R.id.right_key_denoter);
        assistKeyText = (TextView) view.findViewById(R.id.tv_key_assist_control);
        toggleView = (SwitchButton) view.findViewById(R.id.dor_config_slowly_move_mode_switch);
        customKeysBox = view.findViewById(R.id.dor_config_custom_set_box);
        // The panel itself handles the switch, through onCheckedChanged.
        toggleView.setOnCheckedChangeListener(this);

        keyDenoters = new ArrayList<>();
        keyDenoters.add(upKeyDenoter);
        keyDenoters.add(downKeyDenoter);
        keyDenoters.add(leftKeyDenoter);
        keyDenoters.add(rightKeyDenoter);
        upKeyDenoter.setOnClickListener(this);
        downKeyDenoter.setOnClickListener(this);
        leftKeyDenoter.setOnClickListener(this);
        rightKeyDenoter.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dragv_dor_config_view_utman;
    }

    @Override
    public void onClick(View v) {
        // Tapping a slot label toggles its highlight. A highlighted label marks the slot that the
        // next key press fills.
        int id = v.getId();

        if (id == R.id.up_key_denoter) {
            highlightDenoter(upKeyDenoter);
        } else if (id == R.id.down_key_denoter) {
            highlightDenoter(downKeyDenoter);
        } else if (id == R.id.left_key_denoter) {
            highlightDenoter(leftKeyDenoter);
        } else if (id == R.id.right_key_denoter) {
            highlightDenoter(rightKeyDenoter);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton compoundButton, boolean b) {
        MelvivanLog.debug(TAG9, "onCheckedChanged > on:%s.", b);
        setSlowlyMoveMode(b);
    }

    @Override
    protected void onKeyChanged(int keycode) {
        super.onKeyChanged(keycode);
    }

    /**
     * Turning the mode off also clears the bean's walk key to 0. Turning it on only shows the
     * prompt text; the key itself is taken later in onPositionChanged. directionBean must already
     * be set.
     */
    private void setSlowlyMoveMode(boolean isOn) {
        this.slowlyMoveMode = isOn;
        if (!isOn) {
            directionBean.setKeycode_walk(0);
            assistKeyText.setText("");
            triggerKeyText.setVisibility(GONE);
        } else {
            triggerKeyText.setVisibility(VISIBLE);
            triggerKeyText.setText(R.string.drag_view_config_interactive_slowly_move_trigger_key);
        }
    }

    /**
     * Shows one slot's key name, copies the slot's keycode into the matching bean field, and
     * returns the localized name of that direction. With highlight set, it then moves the
     * highlight to the next slot.
     */
    private String updateKeyDenoter(int index, boolean highlight) {
        // On the first call the reminder text gives way to the slot table, and later calls leave
        // both as they are.
        if (customKeysTable.getVisibility() != VISIBLE) {

            reminderText.setVisibility(GONE);
            customKeysTable.setVisibility(VISIBLE);
        }

        // Every slot update marks the bean with type 3.
        directionBean.setType(3);
        int keycode = customKeys[index];
        String keyName = KeyCodeNames.getKeyName(keycode);
        String phyKeyName = null;
        switch (index) {
            case 0:
                phyKeyName = context.getString(R.string.key_name_up);
                // An empty name from KeyCodeNames blanks the label.
                if (TextUtils.isEmpty(keyName)) {
                    upKeyDenoter.setText("");
                } else {
                    upKeyDenoter.setText(keyName);
                }
                if (directionBean.getUp() != keycode) {
                    directionBean.setUp(keycode);
                }
                if (highlight) {
                    highlightDenoter(downKeyDenoter);
                }
                break;
            case 1:
                phyKeyName = context.getString(R.string.key_name_down);
                if (TextUtils.isEmpty(keyName)) {
                    downKeyDenoter.setText("");
                } else {
                    downKeyDenoter.setText(keyName);
                }
                if (directionBean.getDown() != keycode) {
                    directionBean.setDown(keycode);
                }
                if (highlight) {
                    highlightDenoter(leftKeyDenoter);
                }
                break;
            case 2:
                phyKeyName = context.getString(R.string.key_name_left);
                if (TextUtils.isEmpty(keyName)) {
                    leftKeyDenoter.setText("");
                } else {
                    leftKeyDenoter.setText(keyName);
                }
                if (directionBean.getLeft() != keycode) {
                    directionBean.setLeft(keycode);
                }
                if (highlight) {
                    highlightDenoter(rightKeyDenoter);
                }
                break;
            case 3:
                phyKeyName = context.getString(R.string.key_name_right);
                if (TextUtils.isEmpty(keyName)) {
                    rightKeyDenoter.setText("");
                } else {
                    rightKeyDenoter.setText(keyName);
                }
                if (directionBean.getRight() != keycode) {
                    directionBean.setRight(keycode);
                }
                // After the last slot, passing null removes every highlight and sets selectedIndex
                // to -1, ending the sequence.
                if (highlight) {
                    //clear all
                    highlightDenoter(null);
                }
                break;
        }

        return phyKeyName;
    }

    /**
     * is there any repeated key in array
     */
    public static boolean hasDuplicateKey(int[] array) {
        if (array.length < 2) {
            throw new IllegalArgumentException("array must has more than 1 items.");
        }
        for (int i = 0; i < array.length; i++) {
            for (int j = i + 1; j < array.length; j++) {
                if (array[i] == array[j])
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the first slot holding the keycode, or -1 if none does.
     */
    private int indexOfCustomKey(int keyCode) {
        for (int i = 0; i < customKeys.length; i++) {
            if (keyCode == customKeys[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 高亮某个按钮，并记下其序数，供不带事件的onKey方法使用
     */
    private void highlightDenoter(TextView targetDenoter) {
        int highLightedColor;
        int normalColor;

        // Context.getColor exists only from API 23 (M); older releases use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            highLightedColor = context.getColor(R.color.config_semi_transp_bg_highlight);
            normalColor = context.getColor(R.color.config_semi_transp_bg_normal);
        } else {
            highLightedColor = context.getResources().getColor(R.color.config_semi_transp_bg_highlight);
            normalColor = context.getResources().getColor(R.color.config_semi_transp_bg_normal);
        }

        for (TextView denoter : keyDenoters) {
            if (targetDenoter != null && denoter == targetDenoter) {
                // The colour is picked from the state before the toggle, so a second tap on a
                // highlighted label turns it back to normal and sets selectedIndex to -1.
                denoter.setBackgroundColor(denoter.isSelected() ? normalColor : highLightedColor);
                denoter.setSelected(!denoter.isSelected());
                if (!denoter.isSelected()) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = keyDenoters.indexOf(denoter);
                }
            } else {
                denoter.setBackgroundColor(normalColor);
                denoter.setSelected(false);
                // A null target clears every label and the selection. A non-null target removes
                // only the other labels' highlights.
                if (targetDenoter == null) {
                    selectedIndex = -1;
                }
            }
        }
    }


}
