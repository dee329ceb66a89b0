/*
 * Edits a switch-mode KeyBean: its trigger key with an optional shift key, whether the reset
 * mapping is on, and a set of mode tags kept in the bean's switchExtra string. onShow parses
 * switchExtra as "firstKey,keycode,tag,..." into firstKey, keycode and selectedTypes, then calls
 * onConfigChanged(true). Tapping the key label arms key capture. The next key event of type 1 is
 * checked for conflicts through DragItemManager and, if free, written into the bean. Each tag
 * click toggles that tag in selectedTypes and rebuilds switchExtra from the same three fields.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import app.touch.EventBus2;
import app.touch.KeyCodeNames;
import app.touch.ToastUtil;

public class DragViewConfigKeySwitch extends ConfigView implements View.OnClickListener {
    private static final String LOG_TAG = DragViewConfigKeySwitch.class.getSimpleName();
    private SuperTextView resetKeyStv;
    private SuperTextView normalStv;
    private SuperTextView repeatStv;
    private SuperTextView pressClickStv;
    /**
     * Set by tapping the key label and cleared only after a captured key passes the conflict
     * check. While it is true, type-1 key events are taken as the new key.
     */
    private boolean awaitingKey;
    private KeyBean keyBean;
    private SwitchButton resetToggle;
    private LinearLayout resetMapsContainer;
    /**
     * Mode tags as strings, compared with the tags of the three mode buttons. Their order is the
     * order of the clicks or of the parsed string.
     */
    private List<String> selectedTypes;
    /**
     * The first two switchExtra fields as last parsed. updateSwitchExtra writes them back
     * unchanged; they are not taken from the bean's own keycode.
     */
    private int firstKey;
    private int keycode;

    public DragViewConfigKeySwitch(Context context) {
        super(context);
        awaitingKey = false;
        selectedTypes = new ArrayList<>();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            parseSwitchExtra();
            onConfigChanged(true);
        }
    }

    /**
     * Rebuilds the screen from keyBean. It sets the key label, then the reset switch and container
     * from type 18, then resets all three buttons to normal before marking each one whose tag is
     * in selectedTypes.
     */
    private void refreshView() {
        if (keyBean != null) {
            String name = KeyCodeNames.getKeyName(keyBean.getKeycode());
            // A shift key of 0 or -1 shows the key name alone; any other value adds it in front,
            // as "shiftName+keyName".
            if (keyBean.getShiftkey() != 0 && keyBean.getShiftkey() != -1) {
                name = String.format("%s+%s", KeyCodeNames.getKeyName(keyBean.getShiftkey()), name);
            }
            resetKeyStv.setText(name);
            if (keyBean.getType() == 18) {
                resetToggle.setChecked(true);
                resetMapsContainer.setVisibility(View.VISIBLE);
            } else {
                resetMapsContainer.setVisibility(View.GONE);
                resetToggle.setChecked(false);
            }
            setNormalStyle(normalStv);
            setNormalStyle(repeatStv);
            setNormalStyle(pressClickStv);
            for (String type : selectedTypes) {
                // type.equals(tag) matches only when the tag is a String with the same text.
                if (type.equals(normalStv.getTag())) {
                    setSelectedStyle(normalStv);
                }
                if (type.equals(repeatStv.getTag())) {
                    setSelectedStyle(repeatStv);
                }
                if (type.equals(pressClickStv.getTag())) {
                    setSelectedStyle(pressClickStv);
                }
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        resetKeyStv = contentView.findViewById(R.id.drag_config_reset_key);
        normalStv = contentView.findViewById(R.id.drag_config_type_normal);
        repeatStv = contentView.findViewById(R.id.drag_config_type_repeat);
        pressClickStv = contentView.findViewById(R.id.drag_config_type_press_click);
        resetToggle = contentView.findViewById(R.id.drag_config_reset_toggle);
        resetMapsContainer = contentView.findViewById(R.id.drag_view_reset_maps_container);
        // Arms capture and paints the label red until a key is accepted.
        resetKeyStv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awaitingKey = true;
                markRed((SuperTextView) view);
            }
        });
        // Checked sets type 18. Unchecked sets type 1006 and clears both keycode and shiftkey to
        // 0.
        resetToggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    resetMapsContainer.setVisibility(View.VISIBLE);
                    if (keyBean != null) {
                        keyBean.setType(18);
                    }
                } else {
                    resetMapsContainer.setVisibility(View.GONE);
                    if (keyBean != null) {
                        keyBean.setType(1006);
                        keyBean.setShiftkey(0);
                        keyBean.setKeycode(0);
                    }
                }
            }
        });
        normalStv.setOnClickListener(this);
        repeatStv.setOnClickListener(this);
        pressClickStv.setOnClickListener(this);
    }


    /**
     * Single-key capture. On a conflict the toast is shown and awaitingKey stays true, so the next
     * key event is tried again; events of any other type are ignored.
     */
    @Override
    public void onPositionChanged(int key, int type) {
        super.onPositionChanged(key, type);
        if (awaitingKey && type == 1) {
            //检查快捷键冲突
            int item = DragItemManager.getInstance().findConflict(key);
            String conflict = DragItemManager.getInstance().getConflictDescription(item);
            if (!TextUtils.isEmpty(conflict)) {
                ToastUtil.showShort(getContext(), conflict);
                return;
            }
            // Without a loaded bean a new one of type 18 is created and held only in this view's
            // field.
            if (keyBean == null) {
                keyBean = new KeyBean();
                keyBean.setType(18);
            }
            keyBean.setKeycode(key);
            // A single key resets any earlier shift key to 0.
            keyBean.setShiftkey(0);
            resetKeyStv.setText(KeyCodeNames.getKeyName(key));
            // Event 10 is dispatched for each accepted key, then capture ends and the red fill is
            // removed.
            EventBus2.getInstance().dispatchEvent(new EventBus2.Event(10));
            awaitingKey = false;
            clearBackground(resetKeyStv);
        }
    }

    /**
     * Same capture as onPositionChanged but for a shift-plus-key combo. It is checked with
     * findConflictByCombo and shown as "shiftName+keyName".
     */
    @Override
    public void onItemSelected(int shiftKey, int key, int type) {
        super.onItemSelected(shiftKey, key, type);
        if (awaitingKey && type == 1) {
            //检查快捷键冲突
            int item = DragItemManager.getInstance().findConflictByCombo(key, shiftKey);
            String conflict = DragItemManager.getInstance().getConflictDescription(item);
            if (!TextUtils.isEmpty(conflict)) {
                ToastUtil.showShort(getContext(), conflict);
                return;
            }
            if (keyBean == null) {
                keyBean = new KeyBean();
                keyBean.setType(18);
            }
            keyBean.setKeycode(key);
            keyBean.setShiftkey(shiftKey);
            resetKeyStv.setText(String.format("%s+%s", KeyCodeNames.getKeyName(shiftKey), KeyCodeNames.getKeyName(key)));
            EventBus2.getInstance().dispatchEvent(new EventBus2.Event(10));
            awaitingKey = false;
            clearBackground(resetKeyStv);
        }
    }

    /**
     * 0xFFFF0000 is opaque red in ARGB; clearBackground sets 0, a fully transparent fill.
     */
    private void markRed(SuperTextView stv) {
        stv.setSolid(0XFFFF0000);
    }

    private void clearBackground(SuperTextView stv) {
        stv.setSolid(0);
    }

    private void setNormalStyle(SuperTextView stv) {
        if (stv == null) return;
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.keys_config_rect_stroke));
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void setSelectedStyle(SuperTextView stv) {
        if (stv == null) return;
        stv.setTextFillColor(ContextCompat.getColor(getContext(), R.color.blue_normal));
        stv.setSolid(ContextCompat.getColor(getContext(), R.color.white));
    }

    /**
     * Virtual mode redraws everything from the bean; otherwise the type becomes 1, and only when
     * change is true.
     */
    @Override
    protected void refreshView(boolean isVirtualMode, boolean change) {
        if (isVirtualMode) {
            refreshView();
        } else {
            if (change) {
                keyBean.setType(1);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_switch_mode_view;
    }

    /**
     * Toggles the clicked button's tag in selectedTypes and switches its style to match, then
     * rewrites switchExtra. The tag is read through toString, so each mode button needs a non-null
     * tag.
     */
    @Override
    public void onClick(View view) {
        String type = view.getTag().toString();
        if (selectedTypes.contains(type)) {
            selectedTypes.remove(type);
            setNormalStyle((SuperTextView) view);
        } else {
            selectedTypes.add(type);
            setSelectedStyle((SuperTextView) view);
        }
        updateSwitchExtra();
    }


    /**
     * Builds "firstKey,keycode," followed by the tags joined by commas with no trailing comma.
     * With firstKey 0, keycode 0 and tags "1" and "3" it gives "0,0,1,3"; with no tags it gives
     * "0,0,". Nothing is stored while keyBean is null.
     */
    private void updateSwitchExtra() {
        StringBuilder builder = new StringBuilder();
        builder.append(firstKey);
        builder.append(",");
        builder.append(keycode);
        builder.append(",");
        if (keyBean != null) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                String type = selectedTypes.get(i);
                if (i == selectedTypes.size() - 1) {
                    builder.append(type);
                } else {
                    builder.append(type);
                    builder.append(",");
                }
            }
            keyBean.setSwitchExtra(builder.toString());
            MelvivanLog.info(LOG_TAG, "updateTypes: " + keyBean.getSwitchExtra());
        }
    }

    /**
     * String.split drops trailing empty strings, so "0,0," parses back to firstKey 0, keycode 0
     * and no tags. A non-numeric first or second field makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void parseSwitchExtra() {
        selectedTypes.clear();
        firstKey = 0;
        keycode = 0;
        if (keyBean != null && keyBean.getSwitchExtra() != null) {
            String[] split = keyBean.getSwitchExtra().split(",");
            selectedTypes.clear();
            // A null switchExtra skips this whole block, leaving selectedTypes empty and firstKey
            // and keycode at 0.
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    firstKey = Integer.parseInt(split[i]);
                } else if (i == 1) {
                    keycode = Integer.parseInt(split[i]);
                } else {
                    selectedTypes.add(split[i]);
                }
            }
            MelvivanLog.info(LOG_TAG, String.format("parseExtra: mtypes:%s,firstKey:%s,keycode:%s ", selectedTypes, firstKey, keycode));
        }
    }
}
