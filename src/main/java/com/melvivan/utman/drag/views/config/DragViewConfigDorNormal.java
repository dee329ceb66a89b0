/*
 * Edits the key bindings and movement tuning held in a DirectionBean: an optional slow-walk key,
 * run-shift and run-lock keys, maximum speed and acceleration, and, for one layout, four separate
 * direction keys. initHandler binds the views and registers this object as the click, switch and
 * seek-bar listener. onShow copies the bean into those widgets and opens key capture, and onHide
 * closes it. Clicking a direction denoter or the shift or lock label stores a target in
 * selectedDenoterIndex. The next key code delivered to onPositionChanged is checked for conflicts
 * and then written to that target, both in the bean and in its label.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

import app.touch.KeyCodeNames;
import app.touch.ToastUtil;

/**
 * Besides clicks, it receives SwitchButton check changes through onCheckedChanged, because
 * initHandler passes this object to setOnCheckedChangeListener; the Java compiler therefore
 * requires that listener type to come through ConfigView.
 */
public class DragViewConfigDorNormal extends ConfigView implements View.OnClickListener {
    private static final String TAG = "DragViewConfigDorNormal";
    private Context context;
    private TextView triggerKeyDescription;
    private TextView customKeysReminder;
    private TableLayout customKeysDenoter;
    private TextView upKeyDenoter;
    private TextView downKeyDenoter;
    private TextView leftKeyDenoter;
    private TextView rightKeyDenoter;
    /**
     * Order is up, down, left, right, matching the customKeys slots and the values 0 to 3 of
     * selectedDenoterIndex, because selectDenoter derives the index with indexOf on this list.
     */
    private ArrayList<TextView> denoters;
    private View customSetBox;
    private SuperTextView fastShiftText;
    private SuperTextView fastLockText;
    private SwitchButton openRunFastSwitch; //是否开启跑快切换
    private SwitchButton openRunFastLocalSwitch; //是否开启跑快锁定
    /**
     * While true, a captured key with no direction denoter selected becomes the walk key in
     * onPositionChanged.
     */
    private boolean slowlyMoveMode = false;
    private  SwitchButton highLevelSettingsSwitch; //高级设置

    private LinearLayout lockContainer;
    private LinearLayout shiftContainer;
    private LinearLayout maxSpeedContainer;
    private LinearLayout accelerationContainer;

    // default settings;
    private float maxSpeedDefault = 1600;
    /**
     * Both defaults start as fixed numbers, but onShow rescales them to the screen width before
     * they are used.
     */
    private float accelerationDefault = 9000;
    /**
     * Capture target: -1 means none, 0 to 3 a direction denoter, -3 the run-shift key and -4 the
     * run-lock key.
     */
    private int selectedDenoterIndex = -1;
    /**
     * Working copy of the up, down, left and right key codes. A slot holds -999 after its key has
     * been moved to another direction.
     */
    private int customKeys[] = new int[4];
    /**
     * Assigned in onShow from getData and written to directly by every edit. It is null before the
     * first onShow with a DirectionBean, which the seek-bar listeners and some capture paths check
     * for.
     */
    private DirectionBean directionBean;

    private BubbleSeekBar maxSpeedSeekBar;
    private BubbleSeekBar accelerationSeekBar;

    public DragViewConfigDorNormal(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only a DirectionBean payload is handled; any other data leaves every widget and field as it
     * was, with capture still off.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (getData() instanceof DirectionBean) {
            directionBean = (DirectionBean) getData();
            // Inherited flag that enables key capture in onPositionChanged; onHide turns it off
            // again.
            ignoreTouch = true;
            //设置跑快锁定,跑快切换开关
            openRunFastSwitch.setChecked(directionBean.getKeycode_run_shift() != 0);
            openRunFastLocalSwitch.setChecked(directionBean.getKeycode_run_lock() != 0);
            // With no stored key, the label shows the name of key code 106 as a placeholder.
            if (directionBean.getKeycode_run_shift() != 0)
                fastShiftText.setText(KeyCodeNames.getKeyName(directionBean.getKeycode_run_shift()));
            else
                fastShiftText.setText(KeyCodeNames.getKeyName(106));
            if (directionBean.getKeycode_run_lock() != 0)
                fastLockText.setText(KeyCodeNames.getKeyName(directionBean.getKeycode_run_lock()));
            else
                fastLockText.setText(KeyCodeNames.getKeyName(106));

            setShiftVisible(directionBean.getKeycode_run_shift() != 0);
            setLockVisible(directionBean.getKeycode_run_lock() != 0);

            // Example: for a width of 1280, maxSpeedDefault is 1600 / 2560 * 1280 = 800 and
            // accelerationDefault is 9000 / 2560 * 1280 = 4500. On a 2560-wide screen they equal
            // the field initializers.
            int screenW = ScreenUtils2.getWidthWithOrientation(getContext(), true);
            maxSpeedDefault = 1600f / 2560f * screenW;
            accelerationDefault = 9000f / 2560f * screenW;

            MelvivanLog.debug(TAG, "max speed :%s ,a:%s,width:%s", maxSpeedDefault, accelerationDefault, screenW);

            // A stored value of 0 counts as unset and falls back to the width-scaled default.
            maxSpeedSeekBar.setProgress(directionBean.getMaxSpeed() == 0 ? maxSpeedDefault : directionBean.getMaxSpeed());
            accelerationSeekBar.setProgress(directionBean.getAcceleration() == 0 ? accelerationDefault : directionBean.getAcceleration());

            MelvivanLog.info(TAG, "notifyDataChanged, slowly move key:%d.", directionBean.getKeycode_walk());
            // Slow mode is switched on when a walk key is stored, and off otherwise.
            if (directionBean.getKeycode_walk() > 0) {
                triggerKeyDescription.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description, KeyCodeNames.getKeyName(directionBean.getKeycode_walk())));
                toggleView.setChecked(true);
                setSlowlyMoveMode(true);
            } else {
                toggleView.setChecked(false);
                setSlowlyMoveMode(false);
            }
            // Only the view keyed 10006 shows the four-key box. Hiding it elsewhere also makes the
            // default branch of onPositionChanged skip direction assignment.
            if (getCurConfigView().getKey() == 10006) { // 当是自定义方向盘时
                customSetBox.setVisibility(View.VISIBLE);
                int[] keysSetting = {directionBean.getUp(), directionBean.getDown(), directionBean.getLeft(), directionBean.getRight()};
                MelvivanLog.info(TAG, "notifyDataChanged, 4 keys is repeated:%s.", hasDuplicateKey(keysSetting));

                // Any repeated code among the four discards all of them in favour of the fixed set
                // below. For example, a bean whose four keys are all 0 counts as duplicated and is
                // replaced.
                if (!hasDuplicateKey(keysSetting)) {
                    customKeys[0] = directionBean.getUp();
                    customKeys[1] = directionBean.getDown();
                    customKeys[2] = directionBean.getLeft();
                    customKeys[3] = directionBean.getRight();
                } else {
                    customKeys[0] = 94;
                    customKeys[1] = 108;
                    customKeys[2] = 107;
                    customKeys[3] = 109;
                }

                // Refreshes every denoter label and writes customKeys back into the bean, which
                // also sets its type to 3. Passing false keeps the selection from moving on.
                for (int i = 0; i < 4; i++) setCustomKey(i, false);
            } else {
                customSetBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHide() {
        // Only capture stops; the bean, the labels and selectedDenoterIndex keep their state.
        ignoreTouch = false;
    }

    /**
     * pos is used as a key code, since it is passed to KeyCodeNames.getKeyName. A press is checked
     * with findConflict, matched against the current target, and stored only when the conflict
     * code is not rejected for that target.
     */
    @Override
    public void onPositionChanged(int pos, int what) {
        // Presses are ignored silently unless the view is shown with a DirectionBean, what is 1
        // and pos is non-zero.
        if (!ignoreTouch || what != 1 || pos == 0) {
            return;
        }
        String str = "";
        // A conflict code of 0 is rejected for every target here, before the target is looked at.
        // Other codes are judged per target below, so the same code can be fine for one target and
        // rejected for another.
        int keyTips = DragItemManager.getInstance().findConflict(pos);
        if (keyTips == 0) {
            str = getContext().getResources().getString(R.string.key_setting_desc_as_view);
        }
        if (!str.equals("")) {
            ToastUtil.showShort(getContext(), str);
            return;
        }
        switch (selectedDenoterIndex) {
            // Run-lock target: conflict codes 2 through 10 are rejected with their own messages;
            // code 1 passes.
            case -4: {
                str = "";
                switch (keyTips) {
                    case 2: {
                        str = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                        break;
                    }
                    case 3: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                        break;
                    }

                    case 4: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                        break;
                    }

                    case 5: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                        break;
                    }

                    case 6: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                        break;
                    }

                    case 7: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                        break;
                    }

                    case 8: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                        break;
                    }

                    case 9: {
                        str = getContext().getString(R.string.key_setting_desc_as_reset_maps);
                        break;
                    }
                    case 10: {
                        str = getContext().getString(R.string.key_setting_desc_as_mouse_toggle);
                        break;
                    }
                }
                if (!str.equals("")) {
                    ToastUtil.showToast(getContext(), str, Toast.LENGTH_SHORT);
                    return;
                }

                // The label and selection still update when the bean is null; only the stored code
                // is skipped.
                if (directionBean != null) {
                    directionBean.setKeycode_run_lock(pos);
                }
                fastLockText.setText(KeyCodeNames.getKeyName(pos));
                // Clearing the target after one assignment means each click on the label binds
                // exactly one key.
                selectedDenoterIndex = -1;
                clearTextHighlight(fastLockText);
                break;
            }

            // Run-shift target: conflict codes 1 and 3 through 8 are rejected; code 2 passes.
            case -3: {
                str = "";
                switch (keyTips) {

                    case 1: {
                        str = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                        break;
                    }
                    case 3: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                        break;
                    }

                    case 4: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                        break;
                    }

                    case 5: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                        break;
                    }

                    case 6: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                        break;
                    }

                    case 7: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                        break;
                    }

                    case 8: {
                        str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                        break;
                    }
                }
                if (!str.equals("")) {
                    ToastUtil.showToast(getContext(), str, Toast.LENGTH_SHORT);
                    return;
                }

                // The shift key is stored only here; turning the switch on merely shows
                // placeholder text.
                if (directionBean != null) {
                    directionBean.setKeycode_run_shift(pos);
                }
                selectedDenoterIndex = -1;
                fastShiftText.setText(KeyCodeNames.getKeyName(pos));
                clearTextHighlight(fastShiftText);
                break;
            }

            // Covers -1 and the direction slots 0 to 3.
            default: {
                // Direction assignment needs the four-key box visible and a denoter selected.
                // Conflict codes 1, 2, 3 and 8 are rejected here.
                if (customSetBox.getVisibility() == View.VISIBLE && selectedDenoterIndex >= 0) {
                    str = "";
                    switch (keyTips) {
                        case 1: {
                            str = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                            break;
                        }
                        case 2: {
                            str = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                            break;
                        }
                        case 3: {
                            str = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                            break;
                        }
                        case 8: {
                            str = getContext().getResources().getString(R.string.key_setting_desc_as_dor_walk);
                            break;
                        }
                    }
                    if (!str.equals("")) {
                        ToastUtil.showToast(getContext(), str, Toast.LENGTH_SHORT);
                        return;
                    }

                    // Keeps the four keys distinct. Example: customKeys is {a, b, c, d}, left (2)
                    // is selected and the user presses b. indexOfKey returns 1, slot 1 becomes
                    // -999 and is written to the bean's down key. Then slot 2 takes b.
                    int i = indexOfKey(pos);
                    if (i != -1) {
                        customKeys[i] = -999;
                        String key = setCustomKey(i, false);
                        MelvivanLog.warn(TAG, "onKey, key:%s[%d] is replaced.", key, i);
                    }
                    // If pos was already in the selected slot, it was set to -999 just above and
                    // is restored here.
                    customKeys[selectedDenoterIndex] = pos;
                    MelvivanLog.info(TAG, "onKey, key:%s(%d) custom keys[%d]=%d.", KeyCodeNames.getKeyName(pos), pos, selectedDenoterIndex, customKeys[selectedDenoterIndex]);

                    // true moves the selection to the next direction, so four presses can fill up,
                    // down, left and right in order.
                    setCustomKey(selectedDenoterIndex, true);
                } else if (slowlyMoveMode) {
                    String errorStr = "";
                    switch (keyTips) {

                        case 1: {
                            errorStr = getResources().getString(R.string.drag_config_run_fast_not_same_as_lock);
                            break;
                        }

                        case 2: {
                            errorStr = getResources().getString(R.string.drag_config_run_fast_not_same_as_shift);
                            break;
                        }
                        case 3: {
                            errorStr = getContext().getResources().getString(R.string.key_setting_desc_as_open_mirror);
                            break;
                        }
                        case 4: {
                            errorStr = getContext().getResources().getString(R.string.key_setting_desc_as_dor_left);
                            break;
                        }
                        case 5: {
                            errorStr = getContext().getResources().getString(R.string.key_setting_desc_as_dor_top);
                            break;
                        }
                        case 6: {
                            errorStr = getContext().getResources().getString(R.string.key_setting_desc_as_dor_right);
                            break;
                        }
                        case 7: {
                            errorStr = getContext().getResources().getString(R.string.key_setting_desc_as_dor_buttom);
                            break;
                        }
                    }
                    if (!errorStr.equals("")) {
                        ToastUtil.showToast(getContext(), errorStr, Toast.LENGTH_SHORT);
                        return;
                    }
                    String str_ = KeyCodeNames.getKeyName(pos);
                    // Label and bean are updated together so the text always names the stored walk
                    // key.
                    triggerKeyDescription.setText(context.getString(R.string.drag_view_config_int_slowly_mode_key_description, str_));
                    directionBean.setKeycode_walk(pos);
                }
            }
        }
        return;
    }

    /**
     * Nothing to redraw here: labels, switches and seek bars are set in onShow and in the
     * listeners.
     */
    @Override
    protected void refreshView(boolean updateKeyPosition, boolean updatePoint) {

    }

    /**
     * Looks up every widget that onShow and the listeners use later, and wires this object as
     * their listener. onShow dereferences these fields, so this binding must already have happened
     * when it runs.
     */
    @Override
    protected void initHandler(View parent) {
        super.initHandler(parent);

        triggerKeyDescription = (TextView) parent.findViewById(R.id.trigger_key_description);
        customKeysReminder = (TextView) parent.findViewById(R.id.custom_keys_setting_reminder);

        customKeysDenoter = (TableLayout) parent.findViewById(R.id.custom_keys_denoter);
        upKeyDenoter = (TextView) parent.findViewById(R.id.up_key_denoter);
        downKeyDenoter = (TextView) parent.findViewById(R.id.down_key_denoter);
        leftKeyDenoter = (TextView) parent.findViewById(R.id.left_key_denoter);
        rightKeyDenoter = (TextView) parent.findViewById(R.id.right_key_denoter);

        // toggleView is an inherited field; here it is bound to the slow-move switch, which onShow
        // sets from the walk key.
        toggleView = (SwitchButton) parent.findViewById(R.id.dor_config_slowly_move_mode_switch);
        customSetBox = parent.findViewById(R.id.dor_config_custom_set_box);

        openRunFastSwitch = (SwitchButton) parent.findViewById(R.id.sb_open_run_fast);
        openRunFastLocalSwitch = (SwitchButton) parent.findViewById(R.id.sb_open_run_fast_local);
        highLevelSettingsSwitch = (SwitchButton) parent.findViewById(R.id.sb_hight_level_settings);


        openRunFastSwitch.setOnCheckedChangeListener(this);
        openRunFastLocalSwitch.setOnCheckedChangeListener(this);
        highLevelSettingsSwitch.setOnCheckedChangeListener(this);

        lockContainer = (LinearLayout) parent.findViewById(R.id.drag_config_container_fast_lock);
        shiftContainer = (LinearLayout) parent.findViewById(R.id.drag_config_container_fast_shift);
        maxSpeedContainer = (LinearLayout) parent.findViewById(R.id.drag_config_container_max_speed);
        accelerationContainer = (LinearLayout) parent.findViewById(R.id.drag_config_container_acceleration);

        fastLockText = (SuperTextView) parent.findViewById(R.id.drag_config_fast_lock);
        fastShiftText = (SuperTextView) parent.findViewById(R.id.drag_config_fast_shift);

        maxSpeedSeekBar = (BubbleSeekBar) parent.findViewById(R.id.drag_config_dor_max_speed);
        accelerationSeekBar = (BubbleSeekBar) parent.findViewById(R.id.drag_config_dor_acceleration);

        // Only onProgressChanged is used. It writes the integer progress into the bean, so
        // dragging changes max speed at once; the release callbacks do nothing.
        maxSpeedSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (directionBean != null) {
                    directionBean.setMaxSpeed(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // Same pattern as above, for acceleration.
        accelerationSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (directionBean != null) {
                    directionBean.setAcceleration(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        // This order must match the customKeys slots; see the field comment.
        denoters = new ArrayList<>();
        denoters.add(upKeyDenoter);
        denoters.add(downKeyDenoter);
        denoters.add(leftKeyDenoter);
        denoters.add(rightKeyDenoter);

        upKeyDenoter.setOnClickListener(this);
        downKeyDenoter.setOnClickListener(this);
        leftKeyDenoter.setOnClickListener(this);
        rightKeyDenoter.setOnClickListener(this);
        // The lock and shift labels double as buttons that select their key as the capture target.
        fastLockText.setOnClickListener(this);
        fastShiftText.setOnClickListener(this);

    }

    /**
     * Supplies the layout whose ids initHandler looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.dragv_dor_config_view;
    }

    /**
     * Direction denoters go through selectDenoter, which toggles them. The lock and shift labels
     * toggle between their own target (-4 or -3) and -1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.up_key_denoter) {
            selectDenoter(upKeyDenoter);
        } else if (id == R.id.down_key_denoter) {
            selectDenoter(downKeyDenoter);
        } else if (id == R.id.left_key_denoter) {
            selectDenoter(leftKeyDenoter);
        } else if (id == R.id.right_key_denoter) {
            selectDenoter(rightKeyDenoter);
        } else if (id == R.id.drag_config_fast_lock) {

            // Choosing the lock target first clears any direction selection and the shift
            // highlight, so only one target is ever marked.
            if (selectedDenoterIndex != -4) {
                selectedDenoterIndex = -4;
                resetDenoters();
                clearTextHighlight(fastShiftText);
                highlightText(fastLockText);
            } else {
                selectedDenoterIndex = -1;
                clearTextHighlight(fastLockText);
            }

        } else if (id == R.id.drag_config_fast_shift) {

            // Mirror of the lock case, for the shift target.
            if (selectedDenoterIndex != -3) {
                selectedDenoterIndex = -3;
                resetDenoters();
                clearTextHighlight(fastLockText);
                highlightText(fastShiftText);
            } else {
                selectedDenoterIndex = -1;
                clearTextHighlight(fastShiftText);
            }

        }
    }


    /**
     * Handles the three switches bound in initHandler; any other switch that reports here is
     * treated as the slow-move switch.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        MelvivanLog.debug(TAG, "onCheckedChanged > on:%s.",isChecked);
        if (view == openRunFastSwitch) {
            setShiftVisible(isChecked);
            // Turning the feature off zeroes its stored key. Turning it on only shows the
            // "setting" text, and the code stays as it was until a key is captured after clicking
            // the label.
            if (!isChecked) {
                clearTextHighlight(fastShiftText);
                directionBean.setKeycode_run_shift(0);
            } else {
                if (directionBean!=null){
                    fastShiftText.setText(getResources().getString(R.string.setting));
                }

            }

        } else if (view == openRunFastLocalSwitch) {

            setLockVisible(isChecked);
            // Same rule as for the shift switch, for the lock key.
            if (!isChecked) {
                clearTextHighlight(fastLockText);
                directionBean.setKeycode_run_lock(0);
            } else {
                if (directionBean!=null){
                    fastLockText.setText(getResources().getString(R.string.setting));
                }
            }

        } else if (view == highLevelSettingsSwitch) {


            // Only shows or hides the speed and acceleration rows; their values in the bean are
            // left unchanged.
            if (isChecked) {
                maxSpeedContainer.setVisibility(View.VISIBLE);
                accelerationContainer.setVisibility(View.VISIBLE);
            } else {
                maxSpeedContainer.setVisibility(View.GONE);
                accelerationContainer.setVisibility(View.GONE);
            }

        } else {
            // Routed here for toggleView, the slow-move switch.
            setSlowlyMoveMode(isChecked);
        }
    }

    /**
     * GONE removes the row from layout, so hidden rows leave no gap.
     */
    private void setShiftVisible(boolean visible) {
        if (visible) {
            shiftContainer.setVisibility(View.VISIBLE);
        } else {
            shiftContainer.setVisibility(View.GONE);
        }
    }

    private void setLockVisible(boolean visible) {
        if (visible) {
            lockContainer.setVisibility(View.VISIBLE);
        } else {
            lockContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A red fill marks the lock or shift label as the active capture target; clearTextHighlight
     * resets it to transparent.
     */
    private void highlightText(SuperTextView t) {
        t.setSolid(Color.RED);

    }

    private void clearTextHighlight(SuperTextView t) {
        t.setSolid(Color.TRANSPARENT);
    }

    /**
     * Turning slow mode off erases the stored walk key, so turning it on again needs a new key
     * press. INVISIBLE keeps the description's space in the layout, unlike GONE.
     */
    private void setSlowlyMoveMode(boolean on) {
        slowlyMoveMode = on;

        if (!on) {
            directionBean.setKeycode_walk(0);
        }
        triggerKeyDescription.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        triggerKeyDescription.setEnabled(on);
        triggerKeyDescription.setClickable(on);
    }

    /**
     * Pushes slot i of customKeys into its denoter label and into the matching bean field. It
     * returns the localized direction name, which onPositionChanged only logs. Slots outside 0 to
     * 3 change nothing and return null.
     */
    private String setCustomKey(int i, boolean next) {
        String keyName = null;
        // The first call swaps the reminder text for the denoter table.
        if (customKeysDenoter.getVisibility() != View.VISIBLE) {
            customKeysReminder.setVisibility(View.GONE);
            customKeysDenoter.setVisibility(View.VISIBLE);
        }
        // Every call, even a display refresh from onShow, sets the bean's type to 3.
        directionBean.setType(3);
        int key = customKeys[i];
        String key_str = KeyCodeNames.getKeyName(key);

        switch (i) {
            case 0:
                keyName = context.getString(R.string.key_name_up);
                // A code without a name, such as the -999 placeholder if it has none, leaves the
                // label blank.
                if (TextUtils.isEmpty(key_str)) {
                    upKeyDenoter.setText("");
                } else {
                    upKeyDenoter.setText(key_str);
                }
                // The bean is written only when its value differs from the slot.
                if (directionBean.getUp() != key) {
                    directionBean.setUp(key);
                }
                // Selection advances up, down, left, right, then clears after right.
                if (next) {
                    selectDenoter(downKeyDenoter);
                }
                break;

            case 1:
                keyName = context.getString(R.string.key_name_down);
                if (TextUtils.isEmpty(key_str)) {
                    downKeyDenoter.setText("");
                } else {
                    downKeyDenoter.setText(key_str);
                }
                if (directionBean.getDown() != key) {
                    directionBean.setDown(key);
                }
                if (next) {
                    selectDenoter(leftKeyDenoter);
                }
                break;

            case 2:
                keyName = context.getString(R.string.key_name_left);
                if (TextUtils.isEmpty(key_str)) {
                    leftKeyDenoter.setText("");
                } else {
                    leftKeyDenoter.setText(key_str);
                }
                if (directionBean.getLeft() != key) {
                    directionBean.setLeft(key);
                }
                if (next) {
                    selectDenoter(rightKeyDenoter);
                }
                break;

            case 3:
                keyName = context.getString(R.string.key_name_right);
                if (TextUtils.isEmpty(key_str)) {
                    rightKeyDenoter.setText("");
                } else {
                    rightKeyDenoter.setText(key_str);
                }
                if (directionBean.getRight() != key) {
                    directionBean.setRight(key);
                }
                if (next) {
                    // Passing null unselects every denoter and sets selectedDenoterIndex to -1.
                    selectDenoter((TextView) null);
                }
                break;
        }
        return keyName;
    }

    /**
     * Compares every pair once and returns at the first match. Example: {5, 7, 5, 9} returns true
     * at i = 0, j = 2. An array of fewer than two items throws IllegalArgumentException instead of
     * returning false.
     */
    public static boolean hasDuplicateKey(int[] keys) {
        if (keys.length < 2) {
            throw new IllegalArgumentException("array must has more than 1 items.");
        }
        for (int i = 0; i < keys.length; i++) {
            for (int j = i + 1; j < keys.length; j++) {
                if (keys[i] == keys[j]) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first slot holding key, or -1. A -999 placeholder can match too, if that value
     * is ever passed in.
     */
    private int indexOfKey(int key) {
        for (int i = 0; i < customKeys.length; i++) {
            if (key == customKeys[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With a denoter, it toggles that one and unselects the other three. With null, it unselects
     * all four. It always clears the lock and shift highlights.
     */
    private void selectDenoter(TextView denoter) {
        clearTextHighlight(fastLockText);
        clearTextHighlight(fastShiftText);

        int selectedBg;
        int unselectedBg;
        // Context.getColor(int) exists from API 23; older devices use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedBg = context.getColor(R.color.config_semi_transp_bg_highlight);
            unselectedBg = context.getColor(R.color.config_semi_transp_bg_normal);
        } else {
            selectedBg = context.getResources().getColor(R.color.config_semi_transp_bg_highlight);
            unselectedBg = context.getResources().getColor(R.color.config_semi_transp_bg_normal);
        }
        for (TextView tv : denoters) {
            // Example: clicking a selected "down" unselects it and sets the index to -1. Clicking
            // it when unselected highlights it and sets the index to 1.
            if (denoter != null && tv == denoter) {
                tv.setBackgroundColor(tv.isSelected() ? unselectedBg : selectedBg);
                tv.setSelected(!tv.isSelected());
                if (!tv.isSelected()) {
                    selectedDenoterIndex = -1;
                } else {
                    selectedDenoterIndex = denoters.indexOf(tv);
                }
            } else {
                tv.setBackgroundColor(unselectedBg);
                tv.setSelected(false);
                // Only the null path resets the index here. A non-null call sets it in the branch
                // above, for the clicked denoter.
                if (denoter == null) selectedDenoterIndex = -1;
            }
        }
    }

    /**
     * Clears all four denoter highlights without touching selectedDenoterIndex. Callers in onClick
     * set the new target first.
     */
    private void resetDenoters() {
        int color;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            color = this.context.getColor(R.color.config_semi_transp_bg_normal);
        } else {
            color = this.context.getResources().getColor(R.color.config_semi_transp_bg_normal);
        }
        for (TextView tv : denoters) {
            tv.setBackgroundColor(color);
            tv.setSelected(false);
        }
    }
}
