/*
 * Waits for a Bluetooth or USB device to connect and decides where to go once it does or does not.
 * onResume dispatches on the intent action: connect to the given device, start USB, wait, or look
 * through bonded devices. Three Handler timers (wait, connect, init) each end on
 * ConnectQuestionFActivity with a failure action. Events from the DeviceBroadcastReceiver cancel
 * timers and lead to a firmware-writing screen or main. A StatusHolder in the app counts repeated
 * attempts at the same address across launches. onPause cancels all timers and clears
 * mIsConnecting, so every onResume starts the flow over.
 */
package com.melvivan.utman.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.StatusHolder;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.firmware.OadActivity;
import com.melvivan.utman.hjdevice.BaseHJDeviceService;
import com.melvivan.utman.hjdevice.DeviceBroadcastReceiver;
import com.melvivan.utman.hjdevice.DeviceTypeInfo;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HidProfileManager;
import com.skyfishjy.library.RippleBackground;

import java.util.List;

import app.touch.DialogContract;

/**
 * <pre>
 *     desc   : Connection monitoring and Connecting Tips Activity
 * </pre>
 */
@Route(path = "/ui/activity/connecting")
public class ConnectingActivity extends HjBaseActivity implements HJDeviceManager.ServiceConnectionListener, DialogContract.DialogListener {

	public static final String ACTION_START = "melvivan.ConnectingActivity.args.action_start";
	public static final String ACTION_CONNECT_DEVICE = "melvivan.ConnectingActivity.args.action_connect_device";
	public static final String ACTION_WAIT_RECONNECT = "melvivan.ConnectingActivity.args.action_wait_reconnect";
	public static final String ACTION_CONNECT_USB = "melvivan.ConnectingActivity.args.action_connect_usb";
	private static final String ARG_ACTION = "melvivan.ConnectingActivity.args.action_";
	private static final String TAG = "ConnectingActivity";
	// statics:
	private static final int REPEATED_CLICK_VALID_PERIOD = 150 * 1000;
	/**
	 * Once the attempt count reaches this, a disconnect reports CONNECTION_FAILED_TIMES_OVER
	 * instead of INIT_FAILED.
	 */
	private static final byte REPEATED_RECORD_COUNT = 3;
	// states:
	private boolean mIsConnecting;
	private BluetoothDevice mDevice;
	/**
	 * Set when a connecting event for the target arrives and cleared on each resume; it selects
	 * which status text updateView shows.
	 */
	private boolean mIsInitial;

	private Handler mHand;
	private HJDeviceManager mHJDeviceManager;
	private RippleBackground mRippleBackground;
	private TextView mStatusTextView;
	private TextView tv_question_title;
	private TextView tv_question_desc;
	private ImageView fab;
	private ImageView mDeviceImageView;
	private DeviceBroadcastReceiver mBleBroadcastReceiver;

	/**
	 * Each timer runnable is kept in a field so the exact same instance can be removed with
	 * removeCallbacks.
	 */
	private Runnable waitFailedRunnable = this::waitTimeoutFailed;
	private Runnable connectFailedRunnable = () -> connectTimeoutFailed(ConnectQuestionFActivity.INIT_FAILED);
	private Runnable initFailedRunnable = this::initTimeoutFailed;
	/**
	 * Assigned only in onResume's bonded-devices branch, when no device is connected yet.
	 */
	private Runnable checkDevicesRunnable;

	public static void StartConnectUsb(Context context) {
		Intent connect = new Intent(context, ConnectingActivity.class);
		connect.setAction(ConnectingActivity.ACTION_CONNECT_USB);
		context.startActivity(connect);
	}

	public static boolean StartConnect(Context context, BluetoothDevice device) {
		MelvivanLog.debug("ConnectingActivity Started by:" + context.getClass().getSimpleName());
		Intent connect = new Intent(context, ConnectingActivity.class);
		connect.setAction(ConnectingActivity.ACTION_CONNECT_DEVICE);
		connect.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		context.startActivity(connect);
		// Always returns true once the activity has been asked to start.
		return true;
	}

	@Override
	public void onServiceConnected() {
		MelvivanLog.log("onServiceConnected");
	}

	@Override
	public void onServiceDisconnected() {
		MelvivanLog.log("onServiceDisconnected");
	}

	private void startMainActivity() {
		// Cancels every timer first so no failure screen can fire during the one second delay
		// before main opens.
		stopAllTimeout();
		mHand.postDelayed(() -> {
			logi("startMainActivity");
			ARouter.getInstance().build("/ui/main").navigation();
			finish();
		}, 1000);
	}

	private void logi(String logmsg) {
		MelvivanLog.info(TAG, logmsg);
	}

	@Override
	public int setContentViewRes() {
		return R.layout.activity_connecting;
	}

	@Override
	public void initContentView() {
		MelvivanLog.info(TAG, "onCreate: ");

		mHJDeviceManager = HJDeviceManager.getInstance();

		mRippleBackground = findViewById(R.id.connecting_ripple_background);
		mStatusTextView = findViewById(R.id.status_textview);
		mDeviceImageView = findViewById(R.id.connecting_device_image);
		tv_question_title = findViewById(R.id.tv_question_title);
		tv_question_desc = findViewById(R.id.tv_question_desc);
		fab = findViewById(R.id.fab);
		Glide.with(this).load(Integer.valueOf(R.drawable.search_loading)).into(fab);
		createHJDeviceEventReceiver();
	}

	@Override
	public void initOthers() {
		mHand = new Handler();
		// The device extra is read here for the attempt bookkeeping and read again in onResume.
		mDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		String action = getIntent().getAction();
		// USB launches register the receiver and skip the repeat-attempt bookkeeping. Without a
		// device extra, the receiver is registered and the bookkeeping is skipped.
		if (action != null && action.equals(ACTION_CONNECT_USB)) {
			mBleBroadcastReceiver.registerReceiver2(ConnectingActivity.this);
			return;
		}
		if (mDevice == null) {
			mBleBroadcastReceiver.registerReceiver2(ConnectingActivity.this);
			return;
		}
		long now = DateUtils.currentTimeMillis();
		StatusHolder statusHolder = HjApp.getInstance().getStatusHolder();
		// A flag of 0 means the last attempt ended in a connection, so the window restarts from
		// now.
		if (statusHolder.getFlag() == 0) {
			statusHolder.setTimestamp(now);
		}
		MelvivanLog.info(TAG, "on connection selected:%s, duration:%d.", mDevice.getAddress(), (now - statusHolder.getTimestamp()));
		// Example: taps on the same address at 0 s, 60 s and 120 s give flags 1, 2, 3. The
		// timestamp is not moved on a repeat, so the window counts from the first tap. A different
		// address, or a tap after 150 s, resets the label and timestamp and sets the flag to 1.
		if (TextUtils.equals(mDevice.getAddress(), statusHolder.getLabel()) && (now - statusHolder.getTimestamp()) < REPEATED_CLICK_VALID_PERIOD) {
			statusHolder.setFlag((byte) (statusHolder.getFlag() + 1));
		} else {
			statusHolder.setLabel(mDevice.getAddress());
			statusHolder.setTimestamp(now);
			statusHolder.setFlag((byte) 1);
		}
		mBleBroadcastReceiver.registerReceiver2(ConnectingActivity.this);
	}

	private void createHJDeviceEventReceiver() {
		mBleBroadcastReceiver = DeviceBroadcastReceiver.create(new DeviceBroadcastReceiver.DeviceEventListener() {
			@Override
			public void onDeviceConnecting(final BluetoothDevice device) {
				// Connecting counts as initialization: the wait timer is replaced by a 25 second
				// init timer.
				if (isTargetDevice(device)) {
					mIsInitial = true;
					setConnectingView(device);
					stopWaitTimeout();
					startInitialTimeout(25 * 1000);
					updateView();
				}
			}

			@Override
			public void onDeviceConnected(final BluetoothDevice dev) {
				stopConnectTimeout();
				// The device is made the selected one, and the manager's wrapped device is read
				// back. If none exists, this returns without navigating or resetting the attempt
				// count.
				mHJDeviceManager.setSelectedDevice(dev);
				HJDevice hjDevice = mHJDeviceManager.getSelectedHJDevice();
				if (hjDevice == null) {
					return;
				}
				MelvivanLog.info(TAG, "jdoe, onDeviceConnected:%s, %d.", hjDevice.getDeviceAddress(), hjDevice.getDevSubType());
				doAfterConnected(hjDevice);
				// Clearing the flag makes the next initOthers restart the repeat window.
				HjApp.getInstance().getStatusHolder().setFlag((byte) 0);
			}

			@Override
			public void onUsbConnected(HJDevice device) {
				stopConnectTimeout();
				doAfterConnected(device);
				HjApp.getInstance().getStatusHolder().setFlag((byte) 0);
			}

			@Override
			public void onUsbDisConnected(HJDevice device) {
				connectTimeoutFailed(ConnectQuestionFActivity.INIT_FAILED);
			}

			@Override
			public void onDeviceDisconnect(final BluetoothDevice device) {
				if (isTargetDevice(device)) {
					StatusHolder statusHolder = HjApp.getInstance().getStatusHolder();
					MelvivanLog.info(TAG, "connect failed:%d times.", statusHolder.getFlag());
					// The flag was counted in initOthers. From REPEATED_RECORD_COUNT attempts on,
					// the more specific failure action is used.
					if (statusHolder.getFlag() >= REPEATED_RECORD_COUNT) {
						recordRepeatedConnectEvent(device);
						connectTimeoutFailed(ConnectQuestionFActivity.CONNECTION_FAILED_TIMES_OVER);
					} else {
						connectTimeoutFailed(ConnectQuestionFActivity.INIT_FAILED);
					}
				}
			}
		});
	}

	private void recordRepeatedConnectEvent(BluetoothDevice device) {
		// Repeated connections are currently not recorded.
	}

	private void doAfterConnected(HJDevice device) {
		// The branches are checked in order and the first match wins. Sub type 31 or a version 7
		// device goes to firmware writing with mode 4, and sub type 32 with mode 1. An image value
		// of 0 goes to USB firmware writing with the runtime firmware version. Anything else goes
		// to main.
		if (device.getDevSubType() == 31 || OadActivity.isVersion7(device)) {
			ARouter.getInstance().build("/ui/dev/fw_writing")
					.withBoolean("com.melvivan.fw.reconnect", true)
					.withInt("com.melvivan.fw_target_mode", 4)
					.navigation();
		} else if (device.getDevSubType() == 32) {
			ARouter.getInstance().build("/ui/dev/fw_writing")
					.withBoolean("com.melvivan.fw.reconnect", true)
					.withInt("com.melvivan.fw_target_mode", 1)
					.navigation();
		} else if (device.getDeviceVersion().getImg() == 0) {
			ARouter.getInstance().build("/ui/dev/fw_writing_usb")
					.withString("fw_version", HjApp.getInstance().getRuntimeState().getFirmwareVersion())
					.withInt("com.melvivan.fw_target_mode", 4)
					.navigation();
		} else {
			startMainActivity();
		}
	}

	public static void openSysBTSetting(Context context) {
		context.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
	}

	private void updateView() {
		if (mIsInitial) {
			mStatusTextView.setText(R.string.connecting_activity_device_init);
			tv_question_title.setText(R.string.connecting_activity_device_init);
		} else {
			mStatusTextView.setText(R.string.connecting_activity_waiting_connect);
		}
	}

	private boolean isTargetDevice(final BluetoothDevice device) {
		// A null on either side counts as a match, so without a device extra every event's device
		// is treated as the target.
		return device == null || mDevice == null || device.getAddress().equals(mDevice.getAddress());
	}

	private void waitTimeoutFailed() {
		startConnectQuestionActivity(getConnectQuestion());
	}

	/**
	 * For a non-null device, bond state NONE gives BOND_FAILED and BONDED gives
	 * HID_CONNECT_FAILED. Otherwise any bonded device in the manager gives
	 * NO_CONNECTING_EVENT_FAILED, and INIT_FAILED is the last resort. A device in the BONDING
	 * state falls through to the bonded-list check.
	 */
	private String getConnectQuestion() {
		if (isBondFailed()) {
			return ConnectQuestionFActivity.BOND_FAILED;
		}
		if (isHidConnectFailed()) {
			return ConnectQuestionFActivity.HID_CONNECT_FAILED;
		}
		if (hasBondDevices()) {
			return ConnectQuestionFActivity.NO_CONNECTING_EVENT_FAILED;
		}
		return ConnectQuestionFActivity.INIT_FAILED;
	}

	private boolean hasBondDevices() {
		List<BluetoothDevice> devices = mHJDeviceManager.getBondedHJDevices();
		return !devices.isEmpty();
	}

	private void startConnectQuestionActivity(String action) {
		final Intent activity = new Intent(this, ConnectQuestionFActivity.class);
		// Unlike connectTimeoutFailed, this path hands the current device to the question screen.
		activity.putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice);
		activity.setAction(action);
		startActivity(activity);
		finish();
	}

	private boolean isHidConnectFailed() {
		return mDevice != null && mDevice.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	private boolean isBondFailed() {
		return mDevice != null && mDevice.getBondState() == BluetoothDevice.BOND_NONE;
	}

	private void connectTimeoutFailed(String failedAction) {
		ConnectQuestionFActivity.Start(this, failedAction);
		this.finish();
	}

	private void initTimeoutFailed() {
		// Links are dropped before the failure screen opens, since initialization did not finish
		// in time.
		mHJDeviceManager.disconnectAllDevices();
		ConnectQuestionFActivity.Start(this, ConnectQuestionFActivity.INIT_FAILED);
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bound here and unbound in onStop, so the service binding lasts only while the activity
		// is visible.
		mHJDeviceManager.bindRemoteServiceWithListener(this, this);
		MelvivanLog.info(TAG, "onStart: ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHJDeviceManager.unbindService(this);
		MelvivanLog.info(TAG, "onStop: ");
	}

	@Override
	protected void onDestroy() {
		MelvivanLog.info(TAG, "onDestroy: ");
		// Undoes the registration made on every path through initOthers.
		mBleBroadcastReceiver.unregisterReceiver2(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String action = getIntent().getAction();
		logi("onResume Intent.getAction = \"" + action + "\"");
		BaseHJDeviceService.sendShutdownBroadcast(this);

		// State is reset on each resume because onPause cleared the timers and connecting flag.
		mDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		mIsInitial = false;
		mStatusTextView.setText("");

		if (!TextUtils.isEmpty(action)) {
			switch (action) {
				case ACTION_CONNECT_DEVICE:
					startConnecting(mDevice);
					break;
				case ACTION_WAIT_RECONNECT:
					startWaitTimeout(5000);
					break;
				case ACTION_CONNECT_USB:
					startConnectUsb();
					break;
				default:
					logi("onResume: check bond HjDevices");
					// Reached for ACTION_START and any other action. With no bonded devices, the
					// wait timer fires after 3 s and picks a question.
					List<BluetoothDevice> devices = mHJDeviceManager.getBondedHJDevices();
					if (devices.isEmpty()) {
						startWaitTimeout(3000);
					} else if (hasConnectedDevices(devices)) {
						// changeSelectedDevice walks the whole list, so the last connected device
						// wins. The intent's device, if any, then overrides it.
						changeSelectedDevice(devices);
						if (mDevice != null) {
							mHJDeviceManager.setSelectedDevice(mDevice);
						}
						MelvivanLog.info(TAG, "onResume, dev:%d; start main!", mHJDeviceManager.getSelectedHJDevice().getDevSubType());
						doAfterConnected(mHJDeviceManager.getSelectedHJDevice());
					} else {
						// The bonded list is captured now and checked again after one second,
						// giving links time to come up.
						checkDevicesRunnable = () -> tryCheckConnectDevices(devices);
						mHand.postDelayed(checkDevicesRunnable, 1000);
					}
					break;
			}
		}
	}

	private boolean hasConnectedDevices(List<BluetoothDevice> devices) {
		for (BluetoothDevice dev : devices) {
			if (mHJDeviceManager.isDeviceConnected(dev)) {
				return true;
			}
		}
		return false;
	}

	private void changeSelectedDevice(List<BluetoothDevice> devices) {
		for (BluetoothDevice dev : devices) {
			if (mHJDeviceManager.isDeviceConnected(dev)) {
				mHJDeviceManager.setSelectedDevice(dev);
			}
		}
	}

	private void tryCheckConnectDevices(List<BluetoothDevice> devices) {
		for (BluetoothDevice dev : devices) {
			// A connection is started for each device that the HID profile reports connected but
			// the manager does not. Only the first call posts the connect timeout.
			if (!mHJDeviceManager.isDeviceConnected(dev) && isHidConnected(dev)) {
				startConnecting(dev);
			}
		}
		// If no device qualified, mIsConnecting stays false and the wait-failure path picks the
		// question screen.
		if (!mIsConnecting) {
			doNoDeviceConnecting();
		}
	}

	private void doNoDeviceConnecting() {
		waitTimeoutFailed();
	}

	private boolean isHidConnected(BluetoothDevice device) {
		return HidProfileManager.getInstance().isConnected(device);
	}

	private void startConnectUsb() {
		logi("startConnecting connecting:" + mIsConnecting);
		// UI
		setConnectingView(null);
		mHJDeviceManager.startUsbConnection(this);
		// timeout
		if (!mIsConnecting) {
			mIsConnecting = true;
			// USB gets 5 seconds before INIT_FAILED, against 15 seconds for Bluetooth in
			// startConnecting.
			startConnectTimeout(5000);
		}
	}

	private void startConnecting(BluetoothDevice device) {
		logi("startConnecting \"" + device.getName() + "\", connecting:" + mIsConnecting);
		// UI
		setConnectingView(device);
		mHJDeviceManager.startServiceForDevice(this, device);
		// timeout
		if (!mIsConnecting) {
			mIsConnecting = true;
			startConnectTimeout(15 * 1000);
		}
	}

	private void setConnectingView(BluetoothDevice device) {
		mRippleBackground.startRippleAnimation();
		// Called with null for USB, so the icon comes from DeviceTypeInfo's no-device case.
		DeviceTypeInfo deviceInfo = new DeviceTypeInfo(device);
		mDeviceImageView.setImageResource(deviceInfo.getHomeIconRes());
	}

	private void startWaitTimeout(int timeout) {
		mHand.postDelayed(waitFailedRunnable, timeout);
	}

	private void startConnectTimeout(int timeout) {
		mHand.postDelayed(connectFailedRunnable, timeout);
	}

	private void startInitialTimeout(int timeout) {
		mHand.postDelayed(initFailedRunnable, timeout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MelvivanLog.info(TAG, "onPause: ");

		stopAllTimeout();
		// Clearing this lets the next onResume post a fresh connect timeout.
		mIsConnecting = false;
		mRippleBackground.stopRippleAnimation();
	}

	private void stopAllTimeout() {
		mHand.removeCallbacks(checkDevicesRunnable);
		stopInitTimeout();
		stopWaitTimeout();
		stopConnectTimeout();
	}

	private void stopWaitTimeout() {
		mHand.removeCallbacks(waitFailedRunnable);
	}

	private void stopConnectTimeout() {
		mHand.removeCallbacks(connectFailedRunnable);
	}

	private void stopInitTimeout() {
		mHand.removeCallbacks(initFailedRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key-down is not passed to super, so the default back handling never starts and
		// this screen cannot be left with back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
