package com.melvivan.utman.mvp.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.ui.activity.ConnectingActivity;
import com.melvivan.utman.ui.activity.WaitingActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.TimeUnit;

import app.touch.BasePresenter;
import app.touch.BluetoothContract;
import app.touch.ServerCallback;
import app.touch.ToastUtil;
import app.touch.UsbUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WaitingPresenter extends BasePresenter<BluetoothContract.View2, BluetoothContract.Model> {

    private Handler handler = new Handler();

    public WaitingPresenter(BluetoothContract.View2 v, BluetoothContract.Model m) {
        super(v, m);
    }

    public void requestStoragePermission(FragmentActivity activity) {
        addDisposable(
                getModel().getPermissions(activity)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onStoragePermissionResult(activity, result))
        );
    }

    private void onStoragePermissionResult(FragmentActivity activity, Boolean result) {
        if (result) {
            addDisposable(
                    Observable.just(0)
                            .map(p -> prepareInit(activity, p))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(i -> initContentDelayed(activity, i), GlobalExceptionHelper.getInstance())
            );
        } else {
            ToastUtil.showToast(activity, R.string.read_write_permission_forbid_tips, 1);
            addDisposable(
                    Observable.just(0)
                            .delay(3, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(i -> exitApp(i), GlobalExceptionHelper.getInstance())
            );
        }
    }

    private Integer prepareInit(FragmentActivity activity, Integer p) {
        getModel().prepare(activity);

        connectAdb(activity);
        return p;
    }

    private void initContentDelayed(FragmentActivity activity, Integer integer) {
        initContent(activity);
    }

    private static void exitApp(Integer p) {
        System.exit(0);
    }

    private void connectAdb(Context context) {
        getModel().connect(context, new ServerCallback() {
            @Override
            public void onSuccessed(int iMsgID, String strMsg) {
                runDelayed(() -> notifySuccess(iMsgID, strMsg));
            }

            @Override
            public void onFailed(int iMsgID, String strMsg) {
                if (iMsgID == -3) {
                    CrashReport.postCatchedException(new Exception("error:" + iMsgID + "," + strMsg));
                    runDelayed(() -> notifyFailure(iMsgID, strMsg));
                }
            }

            private void notifySuccess(int iMsgID, String strMsg) {
                getView().onSuccessed(iMsgID, strMsg);
            }

            private void notifyFailure(int iMsgID, String strMsg) {
                getView().onFailed(iMsgID, strMsg);
            }
        });
    }

    private void runDelayed(Runnable runnable) {
        addDisposable(
                Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(i -> runTask(runnable, i), GlobalExceptionHelper.getInstance())
        );
    }

    private static void runTask(Runnable runnable, Integer i) {
        runnable.run();
    }

    public void initContent(final Context context) {
        UsbAccessory accessory = UsbUtils.findAccessory(context);
        if (accessory != null) {
            UsbManager usbManager = UsbUtils.getUsbManager(context);
            if (usbManager.hasPermission(accessory)) {
                ConnectingActivity.StartConnectUsb(context);
                HjApp.getInstance().getRuntimeState().setLastConnectTime(System.currentTimeMillis());
                getView().getActivity().finish();
                return;
            } else {
                ToastUtil.showLong(context, context.getString(R.string.no_usb_permission));
            }
        }
        UsbDevice device = UsbUtils.findDevice(context);
        if (device != null) {
            UsbManager usbManager = UsbUtils.getUsbManager(context);
            if (usbManager.hasPermission(device)) {
                ConnectingActivity.StartConnectUsb(context);
                HjApp.getInstance().getRuntimeState().setLastConnectTime(System.currentTimeMillis());
                getView().getActivity().finish();
                return;
            } else {
                ToastUtil.showLong(context, context.getString(R.string.no_usb_permission));
            }
        }

        BluetoothDevice selectedDevice = getModel().getSelectedDevice();
        getModel().reset();
        if (selectedDevice != null) {
            HJDeviceManager.getInstance().setSelectedDevice(selectedDevice);
            HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
            if (hjDevice == null) {
                MelvivanLog.warn("WaitingPresenter", "initContent, can NOT get HJDevice from:%s.", selectedDevice.getAddress());
                return;
            }
            MelvivanLog.info("WaitingPresenter", "tester, initContent, start Main, dev sub:%d; Bt:%b.",
                    hjDevice.getDevSubType(), OadActivity.isVersion7(hjDevice));
            if (hjDevice.getDevSubType() == 31 || OadActivity.isVersion7(hjDevice)) {
                ARouter.getInstance().build("/ui/dev/fw_writing").withBoolean("com.melvivan.fw.reconnect", true)
                        .withInt("com.melvivan.fw_target_mode", 4).navigation();
                getView().getActivity().finish();


            } else if(hjDevice.getDevSubType() == 32){
                ARouter.getInstance().build("/ui/dev/fw_writing").withBoolean("com.melvivan.fw.reconnect", true)
                        .withInt("com.melvivan.fw_target_mode", 1).navigation();
                getView().getActivity().finish();

            } else {
                ARouter.getInstance().build("/ui/main").navigation();
                getView().getActivity().finish();
            }

        } else {
            BluetoothDevice deviceByAddress = getModel().getDeviceByAddress();
            if (deviceByAddress != null && ConnectingActivity.StartConnect(context, deviceByAddress)) {
                MelvivanLog.info("WaitingPresenter", "delayInit: connect connection= \"" + deviceByAddress.getName() + "\"");
                return;
            }
            ARouter.getInstance().build("/ui/activity/fquestion").navigation((WaitingActivity) getView());
            getView().getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler.postDelayed(() -> checkTimeout(), 15000);
    }

    private void checkTimeout() {
        if (getState() == 2) {
            getView().onFailed(-1, getView().getActivity().getString(R.string.copy_file_overtime));
            ARouter.getInstance().build("/ui/activity/fquestion").navigation((WaitingActivity) getView());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void startPermissionFlow(FragmentActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getView().showDismissDialog();
            return;
        }
        requestStoragePermission(activity);
    }
}
