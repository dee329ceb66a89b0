/*
 * Sends a firmware image to the selected USB device in 128-byte blocks and shows progress.
 * initOthers checks the device, and prepareUpdate picks the version and finds the A and B image
 * files. Five seconds later, startOad chooses image A or B from the img value the device reports
 * and calls startTransfer. startTransfer opens the file and hands the transfer parameters to the
 * device's UsbConnectionStrategy. Each DfuIndexEvent arriving on the EventBus names a block, which
 * writeOad reads and sends. timeoutHandler repeats the last event after 300 ms with no new one, up
 * to three times in a row, and the activity finishes after the last block.
 */
package com.melvivan.utman.firmware;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.ByteUtils2;
import app.touch.DfuIndexEvent;
import app.touch.PrefsManager;
import app.touch.SettingStore;
import app.touch.UsbConnectionStrategy;
import app.touch.UsbPacket;

@Route(path = "/ui/dev/fw_writing_usb")
public class UsbOadActivity extends HjBaseActivity {
    @BindView(R.id.oad_device_icon)
    ImageView oadDeviceIcon;
    @BindView(R.id.oadInfoTextView)
    TextView oadInfoTextView;
    @BindView(R.id.oadProgressBar)
    ProgressBar oadProgressBar;
    @BindView(R.id.oadSpeedTextView)
    TextView oadSpeedTextView;
    @BindView(R.id.oad_exit_btn)
    Button oadExitBtn;
    @BindView(R.id.oadLogTextView)
    TextView oadLogTextView;

    private HJDevice device;
    private RandomAccessFile imgFile;
    private File imgFileB;
    private File imgFileA;
    private String fwVersion;
    private byte[] blockBuffer;
    private UsbConnectionStrategy oadSender;
    private DfuIndexEvent lastOadEvent;
    private int deviceIc;
    private int retryCount = 3;
    /**
     * startTransfer replaces this with the file's length; the block count and the progress are
     * both computed from it.
     */
    private long imgLength = 0x20000;
    /**
     * Bound to the looper of the thread that creates the activity. writeOad posts message 300 to
     * arrive 300 ms after each non-final block and removes it when the next block is sent. A
     * resend is marked ready, so writeOad does not reset retryCount; three resends in a row
     * without fresh progress use it up.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300 && retryCount > 0 && lastOadEvent != null) {
                MelvivanLog.error("send timeout! retry time:" + retryCount);
                retryCount--;
                // resend the last block
                lastOadEvent.ready = true;
                EventBus.getDefault().post(lastOadEvent);
            }
        }
    };

    @Override
    public int setContentViewRes() {
        return R.layout.activity_usb_oad;
    }

    @Override
    public void initContentView() {
        oadProgressBar.setMax(100);
    }

    @Override
    public void initOthers() {
        // Registered before the device checks; if a check finishes the activity, onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device == null) {
            finishWithToast(getString(R.string.tips_no_device));
            return;
        }
        if (!device.isUsbDevice()) {
            finishWithToast(getString(R.string.tips_no_usb_device));
            return;
        }
        if (device.getDeviceType() == 387) {
            oadDeviceIcon.setImageResource(R.drawable.home_k5);
        }

        // prepareUpdate returns true when it has already finished the activity, so the delayed
        // start is skipped.
        if (prepareUpdate()) {
            return;
        }
        // startOad runs 5000 ms later through timeoutHandler, on the thread that created it.
        timeoutHandler.postDelayed(this::startOad, 5000);
    }

    /**
     * Builds <dir>/0x<ic in hex>/dataImgB<version>.bin and the matching dataImgA path; deviceIc
     * 300 and version 1.2.3 give 0x12c/dataImgB1.2.3.bin. The firmware_debug setting appends P to
     * the directory. When the B file is absent, both paths switch to firmwareTestDir.
     */
    private void loadFirmwareFiles() {
        String fwDir = ServerConfig.firmwareDir;
        SettingStore settingStore = SettingStore.getInstance(this);

        boolean firmwareDebug = (boolean) settingStore.get("firmware_debug", false);
        if (firmwareDebug) fwDir += "P";
        imgFileB = new File(FileUtils.joinPath(new String[]{fwDir, "0x" + Integer.toHexString(deviceIc), String.format("dataImgB%s.bin", fwVersion)}));
        imgFileA = new File(FileUtils.joinPath(new String[]{fwDir, "0x" + Integer.toHexString(deviceIc), String.format("dataImgA%s.bin", fwVersion)}));

        if (!imgFileB.exists()) {
            imgFileB = new File(FileUtils.joinPath(new String[]{ServerConfig.firmwareTestDir, "0x" + Integer.toHexString(deviceIc), String.format("dataImgB%s.bin", fwVersion)}));
            imgFileA = new File(FileUtils.joinPath(new String[]{ServerConfig.firmwareTestDir, "0x" + Integer.toHexString(deviceIc), String.format("dataImgA%s.bin", fwVersion)}));
        }
    }

    /**
     * The version comes from the fw_version extra, else the saved last_version, else the highest
     * version found on disk. Both image files must exist. On success the version is saved as
     * last_version; otherwise the key is removed, the activity finishes and true is returned.
     */
    private boolean prepareUpdate() {

        fwVersion = getIntent().getStringExtra("fw_version");
        MelvivanLog.info("EXTRA_target ver:" + fwVersion);

        deviceIc = device.getDeviceIC();

        if (TextUtils.isEmpty(fwVersion)) fwVersion = (String) PrefsManager.getInstance().getValue("last_version", "");

        if (TextUtils.isEmpty(fwVersion)) {
            String target = findLatestVersion();
            MelvivanLog.info("target:" + target);
            if (TextUtils.isEmpty(target)) {
                finishWithToast(getString(R.string.tips_no_bin_file));
                return true;
            }
            fwVersion = target;
        }
        MelvivanLog.info("LOCAL_target ver:" + fwVersion);
        loadFirmwareFiles();

        MelvivanLog.info("file:" + imgFileB + ",updater file:" + imgFileA);

        if (!imgFileB.exists() || !imgFileA.exists()) {
            PrefsManager.getInstance().removeKey(this, "last_version");
            finishWithToast(getString(R.string.tips_no_bin_file));
            return true;
        } else {
            PrefsManager.getInstance().putValue("last_version", fwVersion);
        }
        return false;
    }

    /**
     * When the device reports img 1, image A goes to slot 0 only if the number after the last dot
     * of fwVersion differs from getD4UpdaterGitVer. For example, 1.2.37 against 37 skips the
     * transfer. Any other img value sends image B as slot 1.
     */
    private void startOad() {

        oadSender = device.getUsbConnection().getDataHandler();
        if (device.getDeviceVersion().getImg() == 1) {
            oadInfoTextView.setText("1/2");
            // goto updater region first
            device.isK5();
            // 检测是否升级Updater
            String[] version = fwVersion.split("\\.");
            int v_git = Integer.parseInt(version[version.length - 1]);
            if (device.getD4UpdaterGitVer() != v_git) {
                startTransfer(0, imgFileA);
                HjApp.getInstance().getRuntimeState().setFirmwareVersion(fwVersion);
            } else {
                // When the versions match, the sender's fire rate is set to 0, progress shows full
                // and the activity finishes without a transfer.
                oadSender.setFireRate(0);
                oadProgressBar.setProgress(100);
                oadSpeedTextView.setText(R.string.tips_waiting_for_next);
                HjApp.getInstance().getRuntimeState().setFirmwareVersion(fwVersion);
                MelvivanLog.error("切换为Updater区");
                // switch to updater region
                finishWithToast(getString(R.string.tips_waiting_for_next));
            }
        } else {
            oadInfoTextView.setText("2/2");
            startTransfer(1, imgFileB);
        }
    }

    /**
     * Opens the image for random access by block index. A missing file finishes the activity; any
     * other IOException leaves imgLength at its previous value, and the transfer still starts.
     */
    private void startTransfer(int img, File updaterDataImgA) {
        try {
            imgFile = new RandomAccessFile(updaterDataImgA, "rw");
            MelvivanLog.error("imgFile:" + updaterDataImgA);
            imgLength = imgFile.length();
            MelvivanLog.error("imgFileLen:" + imgLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            finishWithToast(getString(R.string.tips_cannot_find_bin));
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        blockBuffer = new byte[128];
        MelvivanLog.error("imgFileLen2:" + imgLength);
        // Passes the slot, the git version parsed from fwVersion, the byte length and the 128-byte
        // block size. After this, blocks go out only in answer to DfuIndexEvent.
        oadSender.setKeyMapping(img, DeviceVersionBean.parse(fwVersion).getV_git(), (int) imgLength, 128);
    }

    /**
     * Runs on an EventBus background thread, so the progress update is posted to the UI thread.
     * Block n starts at byte n * 128. sendOad always gets the full 128-byte buffer, and len is
     * only logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void writeOad(DfuIndexEvent event) {
        MelvivanLog.info("onOadReceive:" + event);
        try {
            imgFile.seek(event.getIndex() * 128);
            int len = imgFile.read(blockBuffer);
            MelvivanLog.info("read:" + ByteUtils2.toHexString(blockBuffer) + " len:" + len);
            oadSender.sendOad(event.getIndex(), blockBuffer);
            // Any pending resend is dropped before a new one is armed below. A fresh event (ready
            // false) restores three retries.
            timeoutHandler.removeMessages(300);
            if (!event.ready) {
                retryCount = 3;
            }

            // more blocks pending: arm the resend timeout, else the transfer is done
            if ((event.getIndex() + 1) < (imgLength + 127L) / 128L) {
                timeoutHandler.sendEmptyMessageDelayed(300, 300L);
                lastOadEvent = event;
            } else {
                finish();
            }
            runOnUiThread(() -> updateProgress(event));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the share of bytes before this block: index 4 of a 1000-byte image gives 4 * 128 * 100
     * / 1000 = 51, and the last block, index 7, shows 89.
     */
    private void updateProgress(DfuIndexEvent event) {
        oadProgressBar.setProgress((int) ((event.getIndex() * 128 * 100) / imgLength));
    }

    /**
     * Unregisters before closing the image file, so no new event starts a block read on a closed
     * file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (imgFile != null) {
            try {
                imgFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishWithToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * stop oad
     */
    @OnClick(R.id.oad_exit_btn)
    public void onViewClicked() {
        if (oadSender != null) {
            oadSender.send(new UsbPacket(3, 0x37, new byte[0]));
        }
    }

    /**
     * 获取最高的固件版本号
     *
     * @return 固件版本号
     */
    private String findLatestVersion() {

        File root = new File(FileUtils.joinPath(new String[]{ServerConfig.firmwareDir, "0x" + Integer.toHexString(deviceIc)}));
        String maxBinLocally = null;
        if (FileUtils.isDirectory(root)) {
            for (String f : root.list()) {
                if (!FirmwareUtils.isBinFile(f)) {
                    MelvivanLog.debug(UsbOadActivity.class.getSimpleName(), "findMaxBinLocally:%s; dismiss.", f);
                    continue;
                }
                File child = new File(root, f);
                if (!child.isFile()) {
                    continue;
                }
                String ver = FirmwareUtils.extractVersion(f, "dataImgB.bin");
                MelvivanLog.info(UsbOadActivity.class.getSimpleName(), "findMaxBinLocally:%s; ver:%s; max:%s.", f, ver, maxBinLocally);
                // 如果ver 比 maxBinLocally更新，则返回true
                if (maxBinLocally == null || FirmwareUtils.isNewerVersion(ver, maxBinLocally, false)) maxBinLocally = ver;
            }
        }
        return maxBinLocally;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁用返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
