/*
 * Chooses a touch-strategy mode for a device and game package, then builds or reuses the matching
 * strategy, all in one lazily created singleton. resolveMode applies forced rules first, then the
 * user's saved preference; for the auto preference it can return -3 with choices read through
 * getAvailableModes. obtainStrategy posts the mode's ring colour on RxBus and passes the mode to
 * createStrategy, which keeps the last strategy and returns it again when device, package and mode
 * match. The restriction and freeze-game checks read the ModelStrategy given to setModelStrategy.
 */
package com.melvivan.utman.helper;

import android.content.Context;
import android.os.Build;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.mvp.presenter.LoadingPresenter;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.widget.CircularRingImageView;

import java.util.Arrays;
import java.util.List;

import app.touch.DefaultGameStrategy;
import app.touch.GameDataStrategy;
import app.touch.GoPlayStrategy;
import app.touch.K5Strategy;
import app.touch.PackageChecker;
import app.touch.PrefsManager;
import app.touch.TouchServiceHub;
import app.touch.UtmanStrategy;

/**
 * Modes: 0 utman, 1 xiaoy, 2 goplay, 3 utman over USB, -2 auto,
 * -3 not decided yet (see {@link #getAvailableModes()}), -1 none.
 */
public class HjStrategyHelper {
    private static HjStrategyHelper instance;
    /**
     * Stays null until setModelStrategy is called; until then isRestrictedPhone uses only the
     * build checks and isFreezeGame returns false.
     */
    private ModelStrategy modelStrategy;
    /**
     * Shared by createStrategy, getCurrentStrategy and currentOrDefaultStrategy; it stays null
     * until the first obtainStrategy call.
     */
    private Strategy currentStrategy;
    private List<Integer> availableModes; // modes to choose from when resolveMode returns -3

    private HjStrategyHelper() {
    }

    public static HjStrategyHelper getInstance() {
        synchronized (HjStrategyHelper.class) {
            if (instance == null) {
                instance = new HjStrategyHelper();
            }
        }
        return instance;
    }

    public void setModelStrategy(ModelStrategy modelStrategy) {
        this.modelStrategy = modelStrategy;
    }

    /**
     * Reuses currentStrategy when its matches accepts the inputs; otherwise it builds a new one
     * and replaces currentStrategy. Reuse also needs the stored strategy's getMode to equal the
     * requested mode, and a change of package alone always builds a new strategy.
     */
    private Strategy createStrategy(int mode, Context context, HJDevice hjDevice, String packageName) {
        if (currentStrategy != null && currentStrategy.matches(mode, hjDevice, packageName)) { // 复用上一个
            MelvivanLog.info("HjStrategyHelper", "create strategy return last one");
            return currentStrategy;
        }

        switch (mode) {
            case 0:
                currentStrategy = new UtmanStrategy(context, hjDevice, packageName);
                break;
            case 1:
                currentStrategy = new GameDataStrategy(context, hjDevice, packageName);
                break;
            case 2:
                currentStrategy = new GoPlayStrategy(context, hjDevice, packageName);
                break;
            case 3:
                currentStrategy = new K5Strategy(context, hjDevice, packageName);
                break;
            // Every other mode, including -1, -2 and -3, gets DefaultGameStrategy.
            default:
                currentStrategy = new DefaultGameStrategy(context, hjDevice, packageName);
        }

        return currentStrategy;
    }

    public Strategy getCurrentStrategy() {
        return currentStrategy;
    }

    /**
     * Checked before the user preference: no device gives -1, meaning nothing is forced; a USB
     * device gives 3 before any package check; and a package accepted by
     * PackageChecker.isHyxdPackage gives 1.
     */
    private int resolveForcedMode(HJDevice device, String packageName) {
        if (device == null) {
            return -1;
        }

        if (device.isUsbDevice()) {
            return 3;
        }
        if (PackageChecker.isHyxdPackage(packageName)) {
            return 1;
        }
        // these games always use mode 1 on device type 8
        if (device.getDeviceType() == 8 && ("com.tencent.tmgp.cf".equals(packageName)
                || "com.tencent.tmgp.pubgmhd".equals(packageName)
                || "com.tencent.tmgp.pubgm".equals(packageName))) {
            return 1;
        }
        return -1;
    }

    /**
     * Worked cases: no device with preference 0 gives 1, because resolveForcedMode returns -1 and
     * isSupportedDevice(null) is false. Preference 2 gives 2 unless a forced rule applies. A
     * preference outside 0, 1, 2 and -2 gives -1.
     */
    public int resolveMode(HJDevice device, String packageName) {
        // Cleared on every call, so getAvailableModes never returns choices left over from an
        // earlier call.
        availableModes = null;
        int userSelectMode = PrefsManager.getInstance().getGameModelStrategy();

        int forcedMode = resolveForcedMode(device, packageName);
        if (forcedMode != -1) {
            return forcedMode;
        }

        switch (userSelectMode) {
            case 0:
                if (isSupportedDevice(device) && !isRestrictedPhone()) {
                    if (device.isUsbDevice()) {
                        return 3;
                    }
                    return 0;
                } else {
                    return 1;
                }

            case 1:
                return 1;

            case 2:
                return 2;

            // Auto mode, on a supported device and an unrestricted phone: a current Tmax gives 1
            // when the touch service is connected and otherwise -3, offering modes 1 then 0. Other
            // supported devices give 3 over USB, or else 0.
            case -2:
                if (isSupportedDevice(device) && !isRestrictedPhone()) {
                    if (DeviceNameUtils.isCurrentTmax()) {
                        if (!isServiceReady()) {
                            availableModes = Arrays.asList(1, 0);
                            return -3;
                        }

                        return 1;
                    }

                    if (device.isUsbDevice()) {
                        return 3;
                    }

                    return 0;
                } else {
                    return 1;
                }
        }

        return -1;
    }

    /**
     * Non-null only after the latest resolveMode call returned -3.
     */
    public List<Integer> getAvailableModes() {
        return availableModes;
    }


    /******************************************************************************/
    /************************** strategy related methods **************************/
    /******************************************************************************/
    public Strategy obtainStrategy(int mode, Context context, HJDevice hjDevice, String packageName) {
        // The colour follows the mode as passed, before any strategy is built, so -2 shows the
        // auto colour while createStrategy builds DefaultGameStrategy for it.
        MelvivanLog.info("HjStrategyHelper", "strategy:%s", mode);
        applyModeColor(context, mode);
        int realMode = selectStrategyMode(packageName, mode);
        return createStrategy(realMode, context, hjDevice, packageName);
    }


    /**
     * Does not store the default it builds, so each call made while currentStrategy is null
     * returns a new DefaultGameStrategy.
     */
    public Strategy currentOrDefaultStrategy(Context context, HJDevice hjDevice, String packageName) {
        return currentStrategy == null ? new DefaultGameStrategy(context, hjDevice, packageName) : currentStrategy;
    }

    public boolean isSupportedDevice(HJDevice device) {
        if (device == null) {
            return false;
        }

        return DeviceNameUtils.isD4FamilyDevice(device);
    }

    /**
     * True when Build.MODEL is in the configured not-supported list; otherwise true when
     * Build.HARDWARE starts with mt or Build.BOARD contains 653.
     */
    public boolean isRestrictedPhone() {
        if (modelStrategy != null
                && modelStrategy.getUtman() != null
                && modelStrategy.getUtman().getNotSupportPhone() != null
                && modelStrategy.getUtman().getNotSupportPhone().contains(Build.MODEL)) {
            return true;
        } else return Build.HARDWARE.startsWith("mt") || Build.BOARD.contains("653");

    }

    public boolean isServiceReady() {
        return TouchServiceHub.getInstance().getConnection().isConnected();
    }

    /**
     * Looks up the exact package name in the configured freeze list; returns false when any level
     * of that configuration is missing.
     */
    public boolean isFreezeGame(String packageName) {
        if (modelStrategy != null
                && modelStrategy.getGoplay() != null
                && modelStrategy.getGoplay().getFreezeGameList() != null) {
            return modelStrategy.getGoplay().getFreezeGameList().contains(packageName);
        }
        return false;
    }


    /******************************************************************************/
    /****************************** util methods **********************************/
    /******************************************************************************/

    private void applyModeColor(Context context, int mode) {
        // Resolves the colour resource from getModeColorRes to a colour value and posts it in the
        // extra built by CircularRingImageView.makeShowExtra.
        int color = context.getResources().getColor(getModeColorRes(mode));
        RxBus.getInstance().post(CircularRingImageView.makeShowExtra(color));
    }

    /**
     * The colour of a strategy mode, as the mode ring shows it.
     */
    public static int getModeColorRes(int mode) {
        // Modes 0 and 3 share the utman colour; -1, -3 and any unlisted mode fall back to
        // colorPrimary.
        int colorRes;
        switch (mode) {
            case 0:
                colorRes = R.color.color_game_model_utman;
                break;
            case 3:
                colorRes = R.color.color_game_model_utman;
                break;
            case 1:
                colorRes = R.color.color_game_model_xiaoy;
                break;
            case 2:
                colorRes = R.color.color_game_model_goplay;
                break;
            case -2:
                colorRes = R.color.color_game_model_auto;
                break;
            default:
                colorRes = R.color.colorPrimary;
        }
        return colorRes;
    }

    public interface Strategy {

        /**
         * Check whether the strategy match the input condition.
         */
        default boolean matches(int mode, HJDevice device, String packageName) {
            // Device and package each count as equal when both are null, or when both are non-null
            // and equal; only then is the mode compared. For example, a strategy built for device
            // D and package p fails for the same D with a null package.
            if (getDevice() != null && device != null) {
                if (!getDevice().equals(device)) {
                    return false;
                }
            }
            if (getDevice() != null && device == null) {
                return false;
            } else if (getDevice() == null && device != null) {
                return false;
            }
            if (getPackageName() != null && packageName != null) {
                if (!getPackageName().equals(packageName)) {
                    return false;
                }
            }
            if (getPackageName() != null && packageName == null) {
                return false;
            } else if (getPackageName() == null && packageName != null) {
                return false;
            }
            return getMode() == mode;
        }

        me.yokeyword.fragmentation.ISupportFragment getFragmentDelegate();

        void attachPresenter(LoadingPresenter mainPresenter);

        void apply(ParamsBean config, Object... objects);

        void release();

        int getMode();

        HJDevice getDevice();

        String getPackageName();

        boolean isReady();

    }

    /**
     * Returns the requested mode unchanged; packageName does not affect the result.
     */
    private int selectStrategyMode(String packageName, int strategy) {
        return strategy;
    }
}
