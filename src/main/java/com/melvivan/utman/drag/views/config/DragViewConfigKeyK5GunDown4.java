/*
 * Lets the user bind keys to three posture actions (stand, squat, lie down) that are held in
 * DragViewContainer's global config bean. onShow fills the three labels and wires each row, so a
 * tap clears that posture's key and marks its label as pending. The next onPositionChanged call
 * takes the pressed key code and asks DragItemManager whether it may be used for that posture; it
 * then either stores the key or shows a failure dialog. selectedView is the one pending label
 * shared by these steps, so only one posture waits for a key at a time.
 */
package com.melvivan.utman.drag.views.config;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.touch.DialogHelper;
import app.touch.KeyNames;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.widget.WhiteInfoView;

// 姿态按键（站立/蹲下/趴下）配置View
public class DragViewConfigKeyK5GunDown4 extends ConfigView implements View.OnClickListener {

    /**
     * The key being edited; onShow sets its type to 26 each time this view is shown, whatever it
     * was before.
     */
    private KeyBean keyBean;
    private LinearLayout standContainer;
    private LinearLayout squatContainer;
    private LinearLayout downContainer;
    private LinearLayout postureContainer;
    private TextView standTv;
    private TextView squatTv;
    private TextView downTv;

    public DragViewConfigKeyK5GunDown4(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        MelvivanLog.debug(TAG7, "notifyDataChanged:"+getData());
        // Only KeyBean data is handled; for any other data the labels and row listeners are left
        // as they were.
        if(getData() instanceof KeyBean) {
            keyBean = (KeyBean) getData();
            keyBean.setType(26);
            onConfigChanged(true);

            // The labels read the global config, not keyBean; a stored code of 0 shows the not-set
            // text instead of a key name.
            showPostureValue(standTv, DragViewContainer.getGlobalConfigBean().getStandKey());
            showPostureValue(squatTv, DragViewContainer.getGlobalConfigBean().getSquatKey());
            showPostureValue(downTv, DragViewContainer.getGlobalConfigBean().getDownKey());

            standContainer.setOnClickListener(v -> clearStandKey(v));
            squatContainer.setOnClickListener(v -> clearSquatKey(v));
            downContainer.setOnClickListener(v -> clearDownKey(v));
        }
    }

    /**
     * The key is cleared at tap time, so if no key arrives or the key is rejected, the stand
     * posture stays at 0 rather than keeping its old key.
     */
    private void clearStandKey(View v) {
        setPendingView(standTv);
        DragViewContainer.getGlobalConfigBean().setStandKey(0);
    }

    private void clearSquatKey(View v) {
        setPendingView(squatTv);
        DragViewContainer.getGlobalConfigBean().setSquatKey(0);
    }

    private void clearDownKey(View v) {
        setPendingView(downTv);
        DragViewContainer.getGlobalConfigBean().setDownKey(0);
    }

    @Override
    protected void initHandler(View view) {
        super.initHandler(view);
        postureContainer = (LinearLayout) view.findViewById(R.id.mK5Posture);
        standContainer = (LinearLayout) view.findViewById(R.id.mStandContainer);
        squatContainer = (LinearLayout) view.findViewById(R.id.mSquatContainer);
        downContainer = (LinearLayout) view.findViewById(R.id.mDownContainer);
        standTv = (TextView) view.findViewById(R.id.mStandTv);
        squatTv = (TextView) view.findViewById(R.id.mSquatTv);
        downTv = (TextView) view.findViewById(R.id.mDownTv);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The label waiting for a key; while it is null, onPositionChanged does nothing.
     */
    private View selectedView;

    @Override
    public void onPositionChanged(int globalKeyCode, int extraInfo) {
        if(selectedView != null) {
            boolean setSuccess = true;
            // The pending label's id picks the posture number (1 stand, 2 squat, 3 down) that is
            // passed to getKeyStatus, showPostureTip and showSetFailed; only a status of 0 lets
            // the key be stored.
            switch (selectedView.getId()) {
                case R.id.mStandTv:
                    if(DragItemManager.getInstance().getKeyStatus(globalKeyCode, 1) == 0) {
                        DragViewContainer.getGlobalConfigBean().setStandKey(globalKeyCode);
                        showPostureTip(globalKeyCode, 1);
                    } else {
                        setSuccess = false;
                        showSetFailed(globalKeyCode, 1);
                    }
                    break;
                case R.id.mSquatTv:
                    if(DragItemManager.getInstance().getKeyStatus(globalKeyCode, 2) == 0) {
                        DragViewContainer.getGlobalConfigBean().setSquatKey(globalKeyCode);
                        showPostureTip(globalKeyCode, 2);
                    } else {
                        setSuccess = false;
                        showSetFailed(globalKeyCode, 2);
                    }
                    break;
                case R.id.mDownTv:
                    if(DragItemManager.getInstance().getKeyStatus(globalKeyCode, 3) == 0) {
                        DragViewContainer.getGlobalConfigBean().setDownKey(globalKeyCode);
                        showPostureTip(globalKeyCode, 3);
                    } else {
                        setSuccess = false;
                        showSetFailed(globalKeyCode, 3);
                    }
                    break;
            }
            // Example: with squat pending and key code K whose status is 0, the squat key becomes
            // K and the label shows K's name. With a nonzero status, the squat key stays 0 from
            // the earlier clear and the label shows the not-set text. Clearing selectedView makes
            // later key presses do nothing until a row is tapped again.
            int keyCode = setSuccess ? globalKeyCode : 0;
            showPostureValue(selectedView, keyCode);
            selectedView = null;
        }
    }

    /**
     * Tapping a second row before pressing a key puts the first label back to the not-set text,
     * which matches its global key, already cleared to 0.
     */
    protected void setPendingView(View view) {
        if(selectedView != null) {
            showPostureValue(selectedView, 0);
        }

        selectedView = view;
        if (selectedView instanceof WhiteInfoView) {
            ((WhiteInfoView) selectedView).setContent(getContext().getString(R.string.pls_set));
        } else if (selectedView instanceof TextView) {
            ((TextView) selectedView).setText(getContext().getString(R.string.pls_set));
        }
    }

    /**
     * A keyCode of 0 is the not-set marker; a view that is neither a WhiteInfoView nor a TextView
     * is left unchanged.
     */
    private void showPostureValue(View view, int keyCode) {
        String KeyUndealed = getContext().getString(R.string.havenot_setting);
        if (view instanceof WhiteInfoView) {
            ((WhiteInfoView) view).setContent(keyCode != 0 ? KeyNames.keyName(keyCode) : KeyUndealed);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(keyCode != 0 ? KeyNames.keyName(keyCode) : KeyUndealed);
        }
    }

    /**
     * A posture outside 1 to 3 gives an empty pose name; the format string receives the key name,
     * then the pose name twice.
     */
    private void showPostureTip(int globalKeyCode, int posture) {
        String keyName = KeyNames.keyName(globalKeyCode);
        String poseName = "";
        if(posture == 1) {
            poseName = getContext().getString(R.string.stand);
        } else if(posture == 2) {
            poseName = getContext().getString(R.string.squat);
        } else if(posture == 3) {
            poseName = getContext().getString(R.string.getdown);
        }
        String tipsPostureFormat = getContext().getString(R.string.tipsPostureFormat);
        String poseTips = String.format(tipsPostureFormat, keyName, poseName, poseName);
        Toast.makeText(getContext(), poseTips, Toast.LENGTH_SHORT).show();
    }

    /**
     * The title and message are fixed strings; the key code and posture are not put into the
     * dialog.
     */
    private void showSetFailed(int globalKeyCode, int posture) {
        String title = getContext().getString(R.string.set_failed);
        String content = getContext().getString(R.string.tipsPostureSetFailed);
        DialogHelper.showDialog(getContext(), title, content);
    }

    @Override
    protected void refreshView(boolean isPhone, boolean bIsFps) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_3gundown_view;
    }
}
