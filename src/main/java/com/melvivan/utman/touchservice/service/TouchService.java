package com.melvivan.utman.touchservice.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.IConnectionServiceInterface;
import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.IInputEventCallback;
import com.melvivan.utman.IMouseUiCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.GlobalSetting;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import app.touch.GoPlayStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.touch.PrefsManager;
import app.touch.RemoteTouchSender;
import app.touch.TouchImitator;
import app.touch.TouchServiceHub;
import app.touch.UdpTouchInputClient;

/**
 * 处理远程调用
 */
public class TouchService extends Service implements HJDeviceManager.ServiceConnectionListener {
    private static final String TAG = "TouchService";

    private DeviceAdapter touchDevice;
    private TouchImitator inputProvider;
    private DirectionTracker directionTracker;
    private GlobalMouseAdapter globalMouse;
    private DeviceListener deviceListener;

    private HJDeviceManager hjDeviceManager;
    private String paramsJson;
    private String dataPkgName;

    private GlobalSetting globalSetting;
    private KeyMapper keyMapper;
    private Disposable busSubscription;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set in onCreate. getInstance returns null until the first create.
     */
    private static TouchService instance;
    /**
     * Starts as null, so the first updateImitator call with a non-null strategy always rebuilds
     * inputProvider.
     */
    HjStrategyHelper.Strategy lastImitator;
    private TouchServiceHub providerManager;

    public static TouchService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MelvivanLog.warn(TAG, "onCreate");
        // Started and then paused at once. onStartCommand pauses it again after binding actions.
        touchDevice = new DeviceAdapter();
        touchDevice.start();
        touchDevice.pause();

        // Only under the GoPlay strategy does this service create, start and stop its own
        // TouchImitator. Otherwise the hub's connection is used.
        if (HjStrategyHelper.getInstance().getCurrentStrategy() instanceof GoPlayStrategy) {
            if (null != inputProvider) {
                inputProvider.clearAll();
            }
            inputProvider = new TouchImitator();
            inputProvider.start();
        } else {
            providerManager = TouchServiceHub.getInstance();
            inputProvider = providerManager.getConnection();
        }
        // Order matters here. The adapters need inputProvider and touchDevice, and deviceListener
        // must exist before bindService because onServiceConnected registers it.
        globalMouse = new GlobalMouseAdapter(TouchService.this, inputProvider);
        directionTracker = new DirectionTracker();
        deviceListener = new DeviceListener(touchDevice, directionTracker, globalMouse);
        hjDeviceManager = HJDeviceManager.getInstance();
        hjDeviceManager.bindService(this, HJDeviceService.class);
        // Bus events are handled on the main thread.
        busSubscription = RxBus.getInstance().observe(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<BusEvent>) busEvent -> onBusEvent(busEvent));
        // Called from onCreate so the service is in the foreground from the start.
        showNotification();
    }


    private void onBusEvent(BusEvent busEvent) {
        if (busEvent.getType() == 1) {
            if (busEvent.isStop()) {
                MelvivanLog.info(TAG, "TYPE_UPDATE_DEVICE:busEvent:%s", busEvent);
                releaseInput();
            }
        }
    }

    @Override
    public void onServiceConnected() {
        // With no binder the listener is never registered, and no device input reaches it.
        IConnectionServiceInterface binder = hjDeviceManager.getService();
        if (binder == null) {
            MelvivanLog.warn(TAG, "onServiceConnected, getHJDeviceBinder return null!!");
            return;
        }
        try {
            MelvivanLog.debug("onServiceConnected");
            binder.registerDeviceActionCallback(deviceListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected() {
        MelvivanLog.warn(TAG, "onServiceDisconnected called!");
    }

    @TargetApi(23)
    @Override
    public void onDestroy() {
        MelvivanLog.warn(TAG, "onDestroy");
        // Unregistering first stops device callbacks before the provider and adapter they feed are
        // torn down.
        unregisterActionCallback();
        hjDeviceManager.unbindService(this);
        inputProvider.clearAll();
        inputProvider.stop();
        // true also removes the foreground notification.
        stopForeground(true);
        releaseWakeLock();
        touchDevice.release();
        touchDevice.stop();
        super.onDestroy();
    }

    private void unregisterActionCallback() {
        IConnectionServiceInterface binder = hjDeviceManager.getService();
        if (binder == null) {
            MelvivanLog.warn(TAG, "unregisterActionCallback getHJDeviceBinder return null!!");
            return;
        }
        try {
            binder.unregisterDeviceActionCallback(deviceListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    /**
     * Releases held touches, resumes the adapter and forgets pressed directions, so no key stays
     * held while the mapping UI is open.
     */
    public void stopAll() {
        touchDevice.release();
        touchDevice.resume();
        directionTracker.clearPressed();
    }

    public void releaseInput() {
        touchDevice.release();
        inputProvider.clearAll();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final StubBinder binder = new StubBinder();

    class StubBinder extends IGlobalMouse.Stub {
        @Override
        public void openKeyMapSettingUI() {
            showKeysMapUI();
        }

        @Override
        public void setMouseCallback(IMouseUiCallback callback) {
            globalMouse.callback = callback;
            MelvivanLog.info(TAG, "setMouseCallback: " + callback);
        }

        @Override
        public void setScreenParam(int w, int h) {
            globalMouse.scrollBy(w, h);
        }

        @Override
        public void registerInputEventCallback(IInputEventCallback callback) {
            // Only GoPlay uses the callback. The UDP client is created without it.
            if (HjStrategyHelper.getInstance().getCurrentStrategy() instanceof GoPlayStrategy) {
                MelvivanLog.debug("register BindLocal");
                inputProvider.setServer(new RemoteTouchSender(callback));
            } else {
                MelvivanLog.debug("register TouchInput");
                inputProvider.setServer(new UdpTouchInputClient());
            }
        }

        @Override
        public void hideMouseCursor(){
            if (globalMouse != null) {
                globalMouse.setEnabledOnMain(false);
            }
        }

        @Override
        public boolean hasKeysMapData() {
            // paramsJson is cleared when parsing fails, so a mapping that failed to parse reports
            // no data.
            return !TextUtils.isEmpty(paramsJson);
        }

        @Override
        public String getDataPkgName() {
            return dataPkgName;
        }

        @Override
        public int getMouseX() {
            return 0;
        }

        @Override
        public int getMouseY() {
            return 0;
        }
    }

    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder3 = new NotificationCompat.Builder(this);
        builder3.setSmallIcon(R.mipmap.ic_launcher);
        builder3.setAutoCancel(false);
        builder3.setOngoing(true);
        builder3.setShowWhen(true);
        // From API 26 a notification needs a channel. Earlier versions build it without one.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "com.melvivan.utman";
            String CHANNEL_ONE_NAME = "Channel One";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager1.createNotificationChannel(notificationChannel);

            builder3.setChannelId(CHANNEL_ONE_ID);
        }

        Notification navetion = builder3.build();
        // The foreground id and the notify id are both 1, so notify posts over the same
        // notification.
        this.startForeground(1, navetion);
        manager.notify(1, navetion);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MelvivanLog.info(TAG, "onStartCommand");
        // Held touches from the previous mapping are released before anything is reapplied.
        releaseInput();
        // Runs before parsing so that KeyMapper and ActionBinder get the current provider.
        updateImitator();

        if (intent != null) {


            // start_type defaults to 2. Type 1 skips parsing, action binding and the final pause,
            // and returns the base Service result.
            int type = intent.getIntExtra("start_type", 2);
            if (type == 1) {
                return super.onStartCommand(intent, flags, startId);
            }
            parseStartIntent(intent);
            MelvivanLog.warn(TAG, "onStartCommand, moba protect:%b; p:%s.", globalSetting.getMobaProtect(), paramsJson);

            // paramsJson persists across starts, because parseStartIntent only overwrites it with
            // a non-empty value. A start without params therefore reapplies the previous mapping.
            if (!TextUtils.isEmpty(paramsJson)) {
                try {
                    keyMapper = new KeyMapper(touchDevice, directionTracker, inputProvider,
                            TouchService.this, globalMouse);
                    keyMapper.applyParams(
                            new Gson().fromJson(paramsJson, ParamsBean.class), globalSetting, TouchService.this);
                    // The screen size is pushed only after the params have been applied.
                    globalMouse.scrollBy(BaseBean.getScreenWidth(), BaseBean.getScreenHeight());
                } catch (JsonParseException e) {
                    MelvivanLog.debug(TAG, "failed to parse json", e);
                    paramsJson = "";
                }
            }
        }
        //绑定action
        new ActionBinder(touchDevice, globalMouse, inputProvider, TouchService.this).bindAll();

        touchDevice.pause();
        // The system will not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    public void parseStartIntent(Intent intent) {
        // Pointer speed is re-read from preferences on every start.
        globalMouse.setSpeed(PrefsManager.getInstance().getPointerSpeed());
        String params = intent.getStringExtra("params");
        if (!TextUtils.isEmpty(params)) {
            paramsJson = params;
        }
        String pkg = intent.getStringExtra("com.melvivan.goplay.gamePkgName");
        MelvivanLog.info(TAG, "parserStartIntent: pkg:" + pkg);
        // If the package extra is absent, the previous package is kept.
        if (!TextUtils.isEmpty(pkg)) {
            dataPkgName = pkg;
            ServiceConstants.currentPackage = dataPkgName;
        }

        // Without this extra, every start resets globalSetting to a default GlobalSetting and
        // drops earlier values.
        if (intent.hasExtra("globalSetting")) {
            globalSetting = new Gson().fromJson(intent.getStringExtra("globalSetting"),
                    GlobalSetting.class);
        } else {
            globalSetting = new GlobalSetting();
        }
    }

    public void showKeysMapUI() {
        MelvivanLog.info(TAG, "openKeysMapUI");
        stopAll();
        FloatViewManager.getInstance().showDragViewContainer(TouchService.this, dataPkgName);
    }

    private void updateImitator() {

        HjStrategyHelper.Strategy currentStrategy = HjStrategyHelper.getInstance().getCurrentStrategy();
        if (currentStrategy == lastImitator) {
            MelvivanLog.debug("imitator not changed");
            return;
        }
        // Only a provider created under GoPlay is cleared and stopped. A hub connection is left
        // running.
        if (null != lastImitator && lastImitator instanceof GoPlayStrategy) {
            if (null != inputProvider) {
                inputProvider.clearAll();
                inputProvider.stop();
            }
        }
        if (currentStrategy instanceof GoPlayStrategy) {
            inputProvider = new TouchImitator();

            inputProvider.start();
            // globalMouse is repointed only here. In the hub branch it keeps its earlier provider.
            globalMouse.setConfig(inputProvider);
        } else {
            providerManager = TouchServiceHub.getInstance();
            inputProvider = providerManager.getConnection();
        }
        lastImitator = currentStrategy;

    }

    public DeviceAdapter getTouchDevice() {
        return touchDevice;
    }

    public KeyMapper getKeyMapper() {
        return keyMapper;
    }
}
