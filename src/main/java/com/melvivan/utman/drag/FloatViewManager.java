package com.melvivan.utman.drag;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.utman.IDevConnectionChangeCallback;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.MpjReqActivity;
import com.melvivan.utman.drag.adapter.DeviceEventDispatcher;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.drag.service.CaptureService;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.util.HashMap;
import java.util.Map;

import app.touch.DetectManager2;
import app.touch.EventBus2;
import app.touch.FloatBallManager;
import app.touch.ParamsSyncTask;
import app.touch.PrefsManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 *  负责悬浮球和按键盘/设置入口的逻辑和状态管理
 */
public class FloatViewManager {
    private static final String logTag = FloatViewManager.class.getSimpleName();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean initialized = false;
    private DragViewContainer dragViewContainer;
    private boolean dragViewShown = false;

    private Map<String, View> viewCache;
    private Context appContext;

    private static FloatViewManager instance;

    private int devType;

    private boolean skipShowFlag = false;
    private boolean skipCheckFlag = false;

    private boolean suspended = false;
    private boolean forceHidden;
    private FloatTipsManager floatTips;

    public void setForceHidden(boolean forceHidden) {
        this.forceHidden = forceHidden;
    }

    public void setDevType(int devType){
        this.devType = devType;
        MelvivanLog.info(logTag, "set dev type %s", devType);
    }

    public void updateDevType(int devType){
        MelvivanLog.info(logTag, "dev type %s", devType);
        this.devType = devType;
        if (dragViewContainer != null && dragViewContainer.isAttachedToWindow()) {
            dragViewContainer.switchDevice(devType);
        }
    }
    public static FloatViewManager getInstance() {
        if (null == instance) {
            synchronized (FloatViewManager.class) {
                if(null == instance) {
                    instance = new FloatViewManager();
                }
            }
        }
        // This runs on every call, not only when the instance is created, so statusListener is
        // added to EventBus2 again each time getInstance is called.
        EventBus2.getInstance().addListener(instance.statusListener);
        return instance;
    }

    private FloatViewManager() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Calling this again does nothing. initialized is set only when a WindowManager was obtained,
     * so a null service leaves init open to a later retry.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        appContext = context.getApplicationContext();

        viewCache = new HashMap<String, View>();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        floatTips = new FloatTipsManager(appContext);

        // 设置背景透明
        layoutParams.type = WindowTypeUtils.getOverlayWindowType();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The overlay is not focusable, so key input keeps going to the window underneath. It is
        // laid out in screen coordinates from the top-left corner.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (null != windowManager) {
            initialized = true;
        }
    }

    /**
     * This replaces MATCH_PARENT with the real screen size. It only affects views added after the
     * call, and does nothing before init.
     */
    public void updateWindowSize() {
        if (appContext == null) {
            return;
        }
        Point pt = new Point();
        ScreenUtils2.obtainRealSize(appContext, true, pt);
        layoutParams.width = pt.x;
        layoutParams.height = pt.y;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // All EventBus2 listeners are cleared before the view is added, not only this one.
                // statusListener is added back after the switch, so it stays registered whether or
                // not addDragView succeeds.
                case msgShowDragView:
                    EventBus2.getInstance().clearListeners();
                    Bundle bundle = msg.getData();
                    String pkgName = bundle.getString("game_packe_name");
                    int devType = bundle.getInt("connected_dev_type");
                    if (addDragView(pkgName, devType)) {
                        FloatBallManager.getInstance(appContext).hideBall();
                        HJDeviceManager.getInstance().registerDeviceActionCallback(
                                DeviceEventDispatcher.getInstance().deviceCallback);
                        // The connect type is set to 1 only when a device is selected. It is reset
                        // to 0 on event 7 when the strategy mode is 0.
                        if (HJDeviceManager.getInstance().getSelectedHJDevice() != null) {
                            HJDeviceManager.getInstance().setConnectType(
                                    HJDeviceManager.getInstance().getSelectedHJDevice(),
                                    1);
                        }
                    }
                    EventBus2.getInstance().addListener(statusListener);
                    break;
                case msgCloseDragView:
                    // This waits until the window has really detached the container, checking
                    // again every removeDelayMs (100 ms). Only then is the reference dropped, so
                    // the next getDragViewContainer builds a new container with the new package
                    // name.
                    if (dragViewContainer.getParent() == null) {// 窗口已经被移除
                        dragViewContainer = null;
                    } else {
                        sendEmptyMessageDelayed(msgCloseDragView, removeDelayMs);
                    }
                    break;
                default:
                    MelvivanLog.warn(logTag, "unknown msg:%d", msg.what);
                    break;
            }
        }
    };

    private EventBus2.Listener statusListener = new EventBus2.Listener() {
        @Override
        public boolean onEvent(EventBus2.Event event) {
            switch (event.what) {
                case 7:
                    // Event 7 is only consumed while the drag view is shown. Otherwise it falls
                    // through and returns false.
                    if( dragViewShown ) {
                        MelvivanLog.info(logTag, "WHAT_CLOSE_DRAG_VIEW");
                        removeDragView();
                        if (HjStrategyHelper.getInstance().getCurrentStrategy().getMode() == 0) {
                            HJDeviceManager.getInstance().setConnectType(HJDeviceManager.getInstance().getSelectedHJDevice(), 0);
                        }
                        showFloats(getContext(), handler);
                        return true;
                    }
                    break;
                case 11:
                    // This only stores the type. Unlike updateDevType, it does not switch the
                    // device on an attached container.
                    devType = event.data.getInt("connected_dev_type");
                    MelvivanLog.info(logTag, "WHAT_UPDATE_DEV_TYPE:%d.", devType);
                    return true;
            }

            return false;
        }
    };


    private final int msgShowDragView = 0x253;
    private final int msgCloseDragView = 0x90f1;
    private final int msgSpare = 0x90f5;
    private final int removeDelayMs = 100;


    private void requestDevCheck(){
        // checkDevConnection runs on the handler's looper rather than on the caller's thread. The
        // connection callbacks below also arrive through this path.
        handler.post(this::checkDevConnection);
    }

    /**
     * The device type is updated only when a device is selected. The ball's connection state is
     * updated either way, and is false when no device is selected.
     */
    private void checkDevConnection(){
        HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
        if( dev != null ){
            updateDevType(dev.getDeviceType());
        }

        MelvivanLog.warn(logTag, "checkDevConnection, dev:%s.", dev);
        if (getContext() != null) {
            FloatBallManager.getInstance(getContext()).setConnectionState(dev != null);
        }
    }

    /**
     * Returns true without adding again if the view is already shown. A null or empty pkgName
     * gives false, and so does any exception from addView.
     */
    public boolean addDragView(String pkgName,int devType) {
        if (null == windowManager || null == layoutParams || dragViewShown) {
            return dragViewShown;
        }

        try {
            if (null != pkgName && !pkgName.equals("")) {
                // An existing container is reused, so pkgName only takes effect when no container
                // is cached.
                dragViewContainer = getDragViewContainer(pkgName);
                dragViewContainer.showDevice(devType);
                windowManager.addView(dragViewContainer, layoutParams);
                dragViewShown = true;
            } else {
                dragViewShown = false;
            }
        } catch (Exception e) {
            return false;
        }

        return dragViewShown;
    }

    /**
     * Order matters: dismiss, remove from the window, clear the flag, then start the detach
     * polling that drops the reference. If removeView throws, dragViewShown stays true.
     */
    public void removeDragView() {
        if (null == windowManager || !dragViewShown) {
            return;
        }

        try {
            dragViewContainer.dismiss(true);
            windowManager.removeView(dragViewContainer);
            dragViewShown = false;
            handler.sendEmptyMessage(msgCloseDragView);
        } catch (Exception e) {
        }
    }

    public boolean isDragViewShown() {
        return dragViewShown;
    }

    public Context getContext() {
        return appContext;
    }

    private void startDragViewActivity(String pkgName) {
        Intent intent = new Intent();
        intent.setAction("com.melvivan.utman.drag.dragview.activity");
        intent.putExtra("game_packe_name", pkgName);
        intent.putExtra("connected_dev_type", devType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        MelvivanLog.debug(logTag, "showDragViewContainerInActivity > started activity:%d.", devType);
    }

    /**
     * 以activity形式显示轮盘容器
     *
     * @param context 调用者context
     * @param pkgName 应用包名
     */
    public void showDragViewContainer(Context context, String pkgName) {
        if (!isInitialized()) {
            init(context);
        }
        if (pkgName == null || "".equals(pkgName)) {
            MelvivanLog.warn(logTag, "showDragViewContainerInActivity > pkg name is empty, and dismiss this request.");
            return;
        }
        // suspended is set by suspendDragView. While it is set, show requests are dropped.
        if (!suspended) {
            FloatBallManager.getInstance(context).hideBall();

            // When capture is available, the activity is started from the end of this chain after
            // captureScreen. Otherwise it is started at once.
            if (CaptureService.isCaptureAvailable()) {
                Observable.just(0)
                        .map(FloatViewManager::stopCaptureService)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> startDragViewFromCapture(pkgName, integer));
                return;
            }

            startDragViewActivity(pkgName);
        } else {
            MelvivanLog.warn(logTag, "showDragViewContainerInActivity > drag view container is already shown, and dismiss this request.");
        }
    }

    /**
     * The returned 1 is passed on but ignored by startDragViewFromCapture.
     */
    private static Integer stopCaptureService(Integer i) {
        CaptureService.getInstance().captureScreen();
        return 1;
    }

    private void startDragViewFromCapture(String pkgName, Integer integer) {
        startDragViewActivity(pkgName);
    }

    /**
     * Pending msgShowDragView messages are removed so a queued show cannot run while suspended.
     */
    void suspendDragView() {
        suspended = true;
        Message msgShowDragView = handler.obtainMessage(this.msgShowDragView);
        if (msgShowDragView != null) {
            handler.removeMessages(this.msgShowDragView);
        }
    }

    void resumeDragView() {
        suspended = false;
    }

    public DragViewContainer getDragViewContainer(String pkgName) {
        if (dragViewContainer == null) {
            dragViewContainer = new DragViewContainer(appContext, pkgName);
        }
        return dragViewContainer;
    }


    public void showFloatsWithTips(Context context){
        showFloats(context, handler);
        FloatTipsManager.getInstance(context).setFgFocused(true);
    }
    public void showFloats(Context context, Handler handler) {
        // Nothing is shown when the preference is off or the drag view is already on screen.
        if (!PrefsManager.getInstance().needsShowFloat()) {
            return;
        }
        if (isDragViewShown()) {
            return;
        }
        if (HjApp.getInstance().getRuntimeState().isDetecting()) {
            DetectManager2.getInstance(context).hide();
        }
        FloatBallManager ballManager = FloatBallManager.getInstance(context);
        if (!ballManager.isBallAttached()) {
            // On a restricted ROM the ball is not attached. Instead MpjReqActivity is launched
            // after 3000 ms. delayedShowPending allows only one pending launch, and it is reset
            // only when an attached but hidden ball is shown.
            if (RomUtils.isRestrictedRom()) {
                if (delayedShowPending == false) {
                    delayedShowPending = true;
                    handler.postDelayed(() -> launchMpjRequest(context), 3000);
                }
            } else {
                MelvivanLog.info(logTag, "alexr, showFloats, init.");
                ballManager.attachHandler(handler);
            }
            requestDevCheck();
        } else if (!ballManager.isBallShown()) {
            ballManager.showBall();
            delayedShowPending = false;
            requestDevCheck();
        }

        // A single callback object is created and reused, so unregister in hideFloats removes the
        // same object that was registered here.
        if( connectionCallback == null ){
            connectionCallback = new HjDevConnectionStatusCallback();
        }
        HJDeviceManager.getInstance().registerDeviceConnectionChangeCallback(connectionCallback);
    }

    private static void launchMpjRequest(Context context){
        MpjReqActivity.start(context, null);
    }

    private boolean delayedShowPending = false;

    public void hideFloats(Context context) {
        // These detection calls run even when the float preference is off. The ball and callback
        // steps below run only when it is on.
        DetectManager2.getInstance(context).showFloat();
        DetectManager2.getInstance(context).release();
        if (!PrefsManager.getInstance().needsShowFloat()) {
            return;
        }
        FloatBallManager ballManager = FloatBallManager.getInstance(context);
        if (ballManager.isBallShown()) {
            ballManager.hideBall();
        }

        if( connectionCallback != null ){
            HJDeviceManager.getInstance().unregisterDeviceConnectionChangeCallback(connectionCallback);
        }
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /*
     * 手柄连接状态监测
     */
    private HjDevConnectionStatusCallback connectionCallback;
    /**
     * Every connect or disconnect, Bluetooth or USB, re-reads the selected device through
     * requestDevCheck. A Bluetooth connect also sends the RAM mode for the current scene key.
     */
    class HjDevConnectionStatusCallback extends IDevConnectionChangeCallback.Stub{

        @Override
        public void onDeviceConnected(BluetoothDevice bluetoothDevice, Intent intent) {
            MelvivanLog.info(logTag, "onDeviceConnected");
            requestDevCheck();
            ParamsSyncTask.sendRamMode(HjApp.getInstance().getApplicationContext(), FloatBallManager.getSceneKey());
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice bluetoothDevice, Intent intent) {
            MelvivanLog.info(logTag, "onDeviceDisconnected");
            requestDevCheck();
        }

        @Override
        public void onUsbDeviceConnected(Intent intent) {
            requestDevCheck();
        }

        @Override
        public void onUsbDeviceDisconnected(Intent intent) {
            requestDevCheck();
        }
    }
}
