/*
 * Before a launch, tells ScreenEventReader through sendWithFlag whether to treat the device as a
 * single pad, and in mode 1 may first show a popup about super touch mapping. In modes other than
 * 1 the flag is always false. In mode 1 with the popup turned off, the flag comes from isSinglePad
 * and the chain continues at once. Otherwise the chain continues only when the popup's start
 * button is pressed. popupState tells the dismiss listener whether that happened, and a dismiss
 * without it calls notifyRingUpdated.
 */
package com.melvivan.utman.helper.interceptor;

import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.codingending.popuplayout.PopupLayout;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import app.touch.PrefsManager;
import app.touch.ScreenEventReader;

public class TouchMapTipsInterceptor implements MainGameItemHelper.Interceptor {
    private static final int POPUP_NONE = 0;
    private static final int POPUP_DISMISS = 1;

    private MainActivity activity;
    /**
     * POPUP_NONE while the popup can still close without starting; POPUP_DISMISS once start has
     * been pressed.
     */
    private int popupState = POPUP_NONE;

    public TouchMapTipsInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(MainGameItemHelper.Interceptor.Chain chain) {
        int strategyMode = HjStrategyHelper.getInstance().currentOrDefaultStrategy(activity,
                HJDeviceManager.getInstance().getSelectedHJDevice(),
                chain.getAppInfo2().getPkgName()).getMode();
        if (strategyMode == 1) {
            if (PrefsManager.getInstance().needsShowSuperTouchMap()) {
                // false means no device is selected; the launch then continues without any flag
                // being sent.
                if (!showSuperMappingPopup(chain)) {
                    chain.proceed(chain.getAppInfo2());
                }
            } else {
                ScreenEventReader.getInstance().sendWithFlag(isSinglePad(HJDeviceManager.getInstance().getSelectedHJDevice()), chain.getAppInfo2().getPkgName());
                chain.proceed(chain.getAppInfo2());
            }
        } else {
            ScreenEventReader.getInstance().sendWithFlag(false, chain.getAppInfo2().getPkgName());
            chain.proceed(chain.getAppInfo2());
        }
    }

    private boolean showSuperMappingPopup(MainGameItemHelper.Interceptor.Chain chain) {
        // Reset on every show, so an earlier start press does not suppress the ring update for
        // this popup.
        popupState = POPUP_NONE;
        final HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (hjDevice == null) {
            return false;
        }
        final View superMappingLayout = View.inflate(activity, R.layout.pop_super_mapping, null);
        PopupLayout popupLayout = PopupLayout.init(activity, superMappingLayout);
        popupLayout.setDismissListener(this::onPopupDismissed);
        Switch btSuperMapping = superMappingLayout.findViewById(R.id.switch_super_mapping);
        TextView tvSpmapTitle = superMappingLayout.findViewById(R.id.tv_spmap_title);
        TextView tvContent = superMappingLayout.findViewById(R.id.tv_content);
        // Device types 8 and 4 get a fixed notice without the switch, the same types that
        // isSinglePad treats as a single pad.
        if (hjDevice.getDeviceType() == 8
                || hjDevice.getDeviceType() == 4) {
            tvSpmapTitle.setText(R.string.attention);
            btSuperMapping.setVisibility(View.GONE);
            tvContent.setText(Html.fromHtml(activity.getString(R.string.tips_super_mapping_single)));
        } else {
            // The switch and title start from the stored setting, and each toggle writes it
            // straight back, so the flag sent on start reflects the final switch position.
            btSuperMapping.setChecked(PrefsManager.getInstance().isSuperTouchMap());
            tvSpmapTitle
                    .setText(PrefsManager.getInstance().isSuperTouchMap() ? R.string.super_mapping_on : R.string.super_mapping_off);
            btSuperMapping
                    .setOnCheckedChangeListener((buttonView, isChecked) -> onSuperMappingToggled(tvSpmapTitle, buttonView, isChecked));
            tvContent.setText(Html.fromHtml(activity.getString(R.string.tips_super_mapping_notsinglepad)));
        }

        CheckBox notAgainBox = superMappingLayout.findViewById(R.id.cb_not_again);
        notAgainBox.setOnCheckedChangeListener(TouchMapTipsInterceptor::onNotAgainToggled);
        TextView btStart = superMappingLayout.findViewById(R.id.tv_start_game);
        btStart.setOnClickListener((view) -> onStartGameClicked(hjDevice, chain, popupLayout, view));
        popupLayout.show();
        return true;
    }

    private void onPopupDismissed() {
        MelvivanLog.info("TouchMapEnhanceTipsHelper", "setDismissListener");
        if (popupState != POPUP_DISMISS) {
            activity.getPresenter().notifyRingUpdated();
        }
    }

    private static void onSuperMappingToggled(TextView tvSpmapTitle, CompoundButton buttonView, boolean isChecked) {
        PrefsManager.getInstance().setSuperTouchMap(isChecked);
        tvSpmapTitle.setText(isChecked ? R.string.super_mapping_on : R.string.super_mapping_off);
    }

    private static void onNotAgainToggled(CompoundButton buttonView, boolean isChecked) {
        // Checking the box stores the inverse, needsShowSuperTouchMap false, right away, even if
        // the popup is then closed without starting.
        PrefsManager.getInstance().setNeedsShowSuperTouchMap(!isChecked);
    }

    private void onStartGameClicked(HJDevice hjDevice, MainGameItemHelper.Interceptor.Chain chain, PopupLayout popupLayout, View view) {
        MelvivanLog.info("TouchMapEnhanceTipsHelper", "showSuperMappingPopup clicked.");
        ScreenEventReader.getInstance().sendWithFlag(isSinglePad(hjDevice), chain.getAppInfo2().getPkgName());
        // Set before popupLayout.dismiss(), so that if the dismiss listener runs, it skips the ring
        // refresh.
        popupState = POPUP_DISMISS;
        // proceed runs before dismiss, so the next interceptor starts while the popup is still
        // showing.
        chain.proceed(chain.getAppInfo2());
        popupLayout.dismiss();
    }

    /**
     * True for device types 8 and 4, or whenever super touch mapping is on. For example, type 2
     * with the setting on gives true, and a null device depends only on the setting.
     */
    private boolean isSinglePad(HJDevice hjDevice) {
        boolean isSinglePad = hjDevice != null && (hjDevice.getDeviceType() == 8
                || hjDevice.getDeviceType() == 4);
        return isSinglePad | PrefsManager.getInstance().isSuperTouchMap();
    }
}
