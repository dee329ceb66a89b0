/*
 * Gates the app behind a device key when the server environment is staging, driving a static state
 * machine across activity resumes. A persisted counter lets ten launches after a pass skip the
 * check. Otherwise, a checking dialog is shown while the device is checked by key, or first by IP
 * when that is enabled. Failures open a non-cancelable dialog offering typed entry, QR scanning or
 * a recheck. passed and checkState are static, so they last for the whole process and are shared
 * by every instance, while the dialog references belong to one instance.
 */
package app.touch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivan.base.utils.DeviceUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;
import com.sta.mz.R;

/**
 * 韩国版启动CDK验证
 */
public class CdKeyVerifier {

    private static final String TAG = "CDKeyVerifyImpl";

    /**
     * CDK验证是否通过
     */
    public static boolean passed;

    /**
     * 初始状态，无check
     */
    private static final int CDK_STATE_INITIAL = 1;
    /**
     * 正在check
     */
    private static final int CDK_STATE_CHECKING = 2;
    /**
     * check完成
     */
    private static final int CDK_STATE_CHECKED = 3;
    /**
     * 不再check
     */
    private static final int CDK_STATE_NO_CHECK = 4;

    /**
     * 上次check情况
     */
    public static int checkState = CDK_STATE_INITIAL;

    /**
     * 是否使用ip检查
     */
    private static boolean useIpCheck = false;

    /**
     * These references are kept so that a second show call while a dialog is on screen returns
     * early instead of stacking dialogs.
     */
    AlertDialog checkDialog, editDialog;

    private static final int requestCode_ScanActivity = 0x400;

    private int checkTimes;

    /**
     * 非韩国版本不验证CDK
     *
     * @param activity 需要onActivityResult 回调后传递结果，否则无法接收二维码扫描结果
     */
    public void onResume(Activity activity) {
        MelvivanLog.info(TAG, "onResume: Main");
        if (ServerConfig.environment != ServerConfig.EnvType.envStaging) {
            MelvivanLog.info(TAG, "非韩国版本不判断");
            return;
        }
        // The counter gate runs only in the initial state. Counts 0 to 9 are incremented and the
        // check is skipped for the rest of the process, while a stored 10, the default when
        // nothing is saved, proceeds. For example, after markPassed stores 0, the launches reading
        // 0 to 9 skip, and the eleventh launch checks.
        if (checkState == CDK_STATE_INITIAL) {
            checkTimes = loadCheckCount();
            MelvivanLog.info(TAG, "check times:" + checkTimes);
            if (checkTimes < 10) {
                checkTimes++;
                saveCheckCount(checkTimes);
                checkState = CDK_STATE_NO_CHECK;//不需要验证cdk
                return;
            }
        }
        if (checkState == CDK_STATE_NO_CHECK) {
            MelvivanLog.info(TAG, "cdk will not check");
            return;
        }
        runCheck(activity);
    }

    private void runCheck(Activity activity) {
        // Only the initial state starts a request, so resumes during CHECKING do nothing.
        if (checkState == CDK_STATE_INITIAL) {
            showCheckingDialog(activity);
            if (useIpCheck) {
                // With IP checking on, a rejected IP falls back to the key check through the
                // wrapped callback.
                CdKeyApi.checkIp(DeviceUtils.getIpAddress(activity), new IpCheckCallback(new CdKeyCheckCallback(activity)));
            } else {
                CdKeyApi.checkCdKey(new CdKeyCheckCallback(activity));
            }
            checkState = CDK_STATE_CHECKING;
        }
        // After a failed check, each resume reopens the verify dialog, for example when returning
        // from the scanner.
        if (checkState == CDK_STATE_CHECKED && !passed) {
            MelvivanLog.info(TAG, "onResume: showVerify,checkstate:" + checkState + ",passed:" + passed);
            showVerifyDialog(activity);
        }
    }

    public void onPause(Activity activity) {
        MelvivanLog.info(TAG, "onPause: Main");
        if (editDialog != null && editDialog.isShowing()) {
        }
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCode_ScanActivity) {
            // The scanner reports success with result code 200. Any other code, including a
            // cancel, only shows a failure toast, and the following onResume reopens the verify
            // dialog while checkState is CHECKED.
            if (resultCode == 200) {
                Toast.makeText(activity, R.string.cdk_verify_success, Toast.LENGTH_SHORT).show();
                markPassed();
            } else {
                Toast.makeText(activity, R.string.cdk_verify_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void markPassed() {
        passed = true;
        // Resetting the counter to 0 lets the next ten launches skip the check.
        saveCheckCount(0);
    }

    private void showVerifyDialog(Activity activity) {
        if (editDialog != null && editDialog.isShowing()) return;
        // The dialog is not cancelable, so the user must pick one of its three buttons.
        editDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
        editDialog.show();
        Window window = editDialog.getWindow();
        window.setContentView(R.layout.dialog_cdkey_edit);
        window.setBackgroundDrawableResource(R.color.transparent);
        ((TextView) window.findViewById(R.id.tv_cdk_edit)).setOnClickListener((v) -> onEditButtonClick(activity, v));
        ((TextView) window.findViewById(R.id.tv_cdk_scan)).setOnClickListener((v) -> onScanButtonClick(activity, v));
        ((TextView) window.findViewById(R.id.tv_cdk_check_again)).setOnClickListener((v) -> onCheckAgainButtonClick(activity, v));
    }

    private void onEditButtonClick(Activity activity, View v) {
        showInputDialog(activity);
        // The verify dialog is dismissed once the input dialog is up, and the input dialog's
        // negative button reopens it.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
    }

    private void onScanButtonClick(Activity activity, View v) {
        // Without camera permission, only a toast is shown and the verify dialog stays open.
        if (DeviceUtils.hasCameraPermission()) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, requestCode_ScanActivity);
            editDialog.dismiss();
        } else {
            Toast.makeText(activity, R.string.cdk_camera_permission, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCheckAgainButtonClick(Activity activity, View v) {
        // This always uses the key check, even when useIpCheck is set, and the verify dialog is
        // left open behind the checking dialog.
        showCheckingDialog(activity);
        CdKeyApi.checkCdKey(new CdKeyCheckCallback(activity));
        checkState = CDK_STATE_CHECKING;
    }

    private void showInputDialog(Activity activity) {
        final EditText editText = new EditText(activity);
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(R.string.cdk_edit_cdk).setView(editText)
                .setNegativeButton(R.string.cdk_negative, (d, w) -> onNegativeClick(activity, d, w))
                .setPositiveButton(R.string.cdk_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is sent as it is, including when empty, and the outcome
                        // arrives in CdKeyVerifyCallback.
                        CdKeyApi.bindCdKey(editText.getText().toString(), new CdKeyVerifyCallback(activity));
                    }
                })
                .create().show();
    }

    private void onNegativeClick(Activity activity, DialogInterface d, int w) {
        showVerifyDialog(activity);
    }

    private void showCheckingDialog(Activity activity) {
        if (checkDialog != null && checkDialog.isShowing()) return;
        checkDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(R.layout.dialog_cdkey_check).create();
        checkDialog.show();
    }

    private int loadCheckCount() {
        // A missing value reads as 10, so the first launch on a device goes through the check.
        return (int) PrefsManager.getInstance().getValue("cdk_ckcount", 10);
    }

    private void saveCheckCount(int count) {
        PrefsManager.getInstance().putValue("cdk_ckcount", count);
    }

    class CdKeyVerifyCallback extends CdKeyCallback {

        private final Activity activity;

        public CdKeyVerifyCallback(Activity activity) {
            this.activity = activity;
        }

        /**
         * A result of 1 means success; any other code shows a failure toast and reopens the verify
         * dialog.
         */
        @Override
        public void onResultCode(int result) {
            if (result == 1) {
                Toast.makeText(activity, R.string.cdk_verify_success, Toast.LENGTH_SHORT).show();
                markPassed();
            } else {
                Toast.makeText(activity, R.string.cdk_verify_fail, Toast.LENGTH_SHORT).show();
                showVerifyDialog(activity);
            }
        }

        @Override
        public void onError(String errMsg) {
            Toast.makeText(activity, activity.getString(R.string.cdk_toast_verify_fail) + errMsg, Toast.LENGTH_SHORT).show();
            showVerifyDialog(activity);
        }

    }

    private class CdKeyCheckCallback extends CdKeyCallback {

        private final Activity activity;

        public CdKeyCheckCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResultCode(int result) {
            MelvivanLog.info(TAG, "success: ret:" + result);
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
            // CHECKED with passed still false is the state that makes later resumes reopen the
            // verify dialog.
            checkState = CDK_STATE_CHECKED;

            if (result == 1) {
                markPassed();
            } else {
                showVerifyDialog(activity);
                Toast.makeText(activity, R.string.cdk_check_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String errMsg) {
            // Going back to INITIAL lets a later onResume pass through the counter gate again and
            // restart the request.
            checkState = CDK_STATE_INITIAL;
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
                MelvivanLog.info(TAG, "fail: dismiss dialog");
            }
            showVerifyDialog(activity);
            Toast.makeText(activity, activity.getString(R.string.cdk_check_net_fail) + errMsg, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onAfter(@Nullable String result, @Nullable Exception e) {
            super.onAfter(result, e);
            // Dropping the reference lets the next showCheckingDialog build a new dialog.
            checkDialog = null;
            MelvivanLog.info(TAG, "after checkstate");
        }
    }

    private class IpCheckCallback extends IpCallback {

        private final CdKeyCheckCallback checkCallback;

        public IpCheckCallback(CdKeyCheckCallback cb) {
            super();
            checkCallback = cb;
        }

        @Override
        public void onAllowed() {
            MelvivanLog.info(TAG, "ip passed");
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
            // An allowed IP passes without any key.
            checkState = CDK_STATE_CHECKED;
            markPassed();
        }

        @Override
        public void onRejected(String message) {
            MelvivanLog.error(TAG, "ip fail:" + message);
            // The checking dialog stays up; the key check's callback later dismisses it and sets
            // the state.
            CdKeyApi.checkCdKey(checkCallback);
        }
    }

}
