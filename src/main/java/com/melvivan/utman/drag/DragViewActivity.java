/*
 * Shows the full-screen key-mapping editor for the selected device, or a disconnected screen when
 * there is none, and hands off to the configuration-selection screen when done. onCreate binds the
 * remote device service. Once that service connects, showDragView picks the view and device
 * callbacks are registered; later connection changes, EventBus2 events and the exit button switch
 * views. releaseKeyMap is the way out: guarded by active, it tears down the container, resumes the
 * floating drag view, navigates to /drag/config_select and finishes. UI work triggered from
 * callbacks is posted to messageHandler on the main looper.
 */
package com.melvivan.utman.drag;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.service.CaptureService;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import me.jessyan.autosize.internal.CancelAdapt;

import io.reactivex.disposables.Disposable;
import app.touch.EventBus2;
import app.touch.FloatBallManager;
import app.touch.ParamsSyncTask;
import app.touch.PrefsManager;
import app.touch.ScreenEventReader;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DragViewActivity extends AppCompatActivity implements HJDeviceManager.ServiceConnectionListener, CancelAdapt, EventBus2.Listener {
    private static final String TAG = DragViewActivity.class.getSimpleName();
 
    private DragViewContainer containerView; 
    private Handler messageHandler;
    /**
     * A final int set from a constant, which lets it serve as a case label in handleMessage.
     */
    private final int reconnectMessageWhat = 1000;
    /**
     * Chooses between the reconnecting and disconnected texts; the handler resets it on
     * reconnectMessageWhat.
     */
    private boolean reconnecting;
    private int deviceType; //连接的设备类型.

    /**
     * Set in onStart and cleared by releaseKeyMap, so teardown and navigation run once per start.
     */
    private boolean active = true;

    private Disposable busSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MelvivanLog.log("DragViewActivity onCreate");

        // These registrations are undone in onDestroy.
        FloatBallManager.getInstance(this).updateRefCount(true);
        EventBus2.getInstance().addListener(this);

        HJDeviceManager.getInstance().bindRemoteServiceWithListener(this, this);

        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case reconnectMessageWhat: {
                    reconnecting = false;
                    break;
                }
                }
                super.handleMessage(msg);
            }
        };

        super.onCreate(savedInstanceState);

        // 设置全屏
        SystemUtils.setFullScreen(this);
        if (RomUtils.isHuawei()) {
            if (ScreenUtils2.hasNotchHuawei(this)) {
                ScreenUtils2.addNotchFlagHuawei(getWindow());
            }
        } else if (RomUtils.isXiaomi()) {
            if (ScreenUtils2.hasNotchXiaomi()) {
                ScreenUtils2.setFullScreenXiaomi(getWindow());
            }
        } else if (RomUtils.isVivo()) {
            ScreenUtils2.isFtFeatureSupported(this);
        } else if (RomUtils.isOppo()) {
            if (ScreenUtils2.hasNotchOppo(this)) {
                ScreenUtils2.setTransparentStatusBar(getWindow());
            }
        }

        // 设置全屏
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The cutout-mode field exists only from Android P (API 28), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            MelvivanLog.debug(TAG, "set fill screen error:", e);
        }

        PrefsManager.init(this);

        if (!FloatViewManager.getInstance().isInitialized()) {
            FloatViewManager.getInstance().init(this);
        }
        // If the key map is already shown as a floating view this screen closes. finish only
        // schedules that, so onCreate still runs to the end with containerView left null.
        if (!FloatViewManager.getInstance().isDragViewShown()) {
            containerView = new DragViewContainer(this, getIntent().getStringExtra("game_packe_name"));
        } else {
            MelvivanLog.warn(TAG, "onCreate, keys map ui is displayed in floating mode already.");
            finish();
        }

        // Puts the current screenshot behind the editor and listens on RxBus, on the main thread,
        // for a capture that finishes later.
        if (CaptureService.isRunning()) {
        	Bitmap captureBitmap = CaptureService.getInstance().getScreenshot();
        	if (captureBitmap != null) {
        		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), captureBitmap);
        		getWindow().getDecorView().setBackground(backgroundDrawable);
        	}
        	busSubscription = RxBus.getInstance().observe(BusEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(busEvent -> showCapturedBackground(busEvent));
        }
    }

    private void showCapturedBackground(BusEvent busEvent) {
        switch (busEvent.getType()) {
            // Type 8 carries the finished capture bitmap; the first one replaces the background
            // and ends the subscription, so later captures are ignored.
            case 8:{
            	MelvivanLog.info(TAG, "TYPE_SCREEN_CAPTURE_FINISH:busEvent:%s", busEvent);
            	Bitmap captureBitmap = (Bitmap)busEvent.getObject();
            	BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), captureBitmap);
            	getWindow().getDecorView().setBackground(backgroundDrawable);
            	if (!busSubscription.isDisposed()) {
            		busSubscription.dispose();
            	}
                break;
            }
            default:{
                break;
            }
        }
    }
    
    private void showDragView() {
        // Does nothing while the floating drag view is shown; otherwise a selected device leads to
        // the editor and its absence to the disconnected screen.
        if (!FloatViewManager.getInstance().isDragViewShown()) {
        	HJDevice connected = HJDeviceManager.getInstance().getSelectedHJDevice();
        	MelvivanLog.info(TAG, "doShowDragView, connected:%s.", (connected != null) ? connected.getDeviceAddress() : "null");
        	if (connected != null) { //当前有连接的设备.
        		showDragViewForType(connected.getDeviceType());
        	} else {
        		showDisconnectedView();
        	}
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MelvivanLog.info(TAG, "onConfigurationChanged:%s", newConfig);
    }

    @Override
    protected void onDestroy() {
        EventBus2.getInstance().removeListener(this);
        FloatBallManager.getInstance(this).updateRefCount(false);

        HJDeviceManager.getInstance().unbindService(this);

        // Returns at once if releaseKeyMap already ran since the last onStart; otherwise
        // navigation to the selection screen starts from here.
        releaseKeyMap(-1);

        messageHandler.removeMessages(reconnectMessageWhat);
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }

        // The exit command goes to ScreenEventReader after the listeners and callbacks are
        // released.
        ScreenEventReader.getInstance().sendCommand(ServiceConstants.EXIT_COMMAND);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Back only closes the container's open panels and is always consumed, so it never
            // finishes the activity, even with no container.
            if (containerView != null) {
                containerView.dismissAll();
            }
            return true;
        }
        default: {
            break;
        }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms releaseKeyMap and suspends the floating drag view while this screen is started.
        active = true;
        MelvivanLog.log("DragViewActivity onStart");
        FloatViewManager.getInstance().suspendDragView();

        if (HJDeviceManager.getInstance().getSelectedHJDevice() != null) {
            // Each start sets the selected device's connect type to 1.
            HJDeviceManager.getInstance().setConnectType(HJDeviceManager.getInstance().getSelectedHJDevice(), 1);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        MelvivanLog.log("DragViewActivity onStop");
    }

    private void releaseKeyMap(int devType) {
        if (!active) {
            return;
        }
        active = false;
        if (containerView != null) {
            containerView.dismiss(true);
            containerView = null;
        }
        // -1 keeps the stored device type; any other value is saved and passed to FloatViewManager
        // before the floating view resumes.
        if (devType != -1) {
            deviceType = devType;
            FloatViewManager.getInstance().setDevType(deviceType);
            MelvivanLog.info(TAG, "releaseKeyMap:%d.", deviceType);
        }
        FloatViewManager.getInstance().resumeDragView();

        // The selection screen receives the last-used entry and the current mapping's params
        // string from the app's runtime state.
        ARouter.getInstance().build("/drag/config_select")
                .withParcelable("config_select_last_use", HjApp.getInstance().getRuntimeState().getLastUse())
                .withString("config_select_params", HjApp.getInstance().getRuntimeState().getMapping().getFileBean().params)
                .navigation(this);
        finish();
    }

    private void showDisconnectedView() {
        MelvivanLog.info(TAG, "setDisConnView");
        if (containerView != null) {
            // The container is dismissed but kept, so showDragViewForType can reuse it after a
            // reconnect.
            containerView.dismiss(false);
        }
        MelvivanLog.info(TAG, "setDisConnView2");
        // Replaces the whole content view; showDragViewForType later swaps the container back in.
        setContentView(R.layout.keys_map_dev_disconn_full_screen);
        MelvivanLog.info(TAG, "setDisConnView3");
        if (reconnecting) {
            ((TextView) findViewById(R.id.keys_map_dev_disconn_desc)).setText(R.string.keys_map_dev_reconnecting);
        } else {
            ((TextView) findViewById(R.id.keys_map_dev_disconn_desc)).setText(R.string.keys_map_dev_disconnected);
        }
        // Exit takes the same teardown path as event 7 but keeps the stored device type.
        findViewById(R.id.keys_map_dev_disconn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseKeyMap(-1);
            }
        });
        MelvivanLog.info(TAG, "setDisConnView4");
    }

    private void showDragViewForType(int type) {
        // Created here when onCreate did not build one.
        if (containerView == null) {
            containerView = new DragViewContainer(this, getIntent().getStringExtra("game_packe_name"));
        }
        setContentView(containerView);
        containerView.showDevice(type);
    }

    @Override
    public boolean onEvent(EventBus2.Event evt) {
        // 7 ends editing with the event's device type, falling back to the current one, and only
        // this case returns true. 12 shows the editor unless it is already on screen. 11 logs the
        // old type, then stores the new one. 14 switches to the disconnected screen.
        if (evt.what == 7) {
            int nextDevType = evt.data.getInt("connected_dev_type", deviceType);
            releaseKeyMap(nextDevType);
            return true;
        } else if (evt.what == 12) {
            // Checks the content frame's first child so a repeated event does not reset an editor
            // that is already displayed.
            View content = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (!(content instanceof DragViewContainer)) {
                MelvivanLog.info(TAG, "WHAT_DEV_CONNECT_ST show dragView");
                showDragViewForType(evt.data.getInt("connected_dev_type"));
            }
        } else if (evt.what == 11) {
            MelvivanLog.info(TAG, "WHAT_UPDATE_DEV_TYPE:%d.", deviceType);
            deviceType = evt.data.getInt("connected_dev_type");
        } else if (evt.what == 14) {
            showDisconnectedView();
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onServiceConnected() {
        MelvivanLog.warn(TAG, "onServiceConnected.");
        // Posted to the main-looper handler so the view is picked on the UI thread.
        messageHandler.post(()-> {
            showDragView();
        });

        // Device actions go to the shared DeviceEventDispatcher and connection changes to
        // connectionCallback; both are unregistered in onServiceDisconnected.
        HJDeviceManager.getInstance().registerDeviceActionCallback(DeviceEventDispatcher.getInstance().deviceCallback);
        HJDeviceManager.getInstance().registerDeviceConnectionChangeCallback(connectionCallback);
    }

    @Override
    public void onServiceDisconnected() {
        MelvivanLog.warn(TAG, "onServiceDisconnected.");

        HJDeviceManager.getInstance().unregisterDeviceActionCallback(DeviceEventDispatcher.getInstance().deviceCallback);
        HJDeviceManager.getInstance().unregisterDeviceConnectionChangeCallback(connectionCallback);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is re-applied each time the window regains focus.
        if (hasFocus) { SystemUtils.setFullScreen(this); }
    }

    /**
     * Time of the last handled connect or disconnect; both callbacks share it for their 500 ms
     * debounce.
     */
    private long lastConnectChangeTime;
    IDevConnectionChangeCallback.Stub connectionCallback = new IDevConnectionChangeCallback.Stub() { 
		@Override
		public void onUsbDeviceConnected(Intent intent) throws RemoteException {

		}

		@Override
		public void onUsbDeviceDisconnected(Intent intent) throws RemoteException {

		}

		@Override
		public void onDeviceConnected(BluetoothDevice device, Intent intent) throws RemoteException {
			MelvivanLog.info(TAG, "onDeviceConnected");
			// Changes within 500 ms of the last handled one are dropped. A connect handled at 1000
			// ms causes a disconnect at 1300 ms to be ignored, while one at 1600 ms is handled.
			// Each handled change re-runs showDragView on the main looper, which reads the
			// selected device again.
			if ((System.currentTimeMillis() - lastConnectChangeTime) > 500L) {
				lastConnectChangeTime = System.currentTimeMillis();
                messageHandler.post(() -> showDragView());
                // Only connects, not disconnects, trigger sendRamMode.
                ParamsSyncTask.sendRamMode(DragViewActivity.this.getApplicationContext(), FloatBallManager.getSceneKey());
        	}
		}

		@Override
		public void onDeviceDisconnected(BluetoothDevice device, Intent intent) throws RemoteException {
			MelvivanLog.info(TAG, "onDeviceDisconnected");
        	if ((System.currentTimeMillis() - lastConnectChangeTime) > 500L) {
        		lastConnectChangeTime = System.currentTimeMillis();
                messageHandler.post(() -> showDragView());
        	}
		}
    };
}
