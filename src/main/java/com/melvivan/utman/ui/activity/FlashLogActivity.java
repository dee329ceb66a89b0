/*
 * Shows a device's flash log by pulling it in fixed-size frames, and lets the user share it as a
 * text file. On start, the selected device's data handler is cast to K5ConnectionStrategy and
 * asked for its state. A FlashLogEvent with no log text carries the total length. Each later event
 * carries one frame's text, which is appended and triggers the request for the next frame offset.
 * A main-thread Handler re-requests the current frame every 300 ms until it arrives or three
 * retries are spent. Sharing writes the buffered log plus phone info to external storage off the
 * main thread, then sends the file through a share intent.
 */
package com.melvivan.utman.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.K5ConnectionStrategy;
import app.touch.FlashLogEvent;
import app.touch.DeviceInfo;
import app.touch.ToastUtil;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * @see:日志展示界面
 */
@Route(path = "/ui/activity/flashlog")
public class FlashLogActivity extends HjBaseActivity {
    private static final String TAG = "FlashLogActivity";
    private StringBuffer mLogBuffer;
    /**
     * Log length per frame; frame n is requested at offset n * 194.
     */
    private final int FRAME_LEN = 194;
    private int currentFrame = 0;
    /**
     * Set from the length event; the last frame index is totalFrames - 1.
     */
    private int totalFrames;
    private int length;
    public static final int MSG_RESEND = 300;
    public static final int RETRY_TIME = 3;
    /**
     * Resends left for the current frame; restored to RETRY_TIME whenever any frame arrives.
     */
    private int retryTime = RETRY_TIME;
    private final String reg = new String(new byte[]{'\0'});
    private String filepath;
    @BindView(R.id.mLogTv)
    TextView mLogTv;
    @BindView(R.id.mShareBtn)
    Button mShareBtn;
    HJDevice mDevice;
    K5ConnectionStrategy mStrategy;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_flash_log;
    }

    @Override
    public void initContentView() {
        EventBus.getDefault().register(this);
        mLogTv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void initOthers() {
        mDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The path is set before the device check but is only read when sharing.
        filepath = Environment.getExternalStorageDirectory() + "/utman/flashlog.txt";
        if (mDevice == null) {
            finishWithToast(getString(R.string.dev_info_invalid_device_desc));
            return;
        }
        // Assumes the USB data handler is a K5ConnectionStrategy; any other handler type throws
        // ClassCastException here.
        mStrategy = (K5ConnectionStrategy) mDevice.getUsbConnection().getDataHandler();
        mLogBuffer = new StringBuffer();
        // The frame transfer itself starts only when a length event reaches onLogEvent.
        mStrategy.queryK5State();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending MSG_RESEND messages so no resend reaches the strategy after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogEvent(FlashLogEvent event) {
            LogUtils.info(TAG, "totalFrame:" + totalFrames + ",current:" + currentFrame
                    + ",totallen:" + length + ",len:" + mLogBuffer.length() + ",event:" + event.toString());
            // A null log marks the length event, which restarts the transfer at frame 0.
            if (event.getLog() == null) {
                length = event.getLength();
                currentFrame = 0;
                if (length == 0) {
                    totalFrames = 0;
                    mLogTv.setText(getString(R.string.noLog));
                } else {
                    // Ceiling division. Example: length 400 gives 399 / 194 + 1 = 3 frames at
                    // offsets 0, 194 and 388; length 194 gives exactly 1 frame.
                    totalFrames = (length - 1) / FRAME_LEN + 1;
                    mStrategy.setGunMode(currentFrame * FRAME_LEN);
                    // Arms the timeout; if no frame arrives within 300 ms, the Handler resends the
                    // request.
                    handler.sendEmptyMessageDelayed(MSG_RESEND, 300);
                }
            } else {
                mLogBuffer.append(event.getLog());
                // The awaited frame arrived, so its timeout is cancelled and the retry budget is
                // refilled for the next frame.
                handler.removeMessages(MSG_RESEND);
                retryTime = RETRY_TIME;
                // More frames remain, so request the next offset; the final frame only logs
                // completion.
                if (currentFrame < totalFrames - 1) {
                    currentFrame++;
                    mStrategy.setGunMode(currentFrame * FRAME_LEN);
                    handler.sendEmptyMessageDelayed(MSG_RESEND, 300);
                } else {
                    LogUtils.warn("FlashLog接收完成");
                }
                // The whole accumulated buffer is re-rendered after each frame, so partial logs
                // stay visible.
                mLogTv.setText(mLogBuffer.toString());
            }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESEND) {
                // After three unanswered resends, requests stop and a toast warns that the log is
                // incomplete; the partial text stays shown.
                if (retryTime > 0) {
                    LogUtils.warn("send timeout! retry time:" + retryTime + ",currentFrame:" + currentFrame);
                    retryTime--;
                    mStrategy.setGunMode(currentFrame * FRAME_LEN);
                    sendEmptyMessageDelayed(MSG_RESEND, 300);
                } else {
                    ToastUtil.showShort(FlashLogActivity.this, "异常：日志未完全显示");
                }
            }
        }
    };

    @OnClick(R.id.mShareBtn)
    public void onViewClicked(View view) {
        if (view == mShareBtn) {
            // The content is captured on the main thread before the write moves to the io
            // scheduler.
            final String logContent = mLogBuffer + "\n" + getPhoneInfo();
            // The file is written on the io scheduler and shareLog runs on the main thread;
            // exceptions rethrown in the map go to GlobalExceptionHelper as the error consumer.
            Observable.just(0).subscribeOn(Schedulers.io()).map(integer -> {
                LogUtils.error("------path", filepath);
                File file = new File(filepath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                try {
                    // FileWriter without the append flag truncates, so each share overwrites the
                    // previous file.
                    FileWriter filerWriter = new FileWriter(filepath);
                    try {
                        filerWriter.write(logContent);
                    } finally {
                        filerWriter.close();
                    }
                    LogUtils.debug("logBuffer writed");
                    return file;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> shareLog(file), GlobalExceptionHelper.getInstance());
        }
    }

    protected void shareLog(File file) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(FlashLogActivity.this,
                    getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("*/*");
        // Limits the intent to one specific app's share activity; if that app is absent,
        // startActivity throws and a toast reports it.
        shareIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.shareFailNoWx, Toast.LENGTH_SHORT).show();
        }
    }

    private String getPhoneInfo() {
        // The five arguments fill {0} to {4} of info_pattern; this needs mDevice to be non-null.
        String strInfo = MessageFormat.format(getString(R.string.info_pattern),
                DeviceInfo.getAppVersion(), DeviceInfo.getOsVersion(), DeviceInfo.getBrand(), DeviceInfo.getModel(),
                mDevice.getDeviceVersion().toString());
        return strInfo;
    }
}
