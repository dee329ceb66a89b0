/*
 * Guides the user to a working controller connection when none is active. A USB accessory or USB
 * device is handed to ConnectingActivity, as is a bonded Bluetooth device that is HID-connected
 * but not yet known to the device manager. Failing both, it runs an eight-second BLE scan and
 * lists the results for the user to pick. Broadcasts from the device manager then move the flow
 * on: a connecting event opens ConnectingActivity unless the user already picked a device by hand,
 * and a connected event routes to firmware writing or the main screen. The fields isScanning,
 * mHandler and connectionByHand are shared across the scan, the receivers and the lifecycle
 * methods.
 */
package com.melvivan.utman.ui.activity;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.RuntimeState;
import com.melvivan.utman.app.StatusHolder;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.common.DeviceListAdapter;
import com.melvivan.utman.common.ScannedDevice;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.DeviceBroadcastReceiver;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import app.touch.DialogContract;
import android.graphics.drawable.Animatable;
import app.touch.PermissionManager;
import app.touch.ToastUtil;
import app.touch.UsbUtils;

/**
 * ARouter opens this screen by the route path, and ARouter.inject in initContentView fills the
 * Autowired field from the route's extras.
 */
@Route(path = "/ui/activity/question")
public class ConnectQuestionActivity extends HjBaseActivity implements PermissionManager.PermissionCallback, DialogContract.DialogListener {

    @BindView(R.id.tv_cancel)
    TextView tvGotoSearch;
    @BindView(R.id.img_searching)
    ImageView img_searching;
    /**
     * Filled by ARouter injection from the "question_extra_action" extra; getActionQuestion
     * overwrites it with the launching intent's action whenever that action is not null.
     */
    @Autowired(name = "question_extra_action")
    String mAction;

    /**
     * Failure reasons passed as the intent action through Start; getActionQuestion gives any of
     * the six failure values below the connect-failed title and any other value the
     * device-not-found title.
     */
    public static final String DEFAULT_FAILED = "melvivan.goplay.default.failed";
    public static final String BOND_FAILED = "melvivan.goplay.bond.failed";
    public static final String DEVICE_DISCONNECTED = "melvivan.goplay.connection.disconnected";
    public static final String HID_CONNECT_FAILED = "melvivan.goplay.hid.connect.failed";
    public static final String NO_CONNECTING_EVENT_FAILED = "melvivan.goplay.no.connecting.event.failed";
    public static final String CONNECTION_FAILED_TIMES_OVER = "melvivan.goplay.failed.overtimes";
    public static final String INIT_FAILED = "melvivan.goplay.init.failed";

    private RecyclerView mIntroductionRv;
    private ArrayList<SimpleTextRvAdapter.Item> mData;
    private SimpleTextRvAdapter mAdapter;
    private static final int DEF_MENU_TEXT_VERTI_PADDING_DPS = 12;
    private static final int F_TAG_BT_OPEN = 4628;

    private TextView tv_question_title;
    private TextView tv_question_desc;
    private TextView fab;

    private TextView tv_fail_desc;

    private ListView lv_device_scan;
    private DeviceListAdapter mScanAdapter;
    /**
     * True from startScan until stopScan; scanDevice checks it so the same fab tap either starts
     * or cancels a scan.
     */
    private boolean isScanning;
    private static final String TAG = "ConnectQuestionActivity";
    /**
     * Timeout in milliseconds that startScan posts on mHandler to end the scan on its own.
     */
    private static final long SCAN_DURATION = 8000;
    /**
     * Only the scan timeout is posted here, so removeCallbacksAndMessages(null) in stopScan and
     * onDestroy can safely clear everything queued on it.
     */
    private Handler mHandler = new Handler();

    /**
     * The action becomes the intent action, which getActionQuestion reads back; the caller's class
     * name is logged to trace which screen opened this one.
     */
    public static void Start(Context context, String action) {
        MelvivanLog.error("ConnectQuestionActivity Started by:" + context.getClass().getSimpleName());
        Intent intent = new Intent(context, ConnectQuestionActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewRes() {
        return R.layout.activity_connect_question;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Simulates a tap so the search flow starts at once; fab is assigned in initContentView,
        // so that setup must have run before this lifecycle step.
        fab.performClick();
    }

    /**
     * Cached singleton used by the receiver callbacks, onResume and getConnectedHid.
     */
    private HJDeviceManager mHJDeviceManager;
    private int mHidProfileId;

    @Override
    public void initContentView() {
        // The event receiver is created here before its registration further down, and inject runs
        // before any code reads mAction.
        mHJDeviceManager = HJDeviceManager.getInstance();
        createHJDeviceEventReceiver();
        ARouter.getInstance().inject(this);
        initPermission();
        mIntroductionRv = findViewById(R.id.connect_failed_introduction);

        tv_question_title = findViewById(R.id.tv_question_title);
        tv_question_desc = findViewById(R.id.tv_question_desc);
        tv_fail_desc = findViewById(R.id.tv_fail_desc);
        lv_device_scan = findViewById(R.id.lv_device_scan);
        mScanAdapter = new DeviceListAdapter();
        lv_device_scan.setAdapter(mScanAdapter);
        // The scan is stopped before connecting so the scan callback does not keep updating the
        // list; a null advertised name falls back to the not_available string.
        lv_device_scan.setOnItemClickListener((parent, view, position, id) -> {
            stopScan();
            ScannedDevice device = (ScannedDevice) mScanAdapter.getItem(position);
            onDeviceSelected(device.device, device.name != null ? device.name : getString(R.string.not_available));
        });
        fab = findViewById(R.id.fab);
        // The fab moves through three states: if Bluetooth is off it asks the adapter to enable
        // and returns; if location services are off it opens the settings screen; only when both
        // are on does scanDevice run.
        fab.setOnClickListener(view -> {
            // Is Bluetooth enabled?
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                // enable() returns before the radio is on, so the UI switches to the search prompt
                // and the user must tap again to start the search.
                bluetoothAdapter.enable();
                checkBlueEnableUI(true);
                return;
            }
            // Android returns no BLE scan results while location services are off (from version 6
            // on), so the user is sent to the system location settings.
            if (!checkLocationService()) {
                ToastUtil.showShort(this, getString(R.string.conq_toast_loc_service));
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } else {
                scanDevice();
            }
        });
        // Shows the enable-Bluetooth prompt at startup; if Bluetooth is already on, the default
        // layout texts stay.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            checkBlueEnableUI(false);
        }
        // Paired with unregisterReceiver2 in onDestroy; from here on, connect events reach the
        // listener built in createHJDeviceEventReceiver.
        mBleBroadcastReceiver.registerReceiver2(this);
    }

    /**
     * On API 19 and above, LOCATION_MODE is read and any mode other than off counts as on, while a
     * missing setting counts as off; older versions count location as on only when the
     * allowed-providers string is not null or empty.
     */
    private boolean checkLocationService() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * true shows the ready-to-search texts after Bluetooth has been asked to enable; false shows
     * the prompt to turn Bluetooth on.
     */
    private void checkBlueEnableUI(boolean enable) {
        if (enable) {
            tv_question_title.setText(R.string.conqaty_device_not_connected);
            tv_question_desc.setText(R.string.conqaty_desc_init);
            fab.setText(R.string.conqaty_search_device);
        } else {
            tv_question_title.setText(R.string.conqaty_title_bt_not_enable);
            tv_question_desc.setText(R.string.conqaty_desc_openbt);
            fab.setText(R.string.conqaty_search_openbt);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Usb attach and detach
        IntentFilter usbFilter = new IntentFilter("com.android.usb.USB_ACCESSARY_PERMISSION");
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, usbFilter);
    }

    /**
     * Priority order: a running scan is stopped; otherwise a USB accessory is tried first, then a
     * USB device, then a bonded HID-connected Bluetooth device, and only when all three are absent
     * does a BLE scan start. For example, with an accessory attached but no permission yet,
     * permission is requested and mUsbReceiver later starts the USB connect.
     */
    private void scanDevice() {
        if (isScanning) {
            stopScan();
        } else {
            // Looked up before the USB checks even though it is only used in the last branch.
            BluetoothDevice deviceConnection = getConnectedHid();
            UsbAccessory usbAccessory = UsbUtils.findAccessory(this);
            UsbDevice device = UsbUtils.findDevice(this);
            if (usbAccessory != null) {
                UsbManager usbManager = UsbUtils.getUsbManager(this);
                if (!usbManager.hasPermission(usbAccessory)) {
                    // Request code 0 and flags 0; the broadcast uses the same custom action
                    // registered in onCreate, so the result is delivered to mUsbReceiver.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.usb.USB_ACCESSARY_PERMISSION"), 0);
                    usbManager.requestPermission(usbAccessory, pendingIntent);
                    ToastUtil.showLong(this, getString(R.string.no_usb_permission));
                } else {
                    ConnectingActivity.StartConnectUsb(this);
                }
            } else if (device != null) {
                UsbManager usbManager = UsbUtils.getUsbManager(this);
                if (!usbManager.hasPermission(device)) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.usb.USB_ACCESSARY_PERMISSION"), 0);
                    usbManager.requestPermission(device, pendingIntent);
                    ToastUtil.showLong(this, getString(R.string.no_usb_permission));
                } else {
                    ConnectingActivity.StartConnectUsb(this);
                }
            } else {
                // StartConnect returns false when it did not start a connection, and that case
                // falls through to scanning, as does a null device.
                if (deviceConnection != null && ConnectingActivity.StartConnect(this, deviceConnection)) {
                    MelvivanLog.info(TAG, "delayInit: connect connection= \"" + deviceConnection.getName() + "\"");
                } else {
                    MelvivanLog.debug("没有检测到可以尝试重连的设备");
                    startScan();
                    lv_device_scan.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Sets the cancel text, animation and searching texts, then starts an unfiltered low-latency
     * scan and posts the timeout; stopScan reverses each of these steps.
     */
    private void startScan() {
        fab.setText(R.string.conqaty_scan_cancel);
        if (ServerConfig.environment == ServerConfig.EnvType.envSandbox) {
            fab.setTextSize(14);
        }
        // The drawable must be an Animatable for the cast here and the matching one in stopScan;
        // setting the resource first gives it a fresh drawable each scan.
        img_searching.setImageResource(R.drawable.search_loading);
        ((Animatable) img_searching.getDrawable()).start();
        mScanAdapter.clear();
        tv_question_title.setText(R.string.conqatv_is_searching);
        tv_question_desc.setText(R.string.conqaty_desc_is_searching);
        tv_fail_desc.setVisibility(View.GONE);
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // A report delay of 750 ms makes the scanner deliver results in batches through
        // onBatchScanResults rather than one by one; with hardware batching and filtering off, the
        // library does this in software.
        final ScanSettings sclsetings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(750L/* milliseconds */)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .build();
        // An empty filter list makes the scanner report every advertising device it sees.
        final List<ScanFilter> filters = new ArrayList<>();
        scanner.startScan(filters, sclsetings, scanCallback);
        // After SCAN_DURATION the scan ends on its own unless stopScan already ran; stopScan also
        // removes this runnable.
        mHandler.postDelayed(() -> {
            if (isScanning) {
                stopScan();
            }
        }, SCAN_DURATION);
        isScanning = true;
    }

    /**
     * A single callback instance is kept in a field because stopScan and onDestroy must pass the
     * same object that startScan registered.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult scanResult) {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // The adapter merges the batch and returns a count, and the found-devices texts
            // replace the searching texts once that count is above zero.
            int previousCount = mScanAdapter.updateScanResults(results);
            MelvivanLog.info(TAG, "onBatchScanResults:%d", results.size());
            if (previousCount > 0) {
                tv_question_title.setText(R.string.conqaty_title_found_following);
                tv_question_desc.setText(R.string.conqaty_desc_click2connect);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {

        }
    };

    /**
     * Clears the pending timeout first so it cannot run after a manual stop; on a destroyed
     * activity it returns before touching views, and onDestroy stops the scanner itself.
     */
    private void stopScan() {
        mHandler.removeCallbacksAndMessages(null);
        if (isDestroyed()) {
            return;
        }
        fab.setText(R.string.conqaty_search_device);
        ((Animatable) img_searching.getDrawable()).stop();
        // With results the list prompt is shown; with none, the search-failed texts and the extra
        // failure description appear.
        if (mScanAdapter.getDeviceCount() > 0) {
            tv_question_title.setText(R.string.conqaty_title_found_following);
            tv_question_desc.setText(R.string.conqaty_desc_click2connect);
            tv_fail_desc.setVisibility(View.GONE);
        } else {
            tv_question_title.setText(R.string.conqaty_title_search_fail);
            tv_question_desc.setText(R.string.conqaty_desc_question_maybe);
            tv_fail_desc.setVisibility(View.VISIBLE);
        }
        // The shared status holder gets the stop time only while its flag is 0; otherwise its
        // stored timestamp is kept.
        final StatusHolder state = HjApp.getInstance().getStatusHolder();
        final long currentTime = DateUtils.currentTimeMillis();
        if (state.getFlag() == 0) {
            state.setTimestamp(currentTime);
        }
        // Stopped after the UI update so isScanning is reset only once the scanner has been told
        // to stop.
        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        isScanning = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logi("onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The login item comes from the shared main menu and is removed each time the menu is
        // prepared, so it never shows on this screen.
        if (menu.findItem(R.id.action_login) != null) {
            menu.removeItem(R.id.action_login);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items open other screens by route; the method returns true for every item,
        // handled or not.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_a_q:
                getRouter().build("/ui/activity/web")
                        .withString("web_extra_title", getString(R.string.repository))
                        .withString("web_extra_url", "http://bbs.vendor.example/forum.php?mod=forumdisplay&fid=40")
                        .navigation();
                break;
            case R.id.action_setting:
                getRouter().build("/ui/activity/setting").navigation();
                break;
        }

        return true;
    }

    @Override
    public void initOthers() {
        initData();
        // WaitingActivity is launched on top of this screen only until it has marked the runtime
        // state ready.
        if (!HjApp.getInstance().getRuntimeState().isReady()) {
            startActivity(new Intent(this, WaitingActivity.class));
            MelvivanLog.error("WaitingActivity Started by:ConnectQuestionActivity");
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the state has been saved,
     * where a plain commit would throw.
     */
    public void clearFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void initData() {
        mData = new ArrayList<>();
        // Vertical padding is passed as a dp count, while the text size is already converted to
        // pixels from a dimension resource.
        mAdapter = new SimpleTextRvAdapter(this,
                mData, DEF_MENU_TEXT_VERTI_PADDING_DPS,
                getResources().getDimensionPixelSize(R.dimen.dev_connecting_failed_desc_text_size));
        mIntroductionRv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mIntroductionRv.setAdapter(mAdapter);
    }

    private DeviceBroadcastReceiver mBleBroadcastReceiver;

    /**
     * Connecting events open ConnectingActivity unless connectionByHand is set; connected events
     * select the device and route it through doAfterConnected; disconnects are ignored.
     */
    private void createHJDeviceEventReceiver() {
        mBleBroadcastReceiver = DeviceBroadcastReceiver.create(new DeviceBroadcastReceiver.DeviceEventListener() {
            @Override
            public void onDeviceConnecting(BluetoothDevice bluetoothDevice) {
                if (!connectionByHand) {
                    ConnectingActivity.StartConnect(ConnectQuestionActivity.this, bluetoothDevice);
                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
                // The device is selected before the lookup, so getSelectedHJDevice can return it;
                // when it returns null, the event is dropped.
                mHJDeviceManager.setSelectedDevice(bluetoothDevice);
                final HJDevice connectedDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
                if (connectedDevice == null) {
                    return;
                }
                MelvivanLog.info(TAG, "devuser, onDeviceConnected, %s(%s); subType:%d; Bb:%b.",
                        connectedDevice.getDeviceName(), connectedDevice.getDeviceAddress(),
                        connectedDevice.getDevSubType(), OadActivity.isVersion7(connectedDevice));
                doAfterConnected(connectedDevice);
            }

            @Override
            public void onDeviceDisconnect(BluetoothDevice bluetoothDevice) {
            }
        });
    }

    /**
     * Subtype 31 or a version-7 device opens firmware writing with target mode 4; subtype 32 opens
     * it with mode 1; any other device goes to the main screen. The first test wins, so a
     * subtype-32 device that is also version 7 gets mode 4.
     */
    private void doAfterConnected(final HJDevice connectedDevice) {
        if (connectedDevice.getDevSubType() == 31 || OadActivity.isVersion7(connectedDevice)) {
            ARouter.getInstance().build("/ui/dev/fw_writing")
                    .withBoolean("com.melvivan.fw.reconnect", true)
                    .withInt("com.melvivan.fw_target_mode", 4)
                    .navigation();
        } else if (connectedDevice.getDevSubType() == 32) {
            ARouter.getInstance().build("/ui/dev/fw_writing")
                    .withBoolean("com.melvivan.fw.reconnect", true)
                    .withInt("com.melvivan.fw_target_mode", 1)
                    .navigation();
        } else {
            startMainActivity();
        }
    }

    /**
     * Finishing here keeps back navigation from the main screen from returning to this question
     * screen.
     */
    private void startMainActivity() {
        logi("startMainActivity");
        ARouter.getInstance().build("/ui/main").navigation();
        this.finish();
    }

    private void logi(String msg) {
        MelvivanLog.info(TAG, msg);
    }

    /**
     * If StartConnect refuses, the screen stays open for another pick; otherwise connectionByHand
     * makes later connecting events skip the automatic ConnectingActivity start until onDestroy
     * unregisters the receiver.
     */
    public void onDeviceSelected(BluetoothDevice device, final String name) {
        logi("onDeviceSelected");
        final boolean startConnectRu = ConnectingActivity.StartConnect(this, device);
        if (!startConnectRu) {
            return;
        }
        connectionByHand = true;
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MelvivanLog.info(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume first routes an already selected device onward, then retries a HID reconnect
        // only if the keyboard-visible flag is still set.
        MelvivanLog.info(TAG, "onResume, connection count：" + mHJDeviceManager.getConnectedDeviceCount() + " selectDevice:" + mHJDeviceManager.getSelectedHJDevice());
        final RuntimeState runState = HjApp.getInstance().getRuntimeState();
        if (mHJDeviceManager.getSelectedHJDevice() != null) {
            doAfterConnected(mHJDeviceManager.getSelectedHJDevice());
            // The flag is cleared here, so the reconnect block below runs only when no device was
            // selected.
            runState.setKeyboardVisible(false);
        }
        if (runState.isKeyboardVisible()) {
            BluetoothDevice deviceConnection = getConnectedHid();
            if (deviceConnection != null && ConnectingActivity.StartConnect(this, deviceConnection)) {
                MelvivanLog.info(TAG, "delayInit: connect connection= \"" + deviceConnection.getName() + "\"");
            } else {
                MelvivanLog.debug("没有检测到可以尝试重连的设备");
            }
            // Cleared whether or not the reconnect started, so the retry happens at most once per
            // time the flag is set.
            runState.setKeyboardVisible(false);
        }
    }

    /**
     * Returns the first bonded device that the HID profile reports as connected while the device
     * manager does not, and null for an empty list or no match.
     */
    private BluetoothDevice getConnectedHid() {
        HJDeviceManager hjManager = mHJDeviceManager;
        List<BluetoothDevice> bondedList = hjManager.getBondedHJDevices();
        for (BluetoothDevice device : bondedList) {
            if (!hjManager.isDeviceConnected(device)
                    && HidProfileManager.getInstance().isConnected(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Picks the title for the failure reason; for any of the six failure actions with no scanned
     * devices, it also shows the maybe-causes description and the failure text.
     */
    private String getActionQuestion() {
        String actionQuestion;
        // The launching intent's action takes priority over the injected route extra.
        if (getIntent() != null && getIntent().getAction() != null) {
            mAction = getIntent().getAction();
            MelvivanLog.debug("action:" + mAction);
        }
        boolean hasConnectException = true;
        switch (mAction) {
            case BOND_FAILED:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            case DEVICE_DISCONNECTED:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            case HID_CONNECT_FAILED:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            case NO_CONNECTING_EVENT_FAILED:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            case CONNECTION_FAILED_TIMES_OVER:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            case INIT_FAILED:
                actionQuestion = getString(R.string.conqaty_title_connect_fail);
                break;
            default:
                actionQuestion = getString(R.string.connect_question_activity_not_found_device);
                hasConnectException = false;
                break;
        }
        if (hasConnectException && mScanAdapter.getDeviceCount() <= 0) {
            tv_question_desc.setText(R.string.conqaty_desc_question_maybe);
            tv_fail_desc.setVisibility(View.VISIBLE);
        }
        return actionQuestion;
    }

    /**
     * Set only in onDeviceSelected; read by onDeviceConnecting to avoid opening a second
     * ConnectingActivity for a connection the user started.
     */
    private boolean connectionByHand = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handles only the USB permission result; the grant extra defaults to false, so a
            // missing extra counts as denied and shows the no-permission toast.
            if ("com.android.usb.USB_ACCESSARY_PERMISSION".equals(action)) {
                synchronized (this) {
                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (hasPermission) {
                        ConnectingActivity.StartConnectUsb(ConnectQuestionActivity.this);
                    } else {
                        ToastUtil.showLong(ConnectQuestionActivity.this, getString(R.string.no_usb_permission));
                    }
                }
            }
        }
    };

    /**
     * Undoes everything set up at start: both receivers are unregistered, the timeout is cleared,
     * and a running scan is stopped before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        logi("onDestroy");
        mBleBroadcastReceiver.unregisterReceiver2(this);
        unregisterReceiver(mUsbReceiver);
        mHandler.removeCallbacksAndMessages(null);
        if (isScanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            isScanning = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionSuccess() {

    }

    @Override
    public void onPermissionReject(String permission) {
    }

    @Override
    public void onPermissionFail() {
    }

    /**
     * Requests with code 200 and this activity as callback; onRequestPermissionsResult hands the
     * result back to the same manager.
     */
    private void initPermission() {
        permissionUtil = PermissionManager.getInstance();
        permissionUtil.requestPermissions(this, 200, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Guarded because permissionUtil is set only once initPermission has run.
        if (permissionUtil != null) {
            permissionUtil.handlePermissionResult(this, permissions, grantResults, this);
        }
    }

    /**
     * The cancel text and back image both stop a running scan before finishing, so no scan
     * callbacks reach a closing screen.
     */
    @OnClick({R.id.tv_cancel, R.id.img_back})
    public void onViewClicked() {
        if (isScanning) {
            stopScan();
        }
        this.finish();
    }

    public void onNothingSelected() {

    }

    private static final int REQUEST_PERMISSION_REQ_CODE = 0x4c;
    private PermissionManager permissionUtil;
}
