/*
 * Lets the user capture a replacement key for a KeyBean and switch that remapping on or off.
 * onShow takes the bean from getData(), and refreshView on bind fills the views from it. Tapping
 * the key label arms a wait state and turns it red. The next onPositionChanged with action 1 is
 * checked for conflicts through DragItemManager and is either rejected with a toast or stored as
 * the bean's keycode. Toggling the switch moves the bean between type 14, which shows the key row,
 * and type 1004 with keycode 0.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.graphics.Color;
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

import app.touch.EventBus2;
import app.touch.KeyCodeNames;
import app.touch.ToastUtil;

public class DragViewConfigKeyMaps extends ConfigView {

    private static final String TAG = DragViewConfigKeyMaps.class.getSimpleName();

    private KeyBean keyBean;

    private SuperTextView resetKeyView;

    private SwitchButton resetToggle;

    private LinearLayout resetContainer;

    /**
     * Set by tapping the key label and cleared only after a key is accepted. A conflicting key
     * leaves it set, so the next key press is tried again.
     */
    private boolean waitingForKey = false;

    public DragViewConfigKeyMaps(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG, "notifyDataChanged:" + getData());
        if (getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            // Only a KeyBean reaches this call; other data leaves keyBean as it was and triggers
            // no config change.
            onConfigChanged(true);
        }
    }

    private void updateViews(){
        if (null != keyBean){
            String keyName = KeyCodeNames.getKeyName(keyBean.getKeycode());
            resetKeyView.setText(keyName);

            // Type 14 is the only type shown as enabled; every other type hides the row and
            // unchecks the switch.
            if (keyBean.getType() == 14)
            {
                resetToggle.setChecked(true);
                resetContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                resetContainer.setVisibility(View.GONE);
                resetToggle.setChecked(false);
            }
        }
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);
        resetKeyView = contentView.findViewById(R.id.drag_config_reset_key);
        resetToggle = contentView.findViewById(R.id.drag_config_reset_toggle);
        resetContainer = contentView.findViewById(R.id.drag_view_reset_maps_container);
        resetKeyView.setOnClickListener(v -> onResetClicked(v));
        resetToggle.setOnCheckedChangeListener((view, isChecked) -> onResetToggled(view,isChecked));
    }

    private void onResetClicked(View view) {
        waitingForKey = true;
        setHighlight((SuperTextView) view);
    }

    /**
     * Switching off also zeroes the keycode, so switching back on restores type 14 with no key
     * until a new one is captured.
     */
    private void onResetToggled(SwitchButton view, boolean isChecked){
        if (isChecked)
        {
            resetContainer.setVisibility(View.VISIBLE);
            if (null != keyBean)
                keyBean.setType(14);
        }
        else
        {
            resetContainer.setVisibility(View.GONE);
            if (null != keyBean) {
                keyBean.setType(1004);
                keyBean.setKeycode(0);
            }
        }
    }

    @Override
    public void onPositionChanged(int value, int action) {
        super.onPositionChanged(value, action);
        // Position events count as key capture only while armed, and only for action 1; all other
        // actions are ignored here.
        if (waitingForKey && action == 1) {
            int result = DragItemManager.getInstance().findConflict(value);
            String msg = DragItemManager.getInstance().getConflictDescription(result);
            // A non-empty description means the key conflicts with another mapping. The method
            // returns early, leaving the highlight and the wait state on.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(getContext(), msg);
                return;
            }

            // With no bean yet, a new type-14 bean is created, but it is held only in this field.
            if (null == keyBean)
            {
                keyBean = new KeyBean();
                keyBean.setType(14);
            }

            keyBean.setKeycode(value);
            resetKeyView.setText(KeyCodeNames.getKeyName(value));
            // Event 10 goes out only after the keycode and label are updated, so listeners see the
            // new key.
            EventBus2.getInstance().dispatchEvent(new EventBus2.Event(10));
            waitingForKey = false;
            clearHighlight(resetKeyView);
        }
    }

    private void setHighlight(SuperTextView holder) {
        holder.setSolid(Color.RED);
    }

    private void clearHighlight(SuperTextView holder) {
        // A solid colour of 0 is fully transparent, which removes the red highlight.
        holder.setSolid(0);
    }

    /**
     * 刷新config界面的显示
     *
     * @param isBind 绑定
     * @param isUnbind 解绑
     */
    @Override
    protected void refreshView(boolean isBind, boolean isUnbind) {

        // Unbinding resets the type to 1 and assumes keyBean was set by onShow, since there is no
        // null check.
        if (isBind) {
            updateViews();
        } else if (isUnbind) {
            keyBean.setType(1);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_reset_maps_view;
    }
}
