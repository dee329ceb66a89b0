/*
 * Helps the user get a device connected. It shows the selected device's model and icon, offers a
 * failure page, a setup guide and a device picker, and reacts to Bluetooth connection events.
 * initViews creates the broadcast listener and registers it with the activity, and onDestroy
 * unregisters it, so those two calls stay paired. The selected device name is read from
 * preferences in initExtras, replaced by DeviceSelectActivity's result and written back. Each
 * change redraws the view through refreshDeviceInfo, and a completed connection is routed by
 * routeAfterConnect.
 */
package com.melvivan.utman.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.DeviceBroadcastReceiver;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.ui.activity.ConnectQuestionActivity;
import com.melvivan.utman.ui.activity.ConnectingActivity;
import com.melvivan.utman.ui.activity.DeviceSelectActivity;
import com.sdsmdg.tastytoast.TastyToast;

import app.touch.PrefsManager;

public class ConnectQuestionFragment extends HjBaseFragment {

    @BindView(R.id.img_device_icon)
    ImageView imgDeviceIcon;

    @BindView(R.id.tv_goto_search)
    TextView tvGotoSearch;

    @BindView(R.id.tv_go_setting)
    TextView tvGoSetting;

    @BindView(R.id.tv_device)
    TextView tvDevice;

    @BindView(R.id.img_more)
    ImageView imgMore;

    private HJDeviceManager deviceManager;
    private String deviceName;
    private DeviceBroadcastReceiver connectManager;
    private boolean connectingSuppressed = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_connect_question;
    }

    @Override
    protected void initViews() {
        deviceManager = HJDeviceManager.getInstance();

        // connectManager is created by this call, so it must run before registerReceiver2 is
        // called on it.
        registerConnectListener();
        connectManager.registerReceiver2(getActivity());
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        // Falls back to "HJ K3       " when nothing is saved. The name feeds DeviceTypeInfo, which
        // supplies the icon, the model name and the forum URL.
        deviceName = (String) PrefsManager.getInstance().getValue("sp_selected_dev_name", "HJ K3       ");
        refreshDeviceInfo();
    }

    private void openFailedPage() {
        ConnectQuestionActivity.Start(getActivity(), "melvivan.goplay.default.failed");
    }

    private void registerConnectListener() {
        connectManager = DeviceBroadcastReceiver.create(new DeviceBroadcastReceiver.DeviceEventListener() {
            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                // Opens the connecting screen only while not suppressed and still attached,
                // because getActivity is null after detach.
                if (!connectingSuppressed && getActivity() != null) {
                    ConnectingActivity.StartConnect(getActivity(), device);
                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                // Records the device first so that getSelectedHJDevice can resolve it; if that
                // returns null, nothing is logged or routed.
                deviceManager.setSelectedDevice(device);

                HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
                if (hjDevice == null) {
                    return;
                }
                MelvivanLog.logFormat("ConnectQuestionFragment", "zhengtq, onDeviceConnected, %s(%s); subType:%d; Bb:%b.",
                        hjDevice.getDeviceName(),
                        hjDevice.getDeviceAddress(),
                        hjDevice.getDevSubType(),
                        OadActivity.isVersion7(hjDevice));
                routeAfterConnect(hjDevice);
            }

            @Override
            public void onDeviceDisconnect(BluetoothDevice device) {

            }
        });
    }

    /**
     * Subtype 31, or any device for which OadActivity.isVersion7 holds, goes to firmware writing
     * in reconnect mode with target mode 4. Subtype 32 goes there with target mode 1, and any
     * other device goes to the main screen. Example: a subtype 32 device that is also version 7
     * takes the first branch, because that check comes first.
     */
    private void routeAfterConnect(HJDevice hjDevice) {
        if (hjDevice.getDevSubType() == 31 || OadActivity.isVersion7(hjDevice)) {
            ARouter.getInstance().build("/ui/dev/fw_writing")
                    .withBoolean("com.melvivan.fw.reconnect", true)
                    .withInt("com.melvivan.fw_target_mode", 4)
                    .navigation();
        } else if (hjDevice.getDevSubType() == 32) {
            ARouter.getInstance().build("/ui/dev/fw_writing")
                    .withBoolean("com.melvivan.fw.reconnect", true)
                    .withInt("com.melvivan.fw_target_mode", 1)
                    .navigation();
        } else {
            startMainActivity();
        }
    }

    /**
     * Finishes the host activity after opening the main route, so back does not return here; the
     * null check covers a detached fragment.
     */
    private void startMainActivity() {
        MelvivanLog.info("startMainActivity");
        ARouter.getInstance().build("/ui/main").navigation();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @OnClick({R.id.tv_goto_search, R.id.tv_go_setting, R.id.tv_device, R.id.img_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_goto_search:
                openFailedPage();
                break;
            case R.id.tv_go_setting:
                // A null forum URL means the model has no setup guide, so a toast is shown instead
                // of opening a web page.
                String forumUrl = new DeviceTypeInfo(deviceName).getForumUrl();
                if (forumUrl == null) {
                    TastyToast.makeText(getActivity(), getActivity().getString(R.string.device_no_setting_guide), 0, 6);
                    return;
                }
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_url", forumUrl)
                        .navigation();
                break;
            case R.id.tv_device:
            case R.id.img_more:
                // Request code 100 links this launch to the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(), DeviceSelectActivity.class), 100);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            // Only a non-null data Intent applies a new name; without one the current selection
            // and the saved preference stay unchanged.
            if (data != null) {
                deviceName = data.getStringExtra("deviceName");
                MelvivanLog.info("onResult:" + deviceName);
                PrefsManager.getInstance().putValue("sp_selected_dev_name", deviceName);
                refreshDeviceInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver2 in initViews.
        connectManager.unregisterReceiver2(getActivity());
        super.onDestroy();
    }

    /**
     * Rebuilds the icon and model name from deviceName each time. It runs at startup and after
     * each new pick.
     */
    private void refreshDeviceInfo() {
        DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo(deviceName);
        imgDeviceIcon.setImageResource(deviceTypeInfo.getHomeIconRes());
        tvDevice.setText(deviceTypeInfo.getModelName());
    }
}
