/*
 * A scrollable panel of global input settings, shown in the toolbar's more-settings popup. It
 * covers toggle keys for fire, repeat-click, mouse display and shoot-advance, posture keys for
 * stand, squat and down, and shortcut keys for volume, repeat, interval and light. Clicking an
 * item clears its stored key to 0 and marks it as waiting. The next key passed to handlePendingKey
 * is then stored in the shared GlobalConfigBean and shown by name. The host must call initViews
 * once after inflation, and loadSettings before each display.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.cvdetect.ImageFinder;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;
import com.melvivan.utman.widget.WhiteInfoView;

import app.touch.DialogHelper;
import app.touch.KeyNames;
import app.touch.ToastUtil;
import app.touch.TouchDataStore;

public class ToolbarMoreSettingContainer extends ScrollView {

    private WhiteInfoView showRatioView, shootSwitch, repeatSwitch, showMouseSwitch, advanceSwitch;
    private LinearLayout k5Container, standContainer, squatContainer, downContainer;
    private TextView standTv, squatTv, downTv;
    private LinearLayout volumeContainer, repeatContainer, intervalContainer, lightContainer;
    private TextView volumeShortcutTv, repeatShortcutTv, intervalShortcutTv, lightShortcutTv;

    /**
     * Taken from DragViewContainer when this view is built. Every change below writes straight
     * into this shared config object.
     */
    private GlobalConfigBean globalConfig = DragViewContainer.getGlobalConfigBean();
    private HJDevice device;
    /**
     * The item waiting for a key, or null when none is; handlePendingKey switches on its id.
     */
    private View selectedView;

    public ToolbarMoreSettingContainer(Context context) {
        super(context);
    }

    public ToolbarMoreSettingContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initViews() {
        device = HJDeviceManager.getInstance().getSelectedHJDevice();
        showRatioView = (WhiteInfoView) findViewById(R.id.mShowRatioMenu);
        shootSwitch = (WhiteInfoView) findViewById(R.id.mShootSwitch);
        repeatSwitch = (WhiteInfoView) findViewById(R.id.mRepeatSwitch);
        showMouseSwitch = (WhiteInfoView) findViewById(R.id.mShowMouseSwitch);
        advanceSwitch = (WhiteInfoView) findViewById(R.id.mAdvanceSwitch);
        k5Container = (LinearLayout) findViewById(R.id.mK5SettingContainer);
        standContainer = (LinearLayout) findViewById(R.id.mStandContainer);
        squatContainer = (LinearLayout) findViewById(R.id.mSquatContainer);
        downContainer = (LinearLayout) findViewById(R.id.mDownContainer);
        standTv = (TextView) findViewById(R.id.mStandTv);
        squatTv = (TextView) findViewById(R.id.mSquatTv);
        downTv = (TextView) findViewById(R.id.mDownTv);
        volumeContainer = (LinearLayout) findViewById(R.id.volumeContainer);
        repeatContainer = (LinearLayout) findViewById(R.id.repeatContainer);
        intervalContainer = (LinearLayout) findViewById(R.id.intervalContainer);
        lightContainer = (LinearLayout) findViewById(R.id.lightContainer);
        volumeShortcutTv = (TextView) findViewById(R.id.shortcutVolume);
        repeatShortcutTv = (TextView) findViewById(R.id.shortcutRepeat);
        intervalShortcutTv = (TextView) findViewById(R.id.shortcutInterval);
        lightShortcutTv = (TextView) findViewById(R.id.shortcutLight);
        // The posture-key block is shown only for device type 387. A device must already be
        // selected when initViews runs.
        if (device.getDeviceType() != 387) {
            k5Container.setVisibility(GONE);
        }

        // Switch items are WhiteInfoView and use their own self-click listener. The posture and
        // shortcut rows are plain layouts whose click selects the TextView inside, so the ids
        // later seen by handlePendingKey are those TextView ids.
        showRatioView.setOnSelfClickListener((view -> {
            onShowRatioClick(view);
        }));
        shootSwitch.setOnSelfClickListener((view -> {
            onShootSwitchClick(view);
        }));
        repeatSwitch.setOnSelfClickListener((view -> {
            onRepeatSwitchClick(view);
        }));
        showMouseSwitch.setOnSelfClickListener((view -> {
            onShowMouseClick(view);
        }));
        advanceSwitch.setOnSelfClickListener((view -> {
            onAdvanceClick(view);
        }));
        standContainer.setOnClickListener((view -> {
            onStandKeyClick(view);
        }));
        squatContainer.setOnClickListener((view -> {
            onSquatKeyClick(view);
        }));
        downContainer.setOnClickListener((view -> {
            onDownKeyClick(view);
        }));
        volumeContainer.setOnClickListener((view -> {
            onVolumeShortcutClick(view);
        }));
        repeatContainer.setOnClickListener((view -> {
            onRepeatShortcutClick(view);
        }));
        intervalContainer.setOnClickListener((view -> {
            onIntervalShortcutClick(view);
        }));
        lightContainer.setOnClickListener((view -> {
            onLightShortcutClick(view);
        }));
    }

    private void onShowRatioClick(View view) {
        // Shows the current package, the screen ratio, and the ImageFinder pyramid scale and bias.
        ToastUtil.showShort(getContext(), String.format(getContext().getString(R.string.pkg_and_ratio),
                ServiceConstants.currentPackage, TouchDataStore.getScreenRatio(getContext()),
                ImageFinder.getPyrScale(), ImageFinder.getPyrBias()));
    }

    private void onShootSwitchClick(View view) {
        // The stored key is cleared to 0 on click, so a setting that gets no key afterwards stays
        // unset.
        selectView(view);
        globalConfig.setSupportFireSwitch(0);
    }

    private void onRepeatSwitchClick(View view) {
        selectView(view);
        globalConfig.setRepeatClickSwitch(0);
    }

    private void onShowMouseClick(View view) {
        selectView(view);
        globalConfig.setShowMouseSwitch(0);
    }

    private void onAdvanceClick(View view) {
        selectView(view);
        globalConfig.setShootAdvanceSwitch(0);
    }

    private void onStandKeyClick(View view) {
        selectView(standTv);
        globalConfig.setStandKey(0);
    }

    private void onSquatKeyClick(View view) {
        selectView(squatTv);
        globalConfig.setSquatKey(0);
    }

    private void onDownKeyClick(View view) {
        selectView(downTv);
        globalConfig.setDownKey(0);
    }

    private void onVolumeShortcutClick(View view) {
        selectView(volumeShortcutTv);
        globalConfig.setVolumeShortcut(0);
    }

    private void onRepeatShortcutClick(View view) {
        selectView(repeatShortcutTv);
        globalConfig.setRepeatShortcut(0);
    }

    private void onIntervalShortcutClick(View view) {
        selectView(intervalShortcutTv);
        globalConfig.setIntervalShortcut(0);
    }

    private void onLightShortcutClick(View view) {
        selectView(lightShortcutTv);
        globalConfig.setLightShortcut(0);
    }

    /**
     * Switches and shortcuts are refreshed only when a key is stored, so a value of 0 leaves
     * whatever text is already on screen. The three posture keys are always refreshed, and a value
     * of 0 shows the not-set text.
     */
    public void loadSettings() {

        if (globalConfig.getSupportFireSwitch() > 0)
            updateItemText(shootSwitch, globalConfig.getSupportFireSwitch());
        if (globalConfig.getRepeatClickSwitch() > 0)
            updateItemText(repeatSwitch, globalConfig.getRepeatClickSwitch());
        if (globalConfig.getShowMouseSwitch() > 0)
            updateItemText(showMouseSwitch, globalConfig.getShowMouseSwitch());
        if (globalConfig.getShootAdvanceSwitch() > 0)
            updateItemText(advanceSwitch, globalConfig.getShootAdvanceSwitch());
        if (globalConfig.getVolumeShortcut() > 0)
            updateItemText(volumeShortcutTv, globalConfig.getVolumeShortcut());
        if (globalConfig.getRepeatShortcut() > 0)
            updateItemText(repeatShortcutTv, globalConfig.getRepeatShortcut());
        if (globalConfig.getIntervalShortcut() > 0)
            updateItemText(intervalShortcutTv, globalConfig.getIntervalShortcut());
        if (globalConfig.getLightShortcut() > 0)
            updateItemText(lightShortcutTv, globalConfig.getLightShortcut());
        updateItemText(standTv, globalConfig.getStandKey());
        updateItemText(squatTv, globalConfig.getSquatKey());
        updateItemText(downTv, globalConfig.getDownKey());
    }

    protected void selectView(View view) {
        if (selectedView != null) {
            // A previously waiting item is reset to the not-set text, which matches the 0 its
            // click handler already stored; only one item waits at a time.
            updateItemText(selectedView, 0);
        }
        selectedView = view;
        // WhiteInfoView is tested first so its content setter is used. Views of neither type keep
        // their text.
        if (view instanceof WhiteInfoView) {
            ((WhiteInfoView) view).setContent(getContext().getString(R.string.pls_set));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(getContext().getString(R.string.pls_set));
        }
    }

    /**
     * Returns false only when no item is waiting. Otherwise the key goes to the config field
     * matching the waiting item's id, and the item shows the key's name. The selection is then
     * cleared, so each click binds at most one key.
     */
    public boolean handlePendingKey(int key, int keyCode, int keyParam) {
        MelvivanLog.info("ToolbarMoreSettingConta", "key:" + key);
        if (selectedView == null) {
            return false;
        }

        boolean isSucc = true;
        switch (selectedView.getId()) {
            case R.id.mShootSwitch:
                globalConfig.setSupportFireSwitch(key);
                break;
            case R.id.mAdvanceSwitch:
                globalConfig.setShootAdvanceSwitch(key);
                break;
            case R.id.mRepeatSwitch:
                globalConfig.setRepeatClickSwitch(key);
                break;
            case R.id.mShowMouseSwitch:
                globalConfig.setShowMouseSwitch(key);
                break;
            case R.id.mStandTv:
                // A stand key is stored only when DragItemManager reports status 0 for it in mode
                // 1; squat uses mode 2 and down uses mode 3. Any other status shows the failure
                // dialog and leaves the config at the 0 set by the click.
                int keyStatus = DragItemManager.getInstance().getKeyStatus(key, 1);
                if (keyStatus == 0) {
                    globalConfig.setStandKey(key);
                    showPostureTip(key, 1);
                } else {
                    isSucc = false;
                    showPostureFailed(key, 1);
                }
                break;
            case R.id.mSquatTv:
                keyStatus = DragItemManager.getInstance().getKeyStatus(key, 2);
                if (keyStatus == 0) {
                    globalConfig.setSquatKey(key);
                    showPostureTip(key, 2);
                } else {
                    isSucc = false;
                    showPostureFailed(key, 2);
                }
                break;
            case R.id.mDownTv:
                keyStatus = DragItemManager.getInstance().getKeyStatus(key, 3);
                if (keyStatus == 0) {
                    globalConfig.setDownKey(key);
                    showPostureTip(key, 3);
                } else {
                    isSucc = false;
                    showPostureFailed(key, 3);
                }
                break;
            case R.id.shortcutVolume:
                globalConfig.setVolumeShortcut(key);
                break;
            case R.id.shortcutRepeat:
                globalConfig.setRepeatShortcut(key);
                break;
            case R.id.shortcutInterval:
                globalConfig.setIntervalShortcut(key);
                break;
            case R.id.shortcutLight:
                globalConfig.setLightShortcut(key);
                break;
        }
        // On failure the item shows the not-set text, which matches the 0 still stored.
        updateItemText(selectedView, isSucc ? key : 0);
        selectedView = null;
        // Returns true even when a posture key was refused, because the key was still consumed.
        return true;
    }

    /**
     * Mode 1 is stand, 2 is squat and 3 is down; any other mode gives an empty name. The mode name
     * is passed twice to the format string.
     */
    private void showPostureTip(int keyCode, int mode) {
        String keyName = KeyNames.keyName(keyCode);
        String modeName = "";
        if (mode == 1) modeName = getContext().getString(R.string.stand);
        else if (mode == 2) modeName = getContext().getString(R.string.squat);
        else if (mode == 3) modeName = getContext().getString(R.string.getdown);

        String tips = String.format(getContext().getString(R.string.tipsPostureFormat), keyName, modeName, modeName);
        Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
    }

    private void showPostureFailed(int keyCode, int mode) {
        // Shows the same dialog whatever key or mode failed.
        DialogHelper.showDialog(getContext(), getContext().getString(R.string.set_failed), getContext().getString(R.string.tipsPostureSetFailed));
    }

    /**
     * A key of 0 means unset and shows the not-set text; any other key is shown by its KeyNames
     * name.
     */
    private void updateItemText(View view, int key) {
        String notSetText = getContext().getString(R.string.havenot_setting);
        if (view instanceof WhiteInfoView) {
            ((WhiteInfoView) view).setContent(key == 0 ? notSetText : KeyNames.keyName(key));
        } else if (view instanceof TextView) {
            ((TextView) view).setText(key == 0 ? notSetText : KeyNames.keyName(key));
        }
    }
}
