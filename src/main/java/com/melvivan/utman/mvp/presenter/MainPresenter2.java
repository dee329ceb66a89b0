/*
 * Runs the main screen's presenter. onCreate loads the vendor strategy, binds the device service,
 * registers a device-state receiver and a local status receiver, and seeds a table of older
 * firmware image URLs on an IO thread. Each pause refreshes the shown device, posts a disconnected
 * bus event, and starts the touch service for non-USB devices; each stop posts a connected event.
 * onDestroy unbinds and unregisters what onCreate set up, so onCreate must have run first. Status
 * broadcasts are turned into two indicator colours for the view.
 */
package com.melvivan.utman.mvp.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.dao.OldVersionUrlsDao;
import com.melvivan.utman.db.entity.OldVersionUrls;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjDeviceStateHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.DeviceBroadcastReceiver;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.touchservice.service.TouchService;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;
import com.melvivan.utman.widget.CircularRingImageView;

import java.util.List;

import app.touch.BasePresenter;
import app.touch.CdKeyVerifier;
import app.touch.CursorManager;
import io.reactivex.disposables.Disposable;
import app.touch.FileUtils;
import app.touch.FloatBallManager;
import app.touch.MainContract;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import app.touch.PrefsManager;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;
import app.touch.UpgradeCache;

public class MainPresenter2 extends BasePresenter<MainContract.View2, MainContract.Model> {

    /**
     * One externally supplied subscription: setSubscription disposes the previous one before
     * storing a new one, and onDestroy disposes the last.
     */
    private Disposable subscription;
    private DeviceBroadcastReceiver hjDeviceHelper;
    /**
     * Created in onCreate and used by onPause and onStop; getConnectionManager returns null before
     * onCreate.
     */
    private CdKeyVerifier connectionManager;

    /**
     * Only read and reset to false in refreshDeviceOnResume.
     */
    private boolean needsRefresh;
    /**
     * Cleared on every refresh; onServiceConnected only logs while it is true.
     */
    private boolean deviceUpdatePending = false;
    /**
     * Follows the service binding callbacks: true after onServiceConnected, false after
     * onServiceDisconnected.
     */
    private boolean serviceConnected = false;

    public MainPresenter2(MainContract.View2 view, MainContract.Model model) {
        super(view, model);
    }

    /**
     * With a cached upgrade that has a config, opens device info in firmware-update mode with its
     * force flag and version; otherwise opens the plain device info screen.
     */
    public void showUpgradeDialog() {
        Upgrade upgrade = UpgradeCache.getInstance().getUpgrade();
        if (upgrade != null && upgrade.getConfig() != null) DeviceInfoPresenter.startDeviceInfoForFwUpdate(getView().getActivity(), 4, upgrade.getConfig().isForceUpgrade(), upgrade.getConfig().getVersion(), false);
        else DeviceInfoPresenter.startDeviceInfo(getView().getActivity());
    }

    public void navigateToDisconnectedQuestion() {
        // Only state 2 leads to the disconnected question page; any other state returns without
        // navigating.
        if (getState() != 2) return;
        getRouter().build("/ui/activity/fquestion")
                .withString("question_extra_action", "melvivan.goplay.connection.disconnected")
                .navigation();
    }

    //start touch service
    public void startTouchService(){
        final Intent intent = new Intent(getView().getActivity(), TouchService.class);
        intent.putExtra("start_type", 1);
        getView().getActivity().startService(intent);
        MelvivanLog.info("MainPresenter","startTouchService");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionManager = new CdKeyVerifier();
        initStrategyData();
        startHjDeviceService();
        initDeviceHelper();
        registerStatusReceiver();
        DeviceInfoActivity.checkChip559Status(getView().getActivity());
        loadOldVersionUrls();
    }

    @Override
    public void onPause() {
        super.onPause();
        MelvivanLog.debug("onResume");
        connectionManager.onResume(getView().getActivity());
        MelvivanLog.info("MainPresenter", "onResume-updateDeviceOnResume");
        refreshDeviceOnResume();
    }

    private void refreshDeviceOnResume() {
        // Clears the pending flag, leaves drag mode and shows the current device, which may be
        // null.
        deviceUpdatePending = false;
        getView().disableDragMode();
        getView().showConnectedDevice(getModel().getDevice());
        // The disconnected event is posted on every refresh, even when a device is present.
        notifyDeviceDisconnected();

        // With no device it may open the disconnected question page, and it stops before the name
        // is stored or the touch service is started.
        if (getModel().getDevice() == null) {
            MelvivanLog.debug("updateDeviceOnResume:Device null");
            navigateToDisconnectedQuestion();
            return;
        }
        PrefsManager.getInstance().putValue("sp_selected_dev_name", getModel().getDevice().getDeviceName());
        // For a K5 device the cursor is started and given the orientation-aware screen width and
        // height.
        if (getModel().getDevice().isK5()) {
            CursorManager.getInstance().start();
            CursorManager.getInstance().setScreenSize(ScreenUtils2.getWidthWithOrientation(
                    getView().getActivity(), true), ScreenUtils2.getHeightWithOrientation(getView().getActivity(), true));
        }

        if(needsRefresh) {
            needsRefresh = false;
        }
        // USB devices do not start the touch service here.
        if (!getModel().getDevice().isUsbDevice()){
            startTouchService();
        }
    }

    public void onServiceConnected() {
        MelvivanLog.debug("onServiceConnected");
        serviceConnected = true;
        if (deviceUpdatePending) {
            MelvivanLog.info("MainPresenter", "onServiceConnected-updateDeviceOnResume");
        }
    }

    public void onServiceDisconnected() {
        serviceConnected = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posts the connected event, the counterpart of the disconnected event posted on pause.
        notifyDeviceConnected();
        connectionManager.onPause(getView().getActivity());
    }

    public CdKeyVerifier getConnectionManager() {
        return connectionManager;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // release float ball res
        FloatBallManager.getInstance(getView().getActivity()).release();
        super.onDestroy();
        getModel().release();
        releaseDeviceHelper();
        unregisterStatusReceiver();
        stopHjDeviceService();
        if (subscription != null) subscription.dispose();
    }

    public void notifyDeviceConnected() {
        // Bus event type 0 carries the connection flag; true here, false in
        // notifyDeviceDisconnected.
        RxBus.getInstance().post(new BusEvent(0, true));
    }

    public void notifyDeviceDisconnected() {
        RxBus.getInstance().post(new BusEvent(0, false));
    }

    public void notifyRingUpdated() {
        RxBus.getInstance().post(CircularRingImageView.makeHideExtra());
    }

    private void loadOldVersionUrls(){
        // defer makes the database and device reads happen at subscription time on the IO thread;
        // the emitted count is only logged.
        addDisposable(Observable.defer(() -> insertOldVersionUrls()).subscribeOn(Schedulers.io())
                .subscribe(count -> logInsertedCount(count)));
    }

    /**
     * Emits 0 when no device is selected, when rows already exist for the device's version code,
     * or when no built-in set exists for that code. Otherwise it inserts the set and emits how
     * many results addOldVersions returns; for code 16 with an empty table it inserts 2 entries
     * and emits 2.
     */
    private ObservableSource<Integer> insertOldVersionUrls(){
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if(hjDevice==null) return Observable.just(0);
        int devIc =FirmwareUtils.getVersionCode(hjDevice);
        // Takes the first character of the device version as the main segment, so "5.9.455" gives
        // 5; a non-digit first character throws NumberFormatException. The value is only logged.
        int verMainSeg = Integer.parseInt(hjDevice.getDeviceVersion().toString()
                .substring(0, 1));
        OldVersionUrlsDao urlsDao = HjDbManager.get().db().accessOldVersionUrls();
        List<OldVersionUrls> versionUrls = urlsDao.query(devIc);
        MelvivanLog.info("MainPresenter", "insertSpecifiedOldVersionUrls2Db, " +
                        "ic:%d; main:%d; urlA:%s; size:%d.",
                devIc, verMainSeg, "",
                versionUrls != null ? versionUrls.size() : -1);

        // Existing rows for the code stop the insert, so each code is seeded at most once.
        if (versionUrls != null && ! versionUrls.isEmpty()) return Observable.just(0);

        OldVersionUrls[] urlSet = buildOldVersionUrls(devIc);
        if(urlSet==null) return Observable.just(0);

        return Observable.just(urlsDao.addOldVersions(urlSet).length);
    }

    private static void logInsertedCount(Integer count){
        MelvivanLog.info("MainPresenter", "insertSpecifiedOldVersionUrls2Db:%d.", count);
    }

    /**
     * Codes 14 and 15 get four entries, code 16 two and code 17 three, each with a main version
     * segment and A and B image URLs; any other code gives null.
     */
    private OldVersionUrls[] buildOldVersionUrls(int devIc){
        OldVersionUrls[] urlSet = null;
        switch(devIc){
            case 14:
                urlSet = new OldVersionUrls[4];
                initUrlEntries(urlSet, devIc);
                urlSet[0].setVerMainSeg(2);
                urlSet[0].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_A-2.5.232.bin");
                urlSet[0].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_B-2.5.232.bin");
                urlSet[1].setVerMainSeg(4);
                urlSet[1].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_A-4.9.274.bin");
                urlSet[1].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_B-4.9.274.bin");
                urlSet[2].setVerMainSeg(5);
                urlSet[2].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_A-5.1.321.bin");
                urlSet[2].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/Xmax_OAD_B-5.1.321.bin");
                urlSet[3].setVerMainSeg(6);
                urlSet[3].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_OAD_A-6.4.611.bin");
                urlSet[3].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_OAD_B-6.4.611.bin");
                break;
            case 15:
                urlSet = new OldVersionUrls[4];
                initUrlEntries(urlSet, devIc);
                urlSet[0].setVerMainSeg(2);
                urlSet[0].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_A-2.5.235.bin");
                urlSet[0].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_B-2.5.235.bin");
                urlSet[1].setVerMainSeg(4);
                urlSet[1].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_A-4.9.274.bin");
                urlSet[1].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_B-4.9.274.bin");
                urlSet[2].setVerMainSeg(5);
                urlSet[2].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_A-5.11.513.bin");
                urlSet[2].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_B-5.11.513.bin");
                urlSet[3].setVerMainSeg(6);
                urlSet[3].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_A-6.4.607.bin");
                urlSet[3].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/XMax_Nano_OAD_B-6.4.607.bin");
                break;
            case 16:
                urlSet = new OldVersionUrls[2];
                initUrlEntries(urlSet, devIc);
                urlSet[0].setVerMainSeg(5);
                urlSet[0].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/DMax3_OAD_A-5.9.455.bin");
                urlSet[0].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/DMax3_OAD_B-5.9.455.bin");
                urlSet[1].setVerMainSeg(6);
                urlSet[1].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/DMax3_OAD_A-6.4.611.bin");
                urlSet[1].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/DMax3_OAD_B-6.4.611.bin");
                break;
            case 17:
                urlSet = new OldVersionUrls[3];
                initUrlEntries(urlSet, devIc);
                urlSet[0].setVerMainSeg(1);
                urlSet[0].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_A-1.1.bin");
                urlSet[0].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_B-1.1.bin");
                urlSet[1].setVerMainSeg(5);
                urlSet[1].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_A-5.9.455.bin");
                urlSet[1].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_B-5.9.455.bin");
                urlSet[2].setVerMainSeg(6);
                urlSet[2].setImgAUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_A-6.4.611.bin");
                urlSet[2].setImgBUrl("http://firmware-cdn" +
                        ".example/firewares/vendors/King3_OAD_B-6.4.611.bin");
                break;
        }
        return urlSet;
    }

    /**
     * Must run before the setters in buildOldVersionUrls, because a new array holds only nulls;
     * each entry is also given the device code.
     */
    private void initUrlEntries(OldVersionUrls[] urls, int devIc){
        if(urls==null) return;
        for(int i=0; i<urls.length; ++i){
            urls[i] = new OldVersionUrls();
            urls[i].setDevIc(devIc);
        }
    }

    public void setDeviceName(String name) {
        getModel().getKeyMapSyncer().startUpdate(name);
    }

    public void setSubscription(Disposable subscription) {
        // Disposes the old subscription so that replacing it does not leave it running.
        if (this.subscription != null) this.subscription.dispose();
        this.subscription = subscription;
    }

    public void startHjDeviceService() {
        getModel().getDeviceManager().bindService(getView().getActivity(), HJDeviceService.class);
    }

    public void stopHjDeviceService() {
        getModel().getDeviceManager().unbindService(getView().getActivity());
    }

    public void initDeviceHelper() {
        // The cast requires the view's activity to be a MainActivity, or it throws
        // ClassCastException.
        hjDeviceHelper = DeviceBroadcastReceiver.create(new HjDeviceStateHelper((MainActivity) getView().getActivity()));
        hjDeviceHelper.registerReceiver2(getView().getActivity());
    }

    public void releaseDeviceHelper() {
        // Depends on initDeviceHelper having set the receiver; called before that, it throws
        // NullPointerException.
        hjDeviceHelper.unregisterReceiver2(getView().getActivity());
    }

    public void registerStatusReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(getView().getActivity()).registerReceiver(statusReceiver, new IntentFilter("ACTION_STATUS_UPDATE"));
    }

    public void unregisterStatusReceiver() {
        LocalBroadcastManager.getInstance(getView().getActivity()).unregisterReceiver(statusReceiver);
    }

    // 使用 BroadcastReceiver 监听广播
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取传递的状态值
            int eventSenderStatus = intent.getIntExtra("EXTRA_EVENT_SENDER_STATUS", 0);
            // A missing extra counts as status 0 for both values.
            int hidReceiverStatus = intent.getIntExtra("EXTRA_HID_RECEIVER_STATUS", 0);
            // 在这里更新 UI，根据状态值处理不同的 UI 逻辑
            updateStatusIndicator(eventSenderStatus, hidReceiverStatus);
        }
    };

    /**
     * Event status 1 gives black, 2 the primary colour, 3 red, and any other value yellow2. HID
     * status 1 gives the primary colour, 2 black, and 0 or any other value gray. For example (3,
     * 2) gives red and black.
     */
    private void updateStatusIndicator(int eventS, int hidS) {
        int eventColor = getView().getActivity().getResources().getColor(R.color.yellow2);
        int hidColor = Color.GRAY;
        switch(eventS){
            case 1:
                eventColor= Color.BLACK;
                break;
            case 2:
                eventColor=getView().getActivity().getResources().getColor(R.color.colorPrimary);
                break;
            case 3:
                eventColor=Color.RED;
                break;
        }
        switch (hidS){
            case 0:
                hidColor=Color.GRAY;
                break;
            case 2:
                hidColor=Color.BLACK;
                break;
            case 1:
                hidColor=getView().getActivity().getResources().getColor(R.color.colorPrimary);
                break;
        }
        // 设置颜色
        getView().setTagColors(eventColor, hidColor);
    }

    /**
     * Starts two independent loads: a network fetch that is cached to the file and then applied,
     * and, when the file exists, a read of the cached file that is then applied. Both do their
     * work on IO and apply on the main thread in no fixed order, so the one that finishes last
     * sets the strategy.
     */
    public void initStrategyData() {
        /**
         * 目的，获取厂商配置信息
         * */
        String strategyPath = ServerConfig.configDir + "/strategy.cf";
        addDisposable(getModel().fetchStrategy()
                .map(data-> cacheStrategyData(strategyPath, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> applyStrategyData(data), GlobalExceptionHelper.getInstance()));

        if(FileUtils.exists2(strategyPath)){
            addDisposable(Observable.fromCallable(() -> loadStrategyFromFile(strategyPath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(strategy -> applyStrategy(strategy), GlobalExceptionHelper.getInstance()));
        }
    }

    /**
     * Writes the data as JSON only when the response is OK and has data; the response is passed on
     * unchanged either way.
     */
    private static HjNetData cacheStrategyData(String path, HjNetData netData){
        if (netData.isOK() && netData.getData() != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            FileUtils.writeFile(path, gson.toJson(netData.getData()));
        }
        return netData;
    }

    /**
     * An OK response's data is cast to ModelStrategy; any other response only logs its message.
     */
    private static void applyStrategyData(HjNetData data){
        if (data.isOK()) {
            HjStrategyHelper.getInstance().setModelStrategy((ModelStrategy) data.getData());
        } else {
            MelvivanLog.error("MainPresenter", "initStrategyData:%s", data.getMessage());
        }
    }

    private static ModelStrategy loadStrategyFromFile(String path){
        // If readFile returns null, an empty ModelStrategy is used instead of parsed JSON.
        StringBuilder cfg = FileUtils.readFile(path);
        ModelStrategy strategy = cfg != null ?
                new com.google.gson.Gson().fromJson(cfg.toString(), ModelStrategy.class) : new ModelStrategy();
        return strategy;
    }

    private static void applyStrategy(ModelStrategy strategy){
        HjStrategyHelper.getInstance().setModelStrategy(strategy);
    }

    public int getDeviceStatus(){
        return getModel().getStatus();
    }
}
