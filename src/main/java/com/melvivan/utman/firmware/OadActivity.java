/*
 * Drives a firmware update screen through one or more rounds. prepare reads the selected device,
 * and findBinPath (run on the io scheduler) picks a bin file and advances procedure. The file is
 * then verified and handed to HJDeviceManager.startFirmwareUpdate, and the OAD listeners report
 * progress back. When a round ends before the final procedure, onDone rescans, and
 * OadConnectionCallback calls prepare again once the same device reconnects. A missing or invalid
 * file starts HjFwDownloadService, whose EventBus status 2 re-enters prepare(true). The fields
 * procedure, executing, canReconnect and handler are shared across all these paths, and stopScan
 * clears every pending handler task.
 */
package com.melvivan.utman.firmware;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.base.utils.StringUtils;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.common.SimpleDialogFragment;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.oad.NoOpLogListener;
import com.melvivan.utman.hjdevice.oad.OadBroadcasts;
import com.melvivan.utman.hjdevice.oad.OadEventListener;
import com.melvivan.utman.hjdevice.oad.OadLogListener;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.widget.FloatingNumProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.PrefsManager;
import io.reactivex.functions.Consumer;
import app.touch.SettingStore;
import io.reactivex.ObservableSource;
import app.touch.ToastUtil;
import app.touch.UpgradeCache;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity for launch OAD activity.
 * Handle HJDeviceMgr's events, update nessesary UI.
 */
@Route(path = "/ui/dev/fw_writing")
public class OadActivity extends AppCompatActivity {
    /**
     * Procedure step values. findBinPath sets procedure to the step it just chose a file for,
     * prepare(true) steps it back by one, and isFinalProcedure and onDone read it. Checks compare
     * with <= PROCEDURE_IMG_B and > PROCEDURE_UNKNOWN, so PROCEDURE_A_EQUAL_B deliberately sits
     * below zero.
     */
    static final int PROCEDURE_UNKNOWN = 0;
    private static final int PROCEDURE_A_EQUAL_B = -1;
    private static final int PROCEDURE_IMG_B = 1;
    private static final int PROCEDURE_TRANSFORM_B = 2;
    private static final int PROCEDURE_AS_MODE = 3;
    private static final int PROCEDURE_IMG_BB = 4;

    private static final String TAG = "OadActivity";
    private static final String EXTRA_FW_VERSION = "fw_version";
    private static final String EXTRA_IS_CHIP_559 = "com.melvivan.utman.oad.IS_CHIP559";
    private static final String EXTRA_FW_BEAN = "com.melvivan.fw_bean";
    private static final String EXTRA_TARGET_MODE = "com.melvivan.fw_target_mode";
    private static final String EXTRA_IS_RECONNECT = "com.melvivan.fw.reconnect";

    /**
     * Marker values that findBinPath returns in place of a bin path when a needed file is missing.
     * onVerifyResult starts a download when verifying such a value fails and a download is
     * allowed.
     */
    private static final String REDOWNLOAD_ALL = "com.melvivan.fw_redownload";
    private static final String REDOWNLOAD_AS = REDOWNLOAD_ALL + ":as";
    private static final String REDOWNLOAD_BT = REDOWNLOAD_ALL + ":bt";
    private static final String REDOWNLOAD_BB = REDOWNLOAD_ALL + ":bb";

    /**
     * Launch OAD directly, will search local file, download only if need.
     */
    public static void launch(Context mContext, String ver, int is559) {
        Intent intent = new Intent(mContext, OadActivity.class);
        intent.putExtra(EXTRA_FW_VERSION, ver);
        intent.putExtra(EXTRA_IS_CHIP_559, is559);
        mContext.startActivity(intent);
    }

    /**
     * Launch OAD with one specified firmware.
     */
    public static void launch(Context mContext, HistoryFwBean histBean, int is559) {
        Intent intent = new Intent(mContext, OadActivity.class);
        intent.putExtra(EXTRA_FW_BEAN, histBean);
        intent.putExtra(EXTRA_IS_CHIP_559, is559);
        mContext.startActivity(intent);
    }

    /**
     * Set from the launch extra or from an old-version URL in findBinPath, and cleared once a
     * download reports status. While non-null, startDownload fetches this firmware instead of the
     * override download.
     */
    private HistoryFwBean historyBean;
    private String currentName;
    String currentAddress;
    String fwVersion;
    /**
     * Non-zero switches isBinValid to the database MD5 check and makes findBinPath return the
     * dataCompatImg file.
     */
    private int chip559;
    private FloatingNumProgressBar progressBar;

    TextView infoText;
    TextView speedText;
    TextView logText;
    private ImageView deviceIcon;
    private Button exitButton;
    /**
     * Holds the path and verification subscriptions; onDestroy disposes it so their results do not
     * reach a destroyed activity.
     */
    private CompositeDisposable disposables;
    /**
     * Used only in the imgBb branch of findBinPath, where a missing target version falls back to
     * the last chosen or the newest local file.
     */
    private boolean reconnect;

    /**
     * Allows exactly one re-download after error 4108 for the life of the activity.
     */
    private boolean retried;
    /**
     * Set by executeUpdate and cleared by onPathResolved, onDone, the 4108 re-download, a scan
     * match and connection changes of the same device. prepare returns early while it is set.
     */
    boolean executing;

    /**
     * Defaults to 1. Value 4 selects the multi-step path through the As, Bt and Bb images in
     * prepare and findBinPath.
     */
    int targetMode;

    /**
     * Last part number from onSecondaryProgress, shown in the onProgress status text.
     */
    private int partIndex;
    int procedure = PROCEDURE_UNKNOWN;

    private OadLogListener logListener = new NoOpLogListener() {

        @Override
        public void onLog(String tag, int priority, String fmt) {
            // Only messages of priority 10 or more are appended, but the scroll check runs for
            // every message. Example: 20 lines of 30 px give 600, so a 400 px view scrolls to 200
            // and keeps the last line visible.
            if (priority >= 10) {
                logText.append(fmt + "\n");
            }
            int bottom = logText.getLineCount() * logText.getLineHeight();
            if (bottom > logText.getHeight()) {
                logText.scrollTo(0, bottom - logText.getHeight());
            }
        }
    };
    private IDevConnectionChangeCallback.Stub connectionCallback = new OadConnectionCallback(this);
    Handler handler;

    /**
     * Finds the updated device again after it reboots. Only batched results act; single results
     * and scan failures are ignored.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // ignore
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batches delivered after stopScan has cleared the flag are dropped, so one scan
            // starts the device service at most once.
            if (!scanning) {// double check
                return;
            }
            for (ScanResult result : results) {
                MelvivanLog.info(TAG, "onBatchScanResults, connection:%s(%s), current:%s.",
                        result.getDevice().getName(), result.getDevice().getAddress(), currentAddress);
                // A match restarts the device service and clears executing so the next prepare can
                // flash. It also stops scanning.
                if (isSameDevice(result.getDevice())) {
                    executing = false;
                    HJDeviceManager.getInstance().startServiceForDevice(OadActivity.this, result.getDevice());
                    stopScan();
                    // Posted after stopScan because stopScan removes every handler task. If no
                    // connection callback clears the handler within 15 seconds, the reconnect
                    // dialog appears.
                    handler.postDelayed(this::onRetry, 15_000);
                    break;
                }
            }
        }

        private void onRetry() {
            showReconnectDialog();
        }

        @Override
        public void onScanFailed(int errorCode) {
            // ignore
        }
    };
    /**
     * Kept as one instance so removeCallbacks can cancel it when scanAndConnect restarts the
     * timeout.
     */
    private Runnable scanTimeoutRunnable = this::onScanTimeout;
    private boolean scanning;
    /**
     * Decides whether the next reconnect dialog offers a retry. showReconnectDialog clears it;
     * onDone and the disconnect handling in OadConnectionCallback set it again.
     */
    boolean canReconnect = true;
    private int chipType;
    private AnimatorSet animatorSet;

    boolean isSameDevice(BluetoothDevice device) {
        // Three ways to match. First, addresses are equal from the fourth character on, so
        // "AA:11:22:33:44:55" matches "BB:11:22:33:44:55". Second, FirmwareUtils.convertAddress of
        // the scanned address equals currentAddress. Third, both names give type 3 from
        // getDevTypeByName and are equal directly or after StringUtils.convertName; since && binds
        // tighter than ||, those conditions form one clause. currentAddress must already be set by
        // prepare.
        return device.getAddress().substring(3).equals(currentAddress.substring(3))
                || FirmwareUtils.convertAddress(device.getAddress()).equals(currentAddress)
                || DeviceNameUtils.getDevTypeByName(device.getName()) == 3 && DeviceNameUtils.getDevTypeByName(currentName) == 3
                && (device.getName().equals(currentName) || device.getName().equals(StringUtils.convertName(currentName)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subscribed from the start so download status reaches onDownloadingStatusFeedback;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        disposables = new CompositeDisposable();
        // Main-looper handler shared by scan timeouts, retry dialogs, the 99% check, and the
        // delayed prepare and rescans posted by OadConnectionCallback.
        handler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        fwVersion = mIntent.getStringExtra(EXTRA_FW_VERSION);
        chip559 = mIntent.getIntExtra(EXTRA_IS_CHIP_559, 0);
        historyBean = mIntent.getParcelableExtra(EXTRA_FW_BEAN);
        targetMode = mIntent.getIntExtra(EXTRA_TARGET_MODE, 1);
        reconnect = mIntent.getBooleanExtra(EXTRA_IS_RECONNECT, false);
        setContentView(R.layout.activity_oad);
        // A chosen firmware's version replaces the version extra, so findBinPath and isBinValid
        // look for that version.
        if (historyBean != null) {
            fwVersion = historyBean.getVersion();
        }

        // setting last click version.
        if (!TextUtils.isEmpty(fwVersion)) {
            // findBinPath reads and removes this key when it reconnects into the imgBb step
            // without a target version.
            PrefsManager.getInstance().putValue("sp_last_choosed_ver", fwVersion);
            MelvivanLog.debug("setmVer:" + fwVersion);
        }

        infoText = findViewById(R.id.oadInfoTextView);
        showInfo("");
        progressBar = findViewById(R.id.oadProgressBar);
        speedText = findViewById(R.id.oadSpeedTextView);
        speedText.setText("");
        logText = findViewById(R.id.oadLogTextView);
        logText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Half transparent until onIdentified makes it opaque.
        progressBar.setAlpha(0.5f);
        deviceIcon = findViewById(R.id.oad_device_icon);
        // The icon comes from the selected Bluetooth device when there is one; otherwise the
        // layout's icon stays.
        if (HJDeviceManager.getInstance().getSelectedBluetoothDevice() != null) {
            deviceIcon.setImageResource(new DeviceTypeInfo(HJDeviceManager.getInstance().getSelectedBluetoothDevice()).getHomeIconRes());
        }
        exitButton = findViewById(R.id.oad_exit_btn);
        exitButton.setOnClickListener(this::onExitClicked);

        MelvivanLog.info(TAG, "onCreate, target:%d; ver:%s.", targetMode, fwVersion);

        // Both listeners are registered before prepare, so progress and connection events from an
        // update started by prepare are not missed.
        setupOadListeners();
        registerConnectionCallback();
        prepare(false);
    }

    private void onExitClicked(View view) {
        finish();
    }

    private void registerConnectionCallback() {
        HJDeviceManager.getInstance().registerDeviceConnectionChangeCallback(connectionCallback);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        HJDeviceManager.getInstance().unregisterDeviceConnectionChangeCallback(connectionCallback);
        disposables.dispose();
        // Drops pending scans, dialogs, prepares and stuck checks so none runs after destroy. The
        // scanner is stopped only if a scan is running.
        handler.removeCallbacksAndMessages(null);
        if (scanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            scanning = false;
        }
        super.onDestroy();
    }

    /**
     * Shows the given text as a warning. onDownloadingStatusFeedback only reacts while infoText
     * holds fw_update_downloading_bin or fw_update_bin_size_invalid_re_download, so callers pass
     * one of those. With historyBean set, that firmware is downloaded; otherwise the override
     * download runs.
     */
    private void startDownload(int resid) {
        showStatus(getString(resid), 4);
        if (historyBean != null) {
            HjFwDownloadService.startHistoryDownload(this, historyBean, chip559 != 0, true);
        } else {
            HjFwDownloadService.startDownloadOverride(this, true);
        }
        EventBus.getDefault().post(new EventMessage("com.melvivan.event.CHECK_FW_DOWNLOAD_STATUS", 0));
    }

    private void showInfo(String info) {
        showStatus(info, 3);
    }

    /**
     * Level 4 uses the warning colour. Level 5 uses the error colour and also re-enables the exit
     * button and lets the screen turn off. Any other level uses the info colour.
     */
    private void showStatus(String info, int level) {
        switch (level) {
            case 4:
                infoText.setTextColor(ContextCompat.getColor(this, R.color.oad_info_level_w));
                break;
            case 5:
                infoText.setTextColor(ContextCompat.getColor(this, R.color.oad_info_level_e));
                setButtonsEnabled(true);
                break;
            case 3:
            default:
                infoText.setTextColor(ContextCompat.getColor(this, R.color.oad_info_level_i));
                break;
        }
        infoText.setText(info);
    }

    private void showInfo(int resInfo) {
        showStatus(getString(resInfo), 3);
    }

    /**
     * Starts or resumes one update round. postDelay is true only after a finished download (status
     * 2); it then steps procedure back by one so findBinPath re-selects the step whose file was
     * missing. Example: PROCEDURE_IMG_BB (4) becomes PROCEDURE_AS_MODE (3), which leads the info
     * == null branch to imgBb again. Values 0 and -1 are left unchanged.
     */
    void prepare(boolean postDelay) {
        stopIconAnimation();
        // Closes a reconnect dialog left over from an earlier round.
        removeFragment(String.valueOf(226));
        HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (dev == null) {
            MelvivanLog.info(TAG, "No connection connected, cancel preparation.");
            Toast.makeText(this, getString(R.string.dev_info_invalid_device_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stopping the scan also cancels every pending handler task, including the 15-second retry
        // dialog.
        stopScan();

        // A running update is not restarted.
        if (executing) return;
        if (postDelay) {
            if (procedure > PROCEDURE_UNKNOWN) procedure--;
        }
        currentAddress = dev.getDeviceAddress();
        currentName = dev.getDeviceName();
        chipType = FirmwareUtils.getVersionCode(dev);

        MelvivanLog.info(TAG, "prepare:%d/%d; curVer:%s.", procedure, targetMode, dev.getDeviceVersion());
        // In target mode 4, a device that should have reached the Bt step but does not report a
        // 7.x version is not flashed further; the user is asked to reconnect instead.
        if (targetMode == 4 && procedure == PROCEDURE_TRANSFORM_B && !isVersion7(dev)) {
            showReconnectDialog();
            return;
        }
        // First pass in target mode 4 for a device older than 8 and outside the listed versions.
        // The device is reset and procedure jumps to PROCEDURE_AS_MODE. Nothing is flashed now;
        // the next file is chosen by the prepare that follows reconnection.
        if (targetMode == 4 && !postDelay && isOlderThan8(dev)
                && !dev.getDeviceVersion().toString().equals("8.0.720")
                && !(dev.getDeviceType() == 8 && (dev.getDeviceVersion().toString().equals("8.5.883")
                || dev.getDeviceVersion().toString().equals("8.5.891")
                || dev.getDeviceVersion().toString().equals("8.5.875")
                || dev.getDeviceVersion().toString().equals("8.5.879")))) {
            dev.getConnection().sendReset();
            MelvivanLog.info(TAG, "changed to As mode, waiting for re-connect...");
            // This exact status text later makes showReconnectDialog report that the As-mode
            // device cannot be found.
            showStatus(getString(R.string.oad_procedure_changed_to_as_mode), 4);
            procedure = PROCEDURE_AS_MODE;
            setButtonsEnabled(false);
            return;
        }
        boolean fromReconnect = postDelay;
        // defer makes findBinPath run at subscription time on the io scheduler, not on the main
        // thread while the chain is built. The path returns on the main thread, and fromReconnect
        // carries postDelay into the lambda.
        disposables.add(Observable.defer((Callable<ObservableSource<String>>) () -> resolveBinPath(dev))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) path -> onPathResolved(fromReconnect, path),
                        (Consumer<Throwable>) OadActivity::onPathError)
        );
    }

    private ObservableSource<String> resolveBinPath(HJDevice dev) {
        return Observable.just(findBinPath(this, dev, fwVersion, chip559 != 0));
    }

    private void onPathResolved(boolean postDelay, String path) {
        // resolve fw path
        MelvivanLog.info(TAG, "prepare, path:%s(address:%s).", path, currentAddress);
        // A null path stops here with only the log line. A download is allowed only when postDelay
        // is false, so a file still invalid after a download leads to the failure dialog instead
        // of another download. An empty path also ends in that dialog.
        if (path != null) {
            executing = false;
            verifyAndExecute(path, !postDelay, 0);
        }
    }

    private static void onPathError(Throwable e) {
        MelvivanLog.debug(TAG, "findBinPath, error:", e);
    }

    /**
     * A call while scanning only restarts the 10-second timeout. Otherwise the icon starts pulsing
     * and an unfiltered scan begins; matching is left to isSameDevice in onBatchScanResults.
     */
    final void scanAndConnect() {
        if (scanning) {
            handler.removeCallbacks(scanTimeoutRunnable);
            handler.postDelayed(scanTimeoutRunnable, 10_000); // restart the timeout.
            return;
        }
        MelvivanLog.info(TAG, "scanAndConnect ....... ");
        startIconAnimation();

        BluetoothLeScannerCompat mScaner = BluetoothLeScannerCompat.getScanner();
        // The 750 ms report delay makes results arrive as batches in onBatchScanResults, the only
        // callback that acts. Hardware batching and filtering are switched off.
        ScanSettings mScanSettings = new ScanSettings.Builder().setScanMode(2)
                .setReportDelay(750L)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .build();
        // An empty filter list reports every advertiser.
        List<ScanFilter> filters = new ArrayList<>();
        try {
            mScaner.startScan(filters, mScanSettings, scanCallback);
            handler.postDelayed(scanTimeoutRunnable, 10_000);
            scanning = true;
        } catch (IllegalStateException ex) {
            stopIconAnimation();
            showReconnectDialog();
        }
    }

    /**
     * Runs 10 seconds after the scan started or was last restarted. A match has already called
     * stopScan, which removes this task, so only a scan still running gets the dialog.
     */
    private void onScanTimeout() {
        if (scanning) {
            showReconnectDialog();
            stopScan();
        }
    }

    /**
     * Returns early when the icon is missing or a view animation is attached. The AnimatorSet is
     * built once and reused. Its three animators reverse forever, pulsing alpha from 1 to 0.3 and
     * scale from 1 to 0.85, 2500 ms each way.
     */
    private void startIconAnimation() {
        if (deviceIcon == null || deviceIcon.getAnimation() != null) {
            return;
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(2500L);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(deviceIcon, "alpha", 1f, 0.3f);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(deviceIcon, "scaleX", 1f, 0.85f);
            scaleAnimatorX.setRepeatMode(ValueAnimator.REVERSE);
            scaleAnimatorX.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(deviceIcon, "scaleY", 1f, 0.85f);
            scaleAnimatorY.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimatorY.setRepeatMode(ValueAnimator.REVERSE);
            animatorSet.play(alphaAnimator)
                    .with(scaleAnimatorX)
                    .with(scaleAnimatorY);
        }
        animatorSet.start();
    }

    /**
     * Cancelling leaves the properties wherever the pulse stopped, so they are reset to full size
     * and opacity.
     */
    private void stopIconAnimation() {
        if (deviceIcon != null && animatorSet != null) {
            animatorSet.cancel();
            deviceIcon.setScaleX(1f);
            deviceIcon.setScaleY(1f);
            deviceIcon.setAlpha(1f);
        }
    }

    /**
     * Shows the single reconnect dialog (tag 226) and an error status. If infoText still shows the
     * As-mode notice, the message is oad_cannot_search_as_device. Otherwise a set canReconnect
     * gives the unbond reminder with a chipType-specific animation, and a cleared flag gives the
     * termination message.
     */
    private void showReconnectDialog() {
        int devAnimImg = -1;
        String message;
        removeFragment(String.valueOf(226));
        // Once state is saved, no dialog is shown and canReconnect keeps its value; only the
        // status line below changes.
        if (getSupportFragmentManager().isStateSaved()) {
            // the dialog cannot be shown after the state is saved.
        } else {

            if (!infoText.getText().toString().equals(getString(R.string.oad_procedure_changed_to_as_mode))) {
                if (canReconnect) {
                    message = getString(R.string.oad_reconnect_timeout_unbond_remind);
                    switch (chipType) {
                        case 12:
                            devAnimImg = R.drawable.animated_unbond_tmax_2;
                            break;
                        case 15:
                            devAnimImg = R.drawable.animated_unbond_nano2;
                            break;
                        case 11:
                            devAnimImg = R.drawable.animated_unbond_npro2_2;
                            break;
                        case 14:
                            devAnimImg = R.drawable.animated_unbond_xmax_2;
                            break;
                        case 10:
                        case 16:
                            devAnimImg = R.drawable.animated_unbond_kmax2;
                            break;
                        default:
                            devAnimImg = R.drawable.animated_unbond_king3;
                            break;
                    }
                } else {
                    message = getString(R.string.oad_reconnect_failed_and_terminated);
                }
            } else {
                message = getString(R.string.oad_cannot_search_as_device);
            }

            final boolean retry = canReconnect;
            SimpleDialogFragment dialog = SimpleDialogFragment.newInstanceWithScale(226,
                    getString(R.string.dialog_title_common),
                    message,
                    null,
                    "", "",
                    devAnimImg, 0);
            dialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                @Override
                public void onConfirm(CharSequence tag, int which) {
                    // The retry choice is taken from canReconnect when the dialog is built.
                    if (!retry) {
                        stopScan();
                        stopIconAnimation();
                    } else {
                        scanAndConnect();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), String.valueOf(226));
            // A termination dialog ends the scan and the animation at once instead of waiting for
            // the confirm button.
            if (!canReconnect) {
                stopIconAnimation();
                stopScan();
            }
            // Only the first dialog offers a retry. Later ones report termination until onDone
            // or a disconnect sets the flag again.
            canReconnect = false;
        }
        // Reads the flag after the block. When a dialog was just shown the flag is false, so the
        // status reads as terminated. Level 5 also re-enables the exit button.
        message = canReconnect ? getString(R.string.oad_reconnect_timeout_unbond_remind)
                : getString(R.string.oad_reconnect_failed_and_terminated);
        showStatus(message, 5);
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after state is saved, where a plain
     * commit would throw.
     */
    private void removeFragment(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
    }

    private void stopScan() {
        // All handler tasks are cleared even after destroy. Any pending prepare, timeout, retry
        // dialog or 99% check is dropped with them.
        handler.removeCallbacksAndMessages(null);
        if (isDestroyed()) return;

        MelvivanLog.info(TAG, "stopScan...");
        BluetoothLeScannerCompat mScaner = BluetoothLeScannerCompat.getScanner();
        mScaner.stopScan(scanCallback);
        scanning = false;
    }

    private void verifyAndExecute(String path, boolean needDownload, int code) {
        if (path == null) {
            ToastUtil.showToast(this, "path null", Toast.LENGTH_SHORT);
            return;
        }
        // Verification reads the file, so it runs on the io scheduler. The position of subscribeOn
        // in the chain does not matter, and the result arrives on the main thread.
        disposables.add(Observable.defer((Callable<ObservableSource<Boolean>>) () -> verifyBin(path))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) valid -> onVerifyResult(path, needDownload, code, valid),
                        (Consumer<Throwable>) OadActivity::onVerifyError)
        );
    }

    private ObservableSource<Boolean> verifyBin(String path) {
        return Observable.just(isBinValid(path));
    }

    /**
     * A valid file starts the update. An invalid one with a download allowed and a non-empty path
     * starts a download; otherwise a failure dialog (tag 227) shows the path and code, which the
     * only caller passes as 0. Example: a REDOWNLOAD_BB marker from the first prepare triggers a
     * download, while the same result after prepare(true) shows the dialog.
     */
    private void onVerifyResult(String path, boolean needDownload, int code, Boolean isValid) {
        MelvivanLog.info(TAG, "checkAndExecute, valid:%b; executed:%b.", isValid, executing);
        if (isValid) {
            executeUpdate(path);
        } else {
            if (needDownload && !TextUtils.isEmpty(path)) {
                startDownload(R.string.fw_update_downloading_bin);
            } else {
                removeFragment(String.valueOf(227));
                if (getSupportFragmentManager().isStateSaved()) {
                    // ignore
                } else {
                    SimpleDialogFragment failDialog = SimpleDialogFragment.newInstance(227,
                            getString(R.string.dialog_title_common),
                            getString(R.string.fw_bin_file_download_failed, path, code),
                            null, "");
                    failDialog.setListener(new SimpleDialogFragment.DefaultCallback() {
                                @Override
                                public void onConfirm(int which) {
                                    // do nothing
                                }
                            });
                    failDialog.show(getSupportFragmentManager(), String.valueOf(227));
                }
            }
        }
    }

    private static void onVerifyError(Throwable e) {
        MelvivanLog.debug(TAG, "check bin file error", e);
    }

    /**
     * With chip559 set, the MD5 recorded in the database for chipType, argument 1 and fwVersion
     * decides. Without a recorded checksum, existence is enough, and a hashing exception means
     * invalid. Otherwise the file must exist and the byte count from available() must be a
     * multiple of 4: 4096 bytes passes, 4097 fails.
     */
    private boolean isBinValid(String path) {
        if (chip559 != 0) {
            // check the md5 checksum recorded in db.
            String checksum = HjDbManager.get().db().accessFwInfo().getFirstBinMd5Checksum(
                    chipType, 1, fwVersion
            );
            if (!TextUtils.isEmpty(checksum)) {
                try {
                    String binMd5 = FileUtils.getFileMd5(path);
                    MelvivanLog.info(TAG, "checksum check, chip:%d; ver:%s; bin(%s) while db(%s)", chipType, fwVersion,
                            binMd5, checksum);
                    return TextUtils.equals(checksum, binMd5);
                } catch (NoSuchAlgorithmException | IOException e) {
                    MelvivanLog.debug(TAG, "invalid bin file:" + path, e);
                }
            } else {
                return new File(path).exists();
            }

            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // The stream is opened only to read available(), and finally closes it on every path.
        InputStream is = null;
        boolean valid = false;
        try {
            is = new FileInputStream(f);
            if (is.available() % 4 == 0) {
                valid = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return valid;
    }

    /**
     * Reacts only while infoText shows one of the two texts set by startDownload, so status for
     * downloads started elsewhere is ignored. Statuses 0, 1 and 8 log progress, and 3 to 7 log
     * feedback only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadingStatusFeedback(EventMessage msg) {
        if (TextUtils.equals(msg.getAction(), "com.melvivan.event.NOTIFY_FW_DOWNLOAD_STATUS")) {
            MelvivanLog.info(TAG, "onDownloadingStatusFeedback, status:%d; info:%s.", msg.getStatus(), infoText.getText());
            if (infoText.getText().toString().equals(getString(R.string.fw_update_downloading_bin))
                    || infoText.getText().toString().equals(getString(R.string.fw_update_bin_size_invalid_re_download))) {
                // after download, always tempority use the latest download,
                historyBean = null;
                switch (msg.getStatus()) {
                    case 0:
                    case 1:
                    case 8:
                        logText.append(String.format(Locale.getDefault(), "downloading:%d(%s).\n", msg.getStatus(), msg.getMsg()));
                        break;
                    case 2:
                        logText.append(String.format(Locale.getDefault(), "download feedback:%d(%s)\n", msg.getStatus(), msg.getMsg()));
                        // Only this status continues the update. prepare(true) steps procedure
                        // back and allows no further download in this round.
                        prepare(true);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        logText.append(String.format(Locale.getDefault(), "download feedback:%d(%s)\n", msg.getStatus(), msg.getMsg()));
                        break;
                    default:
                        MelvivanLog.warn(TAG, "unkown status:%d.", msg.getStatus());
                        break;
                }
            }
        }
    }

    /**
     * The executing flag turns repeated calls into no-ops until something clears it. Scanning and
     * its timers stop before flashing, and disabling the button keeps the screen on.
     */
    private void executeUpdate(String path) {
        if (!executing) {
            executing = true;
            stopScan();
            HJDeviceManager.getInstance().startFirmwareUpdate(this, path, chip559);
            setButtonsEnabled(false);
        }
    }

    /**
     * Runs on the io scheduler through resolveBinPath, so UI changes go through runOnUiThread.
     * Returns a path, an empty string when nothing fits, or a REDOWNLOAD marker. It also advances
     * procedure and may set fwVersion or historyBean. Branch order matters: chip559 first, then
     * the target mode 4 As cases, then the listed versions, then the image slot from
     * getFirmwareInfo.
     */
    public String findBinPath(Context activity, HJDevice dev, String targetVer, boolean is559) {
        FirmwareInfo info = dev.getFirmwareInfo();
        String SDKDir = ServerConfig.firmwareDir;
        // The debug setting appends "P" to the firmware directory, so every path below uses that
        // directory.
        if ((Boolean) SettingStore.getInstance(activity).get("firmware_debug", false)) {
            SDKDir += "P";
        }
        String devTypeDir = FirmwareUtils.toHexByte(chipType);
        MelvivanLog.info(TAG, "findBinPath, fw info:%s; subType:(%d); devType:%s; procedure:%d/%d; targetVer:%s; curVer:%s.",
                info, dev.getDevSubType(), devTypeDir, procedure, targetMode, targetVer, dev.getDeviceVersion());
        // For target mode 4 with a chosen version, the versioned imgBb must be valid in the
        // firmware directory or, failing that, in the test directory. The directory where it is
        // found serves every later path. imgAs and imgBt are required only outside the test
        // directory.
        if (targetMode == 4 && !TextUtils.isEmpty(targetVer)) {
            // check BB: imgBb.bin
            String imgBbPath = FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgBb.bin"}), targetVer);
            if (!isBinValid(imgBbPath)) {
                SDKDir = ServerConfig.firmwareTestDir;
                imgBbPath = FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgBb.bin"}), targetVer);
                if (!isBinValid(imgBbPath)) {
                    runOnUiThread(this::showTargetBinMissing);
                    return REDOWNLOAD_BB;
                }
            }
            if (!SDKDir.equals(ServerConfig.firmwareTestDir)) {
                // check AS: imgAs.bin
                String imgAsPath = FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgAs.bin"});
                if (!isBinValid(imgAsPath)) {
                    runOnUiThread(this::showAsBinMissing);
                    return REDOWNLOAD_AS;
                }
                // check BT: imgBt.bin
                String imgBtPath = FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgBt.bin"});
                if (!isBinValid(imgBtPath)) {
                    runOnUiThread(this::showBtBinMissing);
                    return REDOWNLOAD_BT;
                }
            }
        }
        // chip559 devices get the versioned dataCompatImg file, and procedure is left unchanged.
        if (is559) {
            return FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "dataCompatImg.bin"}), targetVer);
        } else if (targetMode == 4 && (procedure == PROCEDURE_TRANSFORM_B || isVersion7(dev))) {
            procedure = PROCEDURE_AS_MODE;
            return FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgAs.bin"});
        } else if (dev.getDeviceVersion().toString().equals("8.0.720")
                || (dev.getDeviceType() == 8 && (dev.getDeviceVersion().toString().equals("8.5.883")
                || dev.getDeviceVersion().toString().equals("8.5.891")
                || dev.getDeviceVersion().toString().equals("8.5.875")
                || dev.getDeviceVersion().toString().equals("8.5.879")))) {
            procedure = PROCEDURE_AS_MODE;
            return FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgAs.bin"});
        } else if (info == null) {
            // After As mode, or for sub-type 31 in mode 4, imgBb is the final step, and
            // isFinalProcedure then returns true.
            if (procedure == PROCEDURE_AS_MODE || targetMode == 4 && dev.getDevSubType() == 31) {
                // As ->B mode, select imgBb.bin
                procedure = PROCEDURE_IMG_BB;
                // On reconnect without a target version, the version saved in onCreate is used and
                // removed from preferences. findLocalBin prefers a name containing it and
                // otherwise falls back to the newest file. With nothing saved, the newest local
                // imgBb sets fwVersion. If no file is found, REDOWNLOAD_ALL is returned and a
                // download follows.
                if (reconnect && TextUtils.isEmpty(targetVer)) {
                    String newBin = findMaxLocalBin(SDKDir, devTypeDir, "imgBb.bin");
                    fwVersion = (String) PrefsManager.getInstance().getValue("sp_last_choosed_ver", "");
                    PrefsManager.getInstance().removeKey(this, "sp_last_choosed_ver");
                    MelvivanLog.debug("getmVer:" + fwVersion);
                    if (TextUtils.isEmpty(fwVersion)) {
                        fwVersion = FirmwareUtils.extractVersion(newBin, "imgBb.bin");
                    } else {
                        newBin = findLocalBin(SDKDir, devTypeDir, "imgBb.bin", fwVersion);
                    }
                    MelvivanLog.debug("dddddd maxOrLastBinName" + newBin);
                    return TextUtils.isEmpty(newBin) ? REDOWNLOAD_ALL : FileUtils.joinPath(new String[]{SDKDir, devTypeDir, newBin});
                }
                return FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgBb.bin"}), targetVer);
            } else if (procedure == PROCEDURE_A_EQUAL_B || dev.getDevSubType() == 32) {
                // AequalB-> B mode
                procedure = PROCEDURE_IMG_B;
                devTypeDir = FirmwareUtils.toHexByte(16);
                if (TextUtils.isEmpty(targetVer)) {
                    String maxName = findMaxLocalBin(SDKDir, devTypeDir, "dataImgB.bin");
                    fwVersion = FirmwareUtils.extractVersion(maxName, "dataImgB.bin");
                    return TextUtils.isEmpty(maxName) ? "" : FileUtils.joinPath(new String[]{SDKDir, devTypeDir, maxName});
                } else {
                    return FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "dataImgB.bin"}), targetVer);
                }
            }
        } else {
            // The device runs image B and procedure is at most PROCEDURE_IMG_B. Devices older than
            // 8 get the fixed test file and the A-equal-B step; the rest get dataImgA.
            if (procedure <= PROCEDURE_IMG_B && info.image == FirmwareInfo.ImageSlot.B) {
                // continue B processing
                if (isOlderThan8(dev)) {
                    procedure = PROCEDURE_A_EQUAL_B;
                    return FileUtils.joinPath(new String[]{SDKDir, "test", "King3_As_Equal.bin"});
                } else {
                    procedure = PROCEDURE_IMG_B;
                    String dir = FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "dataImgA.bin"});
                    // In mode 4, a download URL stored for the device's major version wins.
                    // historyBean is set to it so a missing file is fetched from there, and the
                    // path carries the major version. Otherwise the first cached entry for which
                    // isNewerVersion("7.0", version, false) holds is used. No such entry gives an
                    // error status and an empty path; an empty or absent list gives only the empty
                    // path.
                    if (targetMode == 4) {
                        // check old history urls
                        int majorVersion = FirmwareUtils.getMajorVersion(dev);
                        String urlA = HjDbManager.get().db().accessOldVersionUrls().queryUrlA(chipType, majorVersion);
                        MelvivanLog.info(TAG, "jdoe, findPath, urlA:%s.", urlA);
                        if (!TextUtils.isEmpty(urlA)) {
                            //The download url is found, all use redownload
                            historyBean = new HistoryFwBean(String.valueOf(majorVersion), urlA, null);
                            return FileUtils.appendVersion(dir, String.valueOf(majorVersion));
                        } else {
                            ArrayList<HistoryFwBean> hCache = FirmwareUtils.getFirmwareList(activity, devTypeDir, false, false);
                            if (hCache != null && hCache.size() > 0) {
                                for (HistoryFwBean fw : hCache) {
                                    if (FirmwareUtils.isNewerVersion("7.0", fw.getVersion(), false)) {
                                        // we found previous version.
                                        String maxFwFile = FileUtils.appendVersion(dir, fw.getVersion());
                                        return maxFwFile;
                                    }
                                }
                                MelvivanLog.warn(TAG, "No valid 6.x bin file exists.");
                                runOnUiThread(() -> showStatus("No valid 6.x bin file exists.", 5));
                            }
                            return "";
                        }
                    }
                    return FileUtils.appendVersion(dir, targetVer);
                }
            } else if (procedure <= PROCEDURE_IMG_B && info.image == FirmwareInfo.ImageSlot.A) {
                if (targetMode == 1) {
                    // normal processing
                    procedure = PROCEDURE_IMG_B;
                    return FileUtils.appendVersion(FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "dataImgB.bin"}), targetVer);
                } else {
                    // A -> As mode, select ImgBt
                    procedure = PROCEDURE_TRANSFORM_B;
                    return FileUtils.joinPath(new String[]{SDKDir, devTypeDir, "imgBt.bin"});
                }
            }
        }
        // Reached when no branch applies, for example procedure already past PROCEDURE_IMG_B with
        // firmware info present. The empty path leads to the failure dialog.
        return "";
    }

    /**
     * Posted from findBinPath through runOnUiThread. Level 5 also re-enables the exit button.
     */
    private void showTargetBinMissing() {
        showStatus(getString(R.string.oad_target_ver_bin_not_exists), 5);
    }

    private void showAsBinMissing() {
        showStatus(getString(R.string.oad_As_bin_not_exists), 5);
    }

    private void showBtBinMissing() {
        showStatus(getString(R.string.oad_Bt_bin_not_exists), 5);
    }

    /**
     * Returns the first listed entry whose name contains preVer, of any kind. Until such an entry
     * comes up, it tracks the newest file of the requested kind as findMaxLocalBin does, so
     * without a match the newest is returned. Returns null when the directory is missing or holds
     * no fitting file.
     */
    private String findLocalBin(String SDKDir, String devTypeDir, String binName, String preVer) {
        File b = new File(FileUtils.joinPath(new String[]{SDKDir, devTypeDir}));
        String maxName = null;
        if (FileUtils.isDirExists(b)) {
            for (String c : b.list()) {
                MelvivanLog.debug("dddddd name:" + c);
                if (!TextUtils.isEmpty(preVer)) {
                    if (c.contains(preVer)) {
                        maxName = c;
                        break;
                    }
                }
                // Only the two bin kinds have a name check; any other binName accepts every file.
                if ("imgBb.bin".equals(binName) && !FirmwareUtils.isImgBinName(c) ||
                        "dataImgB.bin".equals(binName) && !FirmwareUtils.isDataImgBinName(c)) {
                    MelvivanLog.debug(TAG, "findMaxBinLocally:%s; dismiss.", c);
                } else {
                    File bc = new File(b, c);
                    if (bc.isFile()) {
                        String curVer = FirmwareUtils.extractVersion(c, binName);
                        MelvivanLog.info(TAG, "findMaxBinLocally:%s; ver:%s; max:%s.", c, curVer, maxName);
                        if (maxName == null || FirmwareUtils.isNewerVersion(curVer, FirmwareUtils.extractVersion(maxName, binName), false)) {
                            maxName = c;
                        }
                    }
                }
            }
        }
        return maxName;
    }

    /**
     * Newest file of the given kind in SDKDir/devTypeDir, judged by the version extracted from its
     * name. Returns null when the directory is missing or holds no such file.
     */
    private String findMaxLocalBin(String SDKDir, String devTypeDir, String binName) {
        File b = new File(FileUtils.joinPath(new String[]{SDKDir, devTypeDir}));
        String maxName = null;
        if (FileUtils.isDirExists(b)) {
            for (String c : b.list()) {
                if ("imgBb.bin".equals(binName) && !FirmwareUtils.isImgBinName(c) ||
                        "dataImgB.bin".equals(binName) && !FirmwareUtils.isDataImgBinName(c)) {
                    MelvivanLog.debug(TAG, "findMaxBinLocally:%s; dismiss.", c);
                } else {
                    File bc = new File(b, c);
                    if (bc.isFile()) {
                        String curVer = FirmwareUtils.extractVersion(c, binName);
                        MelvivanLog.info(TAG, "findMaxBinLocally:%s; ver:%s; max:%s.", c, curVer, maxName);
                        if (maxName == null || FirmwareUtils.isNewerVersion(curVer, FirmwareUtils.extractVersion(maxName, binName), false)) {
                            maxName = c;
                        }
                    }
                }
            }
        }
        return maxName;
    }

    /**
     * A plain prefix test: "7.2.10" matches, "17.0" does not.
     */
    public static boolean isVersion7(HJDevice dev) {
        return dev.getDeviceVersion().toString().startsWith("7.");
    }

    /**
     * A device code whose top four bits equal 1 never counts as older: 0x1234ABCD & 0xF0000000
     * gives 0x10000000. Any other code counts as older unless isNewerVersion("8.0.0", version,
     * false) holds.
     */
    private boolean isOlderThan8(HJDevice dev) {
        return (FirmwareUtils.getDeviceCode(dev) & 0xF0000000) != 0x10000000
                && !FirmwareUtils.isNewerVersion("8.0.0", dev.getDeviceVersion().toString(), false);
    }

    /**
     * Disabled while flashing or waiting for As mode: the button is greyed out and unclickable,
     * and the screen is kept on. Enabling undoes both.
     */
    private void setButtonsEnabled(boolean enabled) {
        exitButton.setTextColor(ContextCompat.getColor(this,
                enabled ? R.color.colorAccent : R.color.common_btn_disabled_text_color));
        exitButton.setClickable(enabled);
        exitButton.setEnabled(enabled);

        // check if we should keep screen on.
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Tells whether the current round ends the whole update. Examples: mode 1 with PROCEDURE_IMG_B
     * gives true; mode 4 with PROCEDURE_AS_MODE gives false; mode 1 with PROCEDURE_A_EQUAL_B (-1)
     * gives false, so that round is followed by a rescan.
     */
    final boolean isFinalProcedure() {
        return procedure == PROCEDURE_IMG_BB || (targetMode == 1 && procedure >= PROCEDURE_UNKNOWN);
    }

    /**
     * Registers the progress and log listeners with OadBroadcasts. In the progress listener,
     * onDone decides between finishing the update and starting the next round.
     */
    private void setupOadListeners() {
        OadBroadcasts.registerProgressListener(this, new OadEventListener() {
            @Override
            public void onPreparing(String address) {
                // do nothing.
            }

            @Override
            public void onIdle(String address) {
            }

            @Override
            public void onIapEntered(String address) {
                // do nothing.
            }

            @Override
            public void onDisconnected(String address) {
            }

            @Override
            public void onConnecting(String address) {
            }

            @Override
            public void onConnected(String address) {
            }

            @Override
            public void onIdentified(String address) {
                // The first identification shows the progress bar at full opacity.
                if (progressBar.getAlpha() < 1f) {
                    progressBar.setAlpha(1f);
                }
            }

            @Override
            public void onProgress(String address, int progress, float total, float uploadKbps, int p, int subP) {
                // The part text appears when the reported p and subP differ from procedure and
                // targetMode.
                if (p != procedure || subP != targetMode) {
                    showInfo(getString(R.string.dfu_status_uploading_part, partIndex, p, subP));
                }
                speedText.setText(String.format(Locale.getDefault(), "programming speed:%.2f kb/s", uploadKbps));
                progressBar.setIndeterminate(false);
                updateInfoText();
                progressBar.setProgress(progress);
                if (progress >= 99 && progress < 100) {
                    // workaround: if still stuck at 99% after 20s, treat it as completed.
                    handler.postDelayed(() -> checkStuck(address), 20_000);
                }
            }

            // After 20 s, ends the round through onDone if the activity is still alive and
            // progress has not reached 100.
            private void checkStuck(String address) {
                MelvivanLog.info(TAG, "workaround, delay after 20s, finish:%b; destroy:%b; progress:%d.",
                        isFinishing(), isDestroyed(), progressBar.getProgress());
                // Every progress tick in [99, 100) posts its own check. onDone clears the rest
                // through removeCallbacksAndMessages.
                if (!isFinishing() && !isDestroyed() && progressBar.getProgress() != 100) {
                    runOnUiThread(() -> finishStuck(address));
                }
            }

            private void finishStuck(String address) {
                onDone(address);
            }

            // Stores the part number for the status text in onProgress.
            @Override
            public void onSecondaryProgress(String address, int secondaryProgress, int p) {
                progressBar.setSecondaryProgress(secondaryProgress);
                showInfo(getString(R.string.dfu_status_uploading_part, p, procedure, targetMode));
                partIndex = p;
            }


            @Override
            public void onFailed(String address) {
                // procedure and executing stay as they are; only the text and the exit button
                // change.
                showInfo(R.string.oad_activity_update_false);
                setButtonsEnabled(true);
            }

            // Shared end of a round, also reached from the 99% check and from errors at 99% or
            // more. Clearing the handler drops the remaining stuck checks and timers.
            @Override
            public void onDone(String address) {
                progressBar.setProgress(100);
                handler.removeCallbacksAndMessages(null);

                // clear the cached upgrade config.
                if (UpgradeCache.getInstance().getUpgrade() != null) {
                    UpgradeCache.getInstance().getUpgrade().setConfig(null);
                }

                // In the final round, connection events are no longer followed. A completion
                // dialog appears unless state is saved or chipType is 16 or 17, and any earlier
                // completion dialog is removed first.
                if (isFinalProcedure()) {
                    MelvivanLog.logStackTrace(TAG, "onOADCompleted.");
                    // last procedure. OAD has completed
                    HJDeviceManager.getInstance().unregisterDeviceConnectionChangeCallback(connectionCallback);
                    executing = false;
                    setButtonsEnabled(true);
                    showInfo(R.string.oad_activity_update_finish);
                    if (!(getSupportFragmentManager().isStateSaved()) && chipType != 16 && chipType != 17) {
                        Fragment f = getSupportFragmentManager().findFragmentByTag("fw_write_completed_alert");
                        if (f != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(f)
                                    .commitAllowingStateLoss();
                        }
                        SimpleDialogFragment.newInstance(11,
                                getString(R.string.fw_written_completed_alert_title), getString(R.string.fw_written_completed_alert_msg),
                                null, "")
                                .show(getSupportFragmentManager(), "fw_write_completed_alert");
                    }
                } else {
                    // In a middle round, retries are allowed again and the device is searched for,
                    // so the next round can start on reconnection. The status names the step that
                    // just finished.
                    canReconnect = true;
                    executing = false;
                    scanAndConnect();
                    switch (procedure) {
                        case PROCEDURE_IMG_B:
                            showStatus(getString(R.string.oad_procedure_completed_imga), 4);
                            break;
                        case PROCEDURE_TRANSFORM_B:
                            showStatus(getString(R.string.oad_procedure_completed_transform), 4);
                            break;
                        case PROCEDURE_AS_MODE:
                            showStatus(getString(R.string.oad_procedure_completed_as), 4);
                            break;
                        case PROCEDURE_A_EQUAL_B:
                            showStatus(getString(R.string.oad_procedure_completed_aequal), 4);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFinish(String address) {
                // Below 99% the end is reported as a disconnection; either way the exit button
                // works again.
                if (progressBar.getProgress() < 99) {
                    showInfo(R.string.oad_activity_device_unconnect);
                }
                setButtonsEnabled(true);
            }

            @Override
            public void onError(String address, int errorCode, int subErrorCode, String msg) {
                // Error 4108 gets one re-download per activity; retried stays set, so a second
                // 4108 only reports the error.
                if (errorCode == 4108) {
                    // file size is invalid, file need to be redownloading.
                    if (retried) {
                        // failed after downloading, inform user.
                        showStatus(getString(R.string.fw_update_bin_size_invalid), 5);
                        setButtonsEnabled(true);
                    } else {
                        MelvivanLog.info(TAG, "oError, re-downloading...");
                        // re-download bin file & update files, then continue updating.
                        executing = false;
                        startDownload(R.string.fw_update_bin_size_invalid_re_download);
                        retried = true;
                    }
                } else {
                    // Any other error at 99% or more counts as success and runs onDone. Below 99%
                    // the error is logged and the exit button is enabled.
                    if (progressBar.getProgress() >= 99) {
                        logText.append("99% + e:" + errorCode + "t:" + subErrorCode + "(" + msg + ")");
                        onDone(address);
                    } else {
                        logText.append(String.format(Locale.getDefault(), "error:%d(%d),msg:%s.", errorCode, subErrorCode, msg));
                        setButtonsEnabled(true);
                    }
                }
            }
        });
        OadBroadcasts.registerLogListener(this, logListener);
    }

    /**
     * Restores infoText to full opacity if it was dimmed.
     */
    private void updateInfoText() {
        if (infoText.getAlpha() < 1f) {
            infoText.setAlpha(1f);
        }
    }

}
