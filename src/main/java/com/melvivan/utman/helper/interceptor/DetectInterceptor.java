/*
 * Prepares screen detection before a game launch. It always stops the first detect manager, clears
 * the detect-enabled runtime flag and shows the second manager's float, then decides whether
 * detection runs: only for a K5 device, one specific package and a preference that defaults to
 * true. If detection is wanted but the firmware is below 31.8.478, a dialog is shown whose confirm
 * proceeds without detection. When detection runs, it turns on the K5 switch, preloads gun data in
 * the background, initialises a detector for the package and starts a screen capture whose
 * ImageReader is passed to the detect managers before chain.proceed.
 */
package com.melvivan.utman.helper.interceptor;

import android.content.DialogInterface;
import android.media.ImageReader;
import android.support.v7.app.AlertDialog;

import com.norlario.screenop.ScreenCapture;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.cvdetect.CvDetectConfig;
import com.melvivan.cvdetect.CvDetectInitializer;
import com.melvivan.cvdetect.CvDetector;
import com.melvivan.cvdetect.ImageFinder;
import com.melvivan.detect.hpjy.GunForceStore;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import me.jessyan.autosize.AutoSizeCompat;

import app.touch.DetectManager;
import app.touch.DetectManager2;
import app.touch.K5ConnectionStrategy;
import app.touch.PrefsManager;
import app.touch.ThreadUtils;

public class DetectInterceptor implements MainGameItemHelper.Interceptor {

    private MainActivity activity;

    public DetectInterceptor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void intercept(Chain chain) {
        DetectManager.getInstance(activity).stop();
        HjApp.getInstance().getRuntimeState().setDetectEnabled(false);
        DetectManager2.getInstance(HjApp.getInstance().getApplicationContext()).showFloat();
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The data handler is cast only for a K5 device; a K5 whose handler is not a
        // K5ConnectionStrategy would throw ClassCastException here.
        K5ConnectionStrategy connectionStrategy = hjDevice != null && hjDevice.isK5() ?
                (K5ConnectionStrategy) hjDevice.getUsbConnection().getDataHandler() : null;
        // The non-short-circuit & evaluates every operand, so the preference is read even when the
        // strategy is null; for booleans the result equals that of &&.
        boolean useAi = connectionStrategy != null & "com.tencent.tmgp.pubgmhd".equals(chain.getAppInfo2().getPkgName())
                & (boolean) PrefsManager.getInstance().getValue("sp_useai_detect", true);
        // Requires a selected device whose version compares at or above 31.8.478.
        boolean canUseAi = hjDevice != null && hjDevice.getDeviceVersion().compareTo(new DeviceVersionBean(31, 8, 478)) >= 0;
        // Size adaptation is cancelled on the activity resources before the AlertDialog is built
        // from them.
        AutoSizeCompat.cancelAdapt(activity.getResources());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("固件版本不支持智能识别")
                .setMessage("您的k5当前固件版本过低，不支持智能识别，想要体验智能识别需要先升级最新固件。是否在没有智能识别的模式下依然继续游戏？")
                .setPositiveButton(R.string.confirm, (dialog, which) -> onConfirmClick(chain, dialog, which))
                .setNegativeButton(R.string.cancel, DetectInterceptor::onCancelClick);
        // Cancel does nothing, so in this case the chain stops here unless the user confirms.
        if (useAi && !canUseAi) {
            builder.create().show();
            return;
        }
        // After the early return above, useDetect always equals useAi.
        boolean useDetect = canUseAi & useAi;
        // The detect configuration is written for every path that reaches here, on or off.
        CvDetectConfig.setAllEnabled(HjApp.getInstance().getApplicationContext(), useDetect);
        if (!useDetect) {
            chain.proceed(chain.getAppInfo2());
            // The chain is proceeded before the K5 switch is turned off.
            if (connectionStrategy != null) {
                connectionStrategy.setK5Switch(false);
            }
            return;
        } else {
            HjApp.getInstance().getRuntimeState().setDetectEnabled(true);
        }
        // connectionStrategy is non-null here because useAi could only be true with it set.
        connectionStrategy.setK5Switch(true);
        ThreadUtils.runInBackground(this::initDetector);
        if ("com.tencent.tmgp.pubgmhd".equals(chain.getAppInfo2().getPkgName())) {
            CvDetector.initialize(activity);
        } else if ("com.tencent.tmgp.sgame".equals(chain.getAppInfo2().getPkgName())) {
            CvDetectInitializer.init(activity);
        }
        // The capture keeps the screen's aspect ratio at the detector's reference height.
        int height = ImageFinder.getRefHeight();
        int width = calcPreviewWidth(height);
        // Capture errors go to the global exception handler, and the chain is then never
        // proceeded.
        ScreenCapture.capture(activity, width, height)
                .subscribe(imgReader -> onImageReader(chain, imgReader), GlobalExceptionHelper.getInstance());
    }

    private static void onConfirmClick(Chain chain, DialogInterface dialog, int which) {
        chain.proceed(chain.getAppInfo2());
    }

    private void initDetector() {
        GunForceStore.preloadGunData(activity.getApplicationContext());
    }

    /**
     * Runs on whichever thread the capture emits on, which the log records; both managers are
     * started and given the reader before the chain proceeds.
     */
    private void onImageReader(Chain chain, ImageReader imgReader) {
        MelvivanLog.info("DetectInterceptor", "获取到imageReader的线程：" + Thread.currentThread().getName());
        DetectManager.getInstance(activity).start();
        DetectManager.getInstance(activity).setImageReader(imgReader);
        DetectManager2.getInstance(activity.getApplicationContext()).startDetect(chain.getAppInfo2().getPkgName());
        chain.proceed(chain.getAppInfo2());
    }

    private int calcPreviewWidth(int previewHeight) {
        int[] size = ScreenUtils2.getScreenSizeArray(activity, true);
        // Multiplying before dividing keeps precision in integer math; for example height 720 with
        // size 2400 by 1080 gives 720 * 2400 / 1080 = 1600.
        int width = previewHeight * size[0] / size[1];
        return width;
    }

    private static void onCancelClick(DialogInterface dialog, int which) {

    }
}
