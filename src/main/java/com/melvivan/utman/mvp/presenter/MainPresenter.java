/*
 * Drives the main screen of the device companion app: it loads the installed-app list, binds the
 * device service, listens for device and status broadcasts, checks for app and firmware upgrades
 * and caches legacy firmware links. Nearly every task is an RxJava chain that does its work on the
 * io scheduler, switches to the main thread before touching the view, and hands its Disposable to
 * addDisposable from BasePresenter. The lifecycle hooks carry most of the ordering: onCreate
 * registers with EventBus, the local status receiver and the device receiver and binds the
 * service, and onDestroy reverses each of these. onPause refreshes device state and the view, and
 * also runs a firmware check that an earlier EventBus message may have deferred. RxBus links this
 * presenter to other screens through BusEvent posts and through the type 6 events that rebuild the
 * game list.
 */
package com.melvivan.utman.mvp.presenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.NetworkUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.MainActivityGameAdapter;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.HistoryFwBean;
import com.melvivan.utman.beans.MainMultiDataWrapper;
import com.melvivan.utman.beans.ModelStrategy;
import com.melvivan.utman.beans.MultiPkgInfo;
import com.melvivan.utman.beans.Upgrade;
import com.melvivan.utman.beans.ads.AdsBean;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.dao.OldVersionUrlsDao;
import com.melvivan.utman.db.entity.AppInfo;
import com.melvivan.utman.db.entity.FwVersionWeakRecord;
import com.melvivan.utman.db.entity.OldVersionUrls;
import com.melvivan.utman.firmware.FirmwareUtils;
import com.melvivan.utman.firmware.HjFwDownloadService;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjDeviceStateHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;
import com.melvivan.utman.widget.CircularRingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.touch.BaseStrategy;
import app.touch.BasePresenter;
import app.touch.ApiClient;
import app.touch.FileUtils;
import app.touch.FloatBallManager;
import app.touch.MainContract;
import app.touch.SettingStore;
import app.touch.PrefsManager;
import app.touch.ToastUtil;
import app.touch.ConfigTransfer;
import app.touch.StatusReceiver;
import app.touch.UpgradeCache;
import app.touch.V2XiaoyaoStrategy;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class MainPresenter extends BasePresenter<MainContract.View2, MainContract.Model> {
  private static final String TAG = "MainPresenter";

  /**
   * Set by onFwDebugSwith when the debug-switch action arrives. onPause reads it, clears it and
   * then runs checkFirmwareUpgrade, so each switch event causes at most one deferred check.
   */
  private boolean pendingFwDebugCheck;

  /**
   * Disposed in onDestroy only when non-null.
   */
  private Disposable subscription;


  public MainPresenter(MainContract.View2 mainView, MainContract.Model mainModel) {
    super(mainView, mainModel);
  }

  /**
   * Calls ConfigTransfer.stopDevice on an io thread so the main thread does not block on it. The
   * just(0) value only serves to start the chain. Any error goes to GlobalExceptionHelper, which
   * is passed as the error consumer.
   */
  private void setAutoModeAsync() {
    addDisposable(Observable.just(Integer.valueOf(0)).
            subscribeOn(Schedulers.io()).map((Function<Integer, Integer>) v -> {
      new ConfigTransfer(getView().getActivity()).stopDevice();
      return v;
    }).subscribe((Consumer<Integer>) o -> MelvivanLog.info(TAG, "setAutoMode Over"), GlobalExceptionHelper.getInstance()));
  }

  /**
   * Reads the upgrade that checkFirmwareUpgrade cached for firmware. When that upgrade and its
   * config exist, it opens device info in firmware-update form, passing 4, the force flag and the
   * target version; otherwise it opens the plain device info screen.
   */
  public void showUpgradeDialog() {
    Upgrade upgrade = UpgradeCache.getInstance().getUpgrade();
    if (upgrade != null && upgrade.getConfig() != null) {
      DeviceInfoPresenter.startDeviceInfoForFwUpdate(getView().getActivity(),
              4, upgrade.getConfig().isForceUpgrade(),
              upgrade.getConfig().getVersion(), false);
    } else {
      DeviceInfoPresenter.startDeviceInfo(getView().getActivity());
    }
  }

  /**
   * Starts up to three independent subscriptions. The local list is rendered straight away without
   * being saved. When the network is up, the server white list is merged in, and that result is
   * rendered and saved, so it can replace the first render in the view. The storage permission
   * request runs alongside these, and the order in which the results arrive is not fixed.
   */
  public void loadAppList(final Context context) {
    Disposable disposable = refreshAppList(getModel().queryAppList(context), false);
    addDisposable(disposable);
    if (NetworkUtils.isNetworkAvailable(context)) {
      addDisposable(refreshAppList(getModel().fetchWhiteList().flatMap(
              (Function<HjNetData<GameWhiteList>, ObservableSource<? extends List<AppInfo>>>) hjNetData -> mergeWhiteList(context, hjNetData)), true));
    }
    addDisposable(getModel().requestPermissions(getView()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) aBoolean -> onPermissionResult(aBoolean)));
  }

  /**
   * Queries the local app list again and marks any app matched by a white-list entry as not
   * deleted, also giving it that entry's game id. When several entries match, the last one's id
   * remains. When the response is not OK, the list passes through unchanged. An empty app list
   * gives an empty result.
   */
  private ObservableSource<List<AppInfo>> mergeWhiteList(final Context context, final HjNetData hjNetData) {
    MelvivanLog.info(TAG, "GameWhiteList:%s", hjNetData);
    return getModel().queryAppList(context).map((Function<List<AppInfo>, List<AppInfo>>) appInfoList -> {
      for (AppInfo appInfo : appInfoList) {
        if (hjNetData.isOK()) {
          GameWhiteList data = (GameWhiteList) hjNetData.getData();
          for (GameWhiteList.WhiteListMergeBean bean : data.getWhiteListMerge()) {
            // The test is a substring test, not an equality test. An entry package "com.a.game"
            // contains "com.a", so it also matches an app whose package is just "com.a".
            if (bean.getPackageName().contains(appInfo.getPkgName())) {
              appInfo.setDelete(false);
              appInfo.setGameId(bean.getId());
            }
          }
        }
      }
      return appInfoList;
    });
  }

  /**
   * A grant pushes the non-deleted apps to the key map syncer after a delay. A denial only shows a
   * toast, and the app list loading already in progress continues.
   */
  private void onPermissionResult(Boolean aBoolean) {
    if (aBoolean) {
      loadNotDeleteApps();
    } else {
      ToastUtil.showToast(getView().getActivity(),
              R.string.read_write_permission_forbid_tips, Toast.LENGTH_SHORT);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registers with EventBus before the base onCreate runs, so onFwDebugSwith can receive
    // messages posted during startup. onDestroy unregisters it.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
    loadStrategy();
    startDeviceService();
    initDeviceManager();
    registerStatusReceiver();
    // Seeds the tag colors from StatusReceiver's current values, because the local receiver
    // registered just above only reacts to broadcasts sent later.
    updateStatusColors(StatusReceiver.getInstance().getSenderStatus(), StatusReceiver.getInstance().getHidStatus());
    DeviceInfoActivity.checkChip559Status(getView().getActivity());

    // Runs last and on an io thread. It reads the device that HJDeviceManager has selected at that
    // moment, which may still be null right after startService, and in that case it inserts
    // nothing.
    scheduleOldVersionInsert();
  }

  @Override
  public void onPause() {
    // Each pause redraws the screen and refreshes device state. The pending flag is cleared before
    // checkFirmwareUpgrade is called, so a second pause does not repeat the check.
    super.onPause();
    MelvivanLog.debug("onResume");
    resumeRefresh();
    if (pendingFwDebugCheck) {
      pendingFwDebugCheck = false;
      checkFirmwareUpgrade();
    }
  }

  /**
   * The order here is disable drag mode, show the current device (possibly null), refresh the
   * model, stop the device asynchronously, post BusEvent type 0 false (which onStop pairs with
   * true), update the title bar and ring state, and finally check the wireless mode.
   */
  private void resumeRefresh() {
    getView().disableDragMode();
    getView().showConnectedDevice(getModel().getDevice());
    getModel().refresh();
    setAutoModeAsync();
    postEventDisabled();
    refreshBackStack();
    checkConnectionState();
  }

  /**
   * Asks the view for confirmation when a wireless V2 connection is not in mode 1.
   */
  private void checkConnectionState() {
    HJDevice device = getModel().getDevice();

    // With no device connected there is nothing to confirm.
    if (device == null) {
      return;
    }

    // USB connections never get the mode confirmation.
    if (device.isUsbDevice()) {
      return;
    }

    BaseStrategy strategy = device.getConnection().getStrategy();
    if (strategy instanceof V2XiaoyaoStrategy) {
     // Only devices whose v0 version segment is 6 or higher go on to the mode check. For example,
     // a v0 of 5 returns here.
     if (device.getDeviceVersion().getV0() < 6) {
       return;
     }
     // Device type 8 is excluded whatever its version.
     if (device.getDeviceType() == 8) {
       return;
     }

     V2XiaoyaoStrategy xiaoyaoStrategy = (V2XiaoyaoStrategy) strategy;
     if (xiaoyaoStrategy.getMode() != 1) {
       getView().showConfirmDialog(xiaoyaoStrategy);
     }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Posts the enabled counterpart of the BusEvent type 0 that each pause posts as disabled.
    postEventEnabled();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Tears down the onCreate setup: the float ball, EventBus, the model, the device receiver, the
    // local status receiver and the service binding, in that order. releaseDeviceManager relies on
    // initDeviceManager having set the receiver field during onCreate.
    FloatBallManager.getInstance(getView().getActivity()).release();
    EventBus.getDefault().unregister(this);
    super.onDestroy();
    getModel().release();
    releaseDeviceManager();
    unregisterStatusReceiver();
    stopDeviceService();
    if (subscription != null) {
      subscription.dispose();
    }
  }

  public void postEventEnabled() {
    // BusEvent type 0 goes to other RxBus observers. handleBusEvent in this presenter only reacts
    // to type 6, so these posts have no effect here.
    RxBus.getInstance().post(new BusEvent(0, true));
  }

  public void postEventDisabled() {
    RxBus.getInstance().post(new BusEvent(0, false));
  }

  //更新小圆圈消失的状态码
  public void postRingState() {
    // Called only from refreshBackStack, when the ring tip may be hidden.
    RxBus.getInstance().post(CircularRingImageView.makeHideExtra());
  }

  /**
   * Both maps run on the io scheduler because subscribeOn applies to the whole chain, so the
   * database read and any database write stay off the main thread. Only rendering happens on the
   * main thread. Any error replaces the list with an empty one through showLoadError. The caller
   * must register the returned Disposable.
   */
  private Disposable refreshAppList(Observable<List<AppInfo>> observable, final boolean isSave) {
    return observable.map((Function<List<AppInfo>, List<AppInfo>>) dataList -> mergeDbAppInfo(dataList))
            .map((Function<List<AppInfo>, List<MainMultiDataWrapper>>) appInfoList -> filterVisibleApps(isSave, appInfoList))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<MainMultiDataWrapper>>) list -> showAppList(list),
                    (Consumer<Throwable>) throwable -> showLoadError(throwable));
  }

  /**
   * Copies the delete, black and confirm-mode flags from stored rows onto the fresh list by exact
   * package-name equality. Apps without a stored row keep their own values, and if the database
   * holds duplicate rows the last one wins. This is a nested loop, so 50 apps against 50 rows
   * makes 2500 comparisons.
   */
  private static List<AppInfo> mergeDbAppInfo(List<AppInfo> dataList) {
    List<AppInfo> dbAppInfo = HjDbManager.get().db().appInfoDao().getAllAppInfo();
    MelvivanLog.info(TAG, "dbAppInfo:%s", dbAppInfo);
    for (AppInfo appInfo : dataList) {
      for (AppInfo updateInfo : dbAppInfo) {
        if (updateInfo.getPkgName().equals(appInfo.getPkgName())) {
          appInfo.setDelete(updateInfo.isDelete());
          appInfo.setBlack(updateInfo.isBlack());
          appInfo.setUserConfirmMode(updateInfo.getUserConfirmMode());
        }
      }
    }
    return dataList;
  }

  /**
   * Wraps only non-deleted apps but saves the whole list, including deleted ones, so the delete
   * flags persist. For example, 3 apps with one deleted produce 2 wrappers and 3 saved rows. The
   * write happens only on the white-list path, where isSave is true.
   */
  private static List<MainMultiDataWrapper> filterVisibleApps(boolean isSave, List<AppInfo> dataList) {
    List<MainMultiDataWrapper> list = new ArrayList<>();
    for (AppInfo appInfo : dataList) {
      if (!appInfo.isDelete()) {
        list.add(MainMultiDataWrapper.createItem(appInfo));
      }
    }
    MelvivanLog.info(TAG, "final result:%s", list);
    if (isSave) {
      HjDbManager.get().db().appInfoDao().addApp(dataList);
    }
    return list;
  }

  private void showAppList(List<MainMultiDataWrapper> list) {
    getView().showMultiData(list);
  }

  /**
   * The error is always reported to the global helper. A full database additionally shows a toast.
   * In every case the view gets an empty list, so stale items are not left showing.
   */
  private void showLoadError(Throwable throwable) {
    GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    if (throwable instanceof SQLiteFullException) {
      getView().showToast(getView().getActivity().getString(R.string.sql_full_exception_error_tips));
    }
    getView().showMultiData(new ArrayList<>());
  }

  /**
   * Returns true only for device type 259, when the SP_USB_INTERVAL_SET preference is false and
   * the device's v_git is higher than the stored one. On true it stores the new v_git and sends
   * command 8 over USB. For example, with a stored 0 and a device at 12, it stores 12 and returns
   * true; the next call sees 12 > 12 as false.
   */
  public boolean shouldPromptUsbUpgrade() {
    HJDevice device = getModel().getDevice();
    if (device == null) {
      return false;
    }
    int sdkInt = device.getDeviceType();
    if (sdkInt != 259) {
      return false;
    }

    final String SP_USB_INTERVAL_SET = "SP_USB_INTERVAL_SET";
    final String SP_LAST_USB_VER = "SP_LAST_USB_VER";

    PrefsManager prefsManager = PrefsManager.getInstance();
    boolean isLocalSet = (boolean) prefsManager.getValue(SP_USB_INTERVAL_SET, false);
    if (isLocalSet) {
      return false;
    }

    int lastUsbVer = (int) prefsManager.getValue(SP_LAST_USB_VER, 0);
    if (device.getDeviceVersion().getV_git() > lastUsbVer) {
      prefsManager.putValue(SP_LAST_USB_VER, device.getDeviceVersion().getV_git());
      device.getUsbConnection().sendCommand(8);
      return true;
    }
    return false;
  }

  public void checkFirmwareUpgrade() {
    if (getModel().getDevice() == null) {
        return;
    }
    // Clears both cached upgrades and dismisses any upgrade dialogs still open before fetching, so
    // showUpgradeDialog never acts on the results of an earlier check.
    UpgradeCache.getInstance().setUpgrade(null);
    UpgradeCache.getInstance().setOtherUpgrade(null);
    getView().dismissFragmentByTag("MainPresenter_app");
    getView().dismissFragmentByTag("MainPresenter_firm");
    // Captured here so the revert check can use the same code later on the main thread.
    final int snIc = FirmwareUtils.getVersionCode(getModel().getDevice());
    addDisposable(getModel().fetchUpgrade(FirmwareUtils.getVersionString(getModel().getDevice()), snIc,
            (boolean) SettingStore.getInstance(getView().getActivity()).get("firmware_debug", false))
            .map((Function<HjNetData, HjNetData>) data -> {
              MelvivanLog.info(TAG, "app and fw map: %s", data);
              // The list is reversed only when it has at least two items. Because each firmware
              // item overwrites the cache in turn, the last one emitted stays cached. For example,
              // a server list [a, b, c] is emitted as c, b, a, so a remains.
              if (data.isOK() && ((List) data.getData()).size() > 1) {
                Collections.reverse((List<HistoryFwBean>)data.getData());
              }
              return data;
            })
            .flatMap((Function<HjNetData, ObservableSource<Upgrade>>) data -> {
              // A response that is not OK completes without emitting, so no dialog appears and the
              // caches stay cleared.
              if(data.isOK()) return Observable.fromIterable((Iterable<Upgrade>) data.getData());
              else {
                MelvivanLog.error(TAG, "app and fw flatMap, error:%s", data.getMessage());
                return Observable.empty();
              }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<Upgrade>) data -> {
                         MelvivanLog.info(TAG, "app and fw, subscribe:%s", data);
                         if (data != null) {
                           if (data.isAppUpgrade()) {
                             UpgradeCache.getInstance().setOtherUpgrade(data);
                             getView().showAppUpgradeDialog(data);
                           } else {
                             UpgradeCache.getInstance().setUpgrade(data);
                             // A version found in the revert records only suppresses the dialog.
                             // The device-info screen below is still started for every firmware
                             // item.
                             if (!isRevertedFwVersion(snIc, data.config.version)) {
                               getView().showFirmwareUpgradeDialog(data);
                             }
                             DeviceInfoPresenter.startDeviceInfoForFwUpdate(getView().getActivity(),
                                     4, data.getConfig().isForceUpgrade(),
                                     data.getConfig().getVersion());
                           }
                         }
                       },
                    GlobalExceptionHelper.getInstance()));
  }

  /**
   * POSTING delivers on whatever thread posted the message. The debug-switch action only sets a
   * flag, and the work happens in the next onPause. The two fetch actions start at once, and other
   * actions are ignored.
   */
  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onFwDebugSwith(EventMessage message) {
    if (message.getAction().equals("com.melvivan.fw_debug_switch_check")) {
      MelvivanLog.info(TAG, "onFwDebugSwitch, and prepare check after resume.");
      pendingFwDebugCheck = true;
    } else if (message.getAction().equals("com.melvivan.fetch_fw_list_info")) {
      fetchFwHistory();
    } else if (message.getAction().equals("com.melvivan.fetch_usb_compat_fw_info")) {
      fetchCompatFw();
    }
  }

  private void scheduleOldVersionInsert() {
    // defer delays the database work until subscription, so it runs on the io thread instead of
    // the calling thread. The emitted count is only logged.
    addDisposable(Observable.defer(new Callable<ObservableSource<Integer>>() {
      @Override
      public ObservableSource<Integer> call() {
        return insertOldVersionUrls();
      }
    }).subscribeOn(Schedulers.io()).subscribe((Consumer<Integer>) i -> MelvivanLog.info(TAG, "insertSpecifiedOldVersionUrls2Db:%d.", i)));
  }

  // Stores the built-in legacy firmware URLs for the selected device when none are saved yet.
  private ObservableSource<Integer> insertOldVersionUrls() {
    // This uses the selected device from HJDeviceManager, not the model's device. A null device
    // inserts nothing and yields 0.
    HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
    if (device == null)  return Observable.just(0);

    int snIc = FirmwareUtils.getVersionCode(device);
    // Parses the first character of the version text as an int. For example, text starting with
    // "6" gives 6. The value only appears in the log below.
    int v0 = Integer.parseInt(device.getDeviceVersion().toString().substring(0,1));

    OldVersionUrlsDao dao = HjDbManager.get().db().accessOldVersionUrls();
    List<OldVersionUrls> versionUrls = dao.query(snIc);
    MelvivanLog.info(TAG, "insertSpecifiedOldVersionUrls2Db, ic:%d; main:%d; urlA:%s; size:%d.", snIc, v0, "", versionUrls!=null ?versionUrls.size():-1);
    // Inserts only when no rows exist yet for this code, which keeps repeated startups from
    // duplicating rows. The result is the number of row ids, for example 4 for code 14.
    if (versionUrls == null || versionUrls.isEmpty()) {
      OldVersionUrls[] oldVersionUrls = buildOldVersionUrls(snIc);
      if (oldVersionUrls != null) {
        long[] rowIds = dao.addOldVersions(oldVersionUrls);
        return Observable.just(rowIds.length);
      }
    }


    return Observable.just(0);
  }

  /**
   * Builds fixed tables of main version segments with image A and B links for codes 14 to 17, with
   * 4, 4, 2 and 3 entries. Any other code returns null, so nothing is inserted.
   */
  private OldVersionUrls[] buildOldVersionUrls(int snIc) {
    OldVersionUrls[] oldVersionUrls = null;
    switch (snIc) {
      case 14:
        // XMAX
        oldVersionUrls = new OldVersionUrls[4];
        // Must run before the setters below, because the slots of a newly created array are null.
        fillDevIc(oldVersionUrls, snIc);
        oldVersionUrls[0].setVerMainSeg(0x02);
        oldVersionUrls[0].setImgAUrl("http://firmware.example/firewares/vendors/Xmax_OAD_A-2.5.232.bin");
        oldVersionUrls[0].setImgBUrl("http://firmware.example/firewares/vendors/Xmax_OAD_B-2.5.232.bin");
        oldVersionUrls[1].setVerMainSeg(0x04);
        oldVersionUrls[1].setImgAUrl("http://firmware.example/firewares/vendors/Xmax_OAD_A-4.9.274.bin");
        oldVersionUrls[1].setImgBUrl("http://firmware.example/firewares/vendors/Xmax_OAD_B-4.9.274.bin");
        oldVersionUrls[2].setVerMainSeg(0x05);
        oldVersionUrls[2].setImgAUrl("http://firmware.example/firewares/vendors/Xmax_OAD_A-5.1.321.bin");
        oldVersionUrls[2].setImgBUrl("http://firmware.example/firewares/vendors/Xmax_OAD_B-5.1.321.bin");
        oldVersionUrls[3].setVerMainSeg(0x06);
        oldVersionUrls[3].setImgAUrl("http://firmware.example/firewares/vendors/XMax_OAD_A-6.4.611.bin");
        oldVersionUrls[3].setImgBUrl("http://firmware.example/firewares/vendors/XMax_OAD_B-6.4.611.bin");
        break;
      case 15:
        // XMax Nano
        oldVersionUrls = new OldVersionUrls[4];
        fillDevIc(oldVersionUrls, snIc);
        oldVersionUrls[0].setVerMainSeg(0x02);
        oldVersionUrls[0].setImgAUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_A-2.5.235.bin");
        oldVersionUrls[0].setImgBUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_B-2.5.235.bin");
        oldVersionUrls[1].setVerMainSeg(0x04);
        oldVersionUrls[1].setImgAUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_A-4.9.274.bin");
        oldVersionUrls[1].setImgBUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_B-4.9.274.bin");
        oldVersionUrls[2].setVerMainSeg(0x05);
        oldVersionUrls[2].setImgAUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_A-5.11.513.bin");
        oldVersionUrls[2].setImgBUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_B-5.11.513.bin");
        oldVersionUrls[3].setVerMainSeg(0x06);
        oldVersionUrls[3].setImgAUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_A-6.4.607.bin");
        oldVersionUrls[3].setImgBUrl("http://firmware.example/firewares/vendors/XMax_Nano_OAD_B-6.4.607.bin");
        break;
      case 16:
        // DMax3
        oldVersionUrls = new OldVersionUrls[2];
        fillDevIc(oldVersionUrls, snIc);
        oldVersionUrls[0].setVerMainSeg(0x05);
        oldVersionUrls[0].setImgAUrl("http://firmware.example/firewares/vendors/DMax3_OAD_A-5.9.455.bin");
        oldVersionUrls[0].setImgBUrl("http://firmware.example/firewares/vendors/DMax3_OAD_B-5.9.455.bin");
        oldVersionUrls[1].setVerMainSeg(0x06);
        oldVersionUrls[1].setImgAUrl("http://firmware.example/firewares/vendors/DMax3_OAD_A-6.4.611.bin");
        oldVersionUrls[1].setImgBUrl("http://firmware.example/firewares/vendors/DMax3_OAD_B-6.4.611.bin");
        break;
      case 17:
        // King3
        oldVersionUrls = new OldVersionUrls[3];
        fillDevIc(oldVersionUrls, snIc);
        oldVersionUrls[0].setVerMainSeg(0x01);
        oldVersionUrls[0].setImgAUrl("http://firmware.example/firewares/vendors/King3_OAD_A-1.1.bin");
        oldVersionUrls[0].setImgBUrl("http://firmware.example/firewares/vendors/King3_OAD_B-1.1.bin");
        oldVersionUrls[1].setVerMainSeg(0x05);
        oldVersionUrls[1].setImgAUrl("http://firmware.example/firewares/vendors/King3_OAD_A-5.9.455.bin");
        oldVersionUrls[1].setImgBUrl("http://firmware.example/firewares/vendors/King3_OAD_B-5.9.455.bin");
        oldVersionUrls[2].setVerMainSeg(0x06);
        oldVersionUrls[2].setImgAUrl("http://firmware.example/firewares/vendors/King3_OAD_A-6.4.611.bin");
        oldVersionUrls[2].setImgBUrl("http://firmware.example/firewares/vendors/King3_OAD_B-6.4.611.bin");
        break;
    }
    return oldVersionUrls;
  }

  /**
   * Creates every slot and stamps it with the device code, so each row carries the code that
   * dao.query later filters on.
   */
  private void fillDevIc(OldVersionUrls[] oldVersionUrls, int snIc) {
    if (oldVersionUrls == null) return;
    for (int i = 0; i<oldVersionUrls.length; i++) {
      oldVersionUrls[i] = new OldVersionUrls();
      oldVersionUrls[i].setDevIc(snIc);
    }
  }

  /**
   * Looks up the records keyed by the hex-byte form of the code and returns true on the first one
   * that FirmwareUtils.isSameVersion matches. A null or empty record list returns false.
   */
  private boolean isRevertedFwVersion(int snIc, String version) {
    List<FwVersionWeakRecord> versionRecords = HjDbManager.get().db().fwDao().getRecord(FirmwareUtils.toHexByte(snIc));
    MelvivanLog.info(TAG, "isRevertedFwVer, records:%s.", versionRecords);

    if (versionRecords != null && versionRecords.size() > 0) {
      for (FwVersionWeakRecord item : versionRecords) {
        if (FirmwareUtils.isSameVersion(item.getVersion(), version)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Tags each history entry with the device code, hands the whole list to the download service
   * with the compat flag false, and then starts one download per entry on the main thread. A
   * response that is not OK emits nothing, so no download starts.
   */
  public void fetchFwHistory() {
    if (getModel().getDevice() == null) {
        return;
    }
    final int snIc = FirmwareUtils.getVersionCode(getModel().getDevice());
    addDisposable(getModel().fetchFwHistory(snIc, FirmwareUtils.getVersionString(getModel().getDevice()), (boolean) SettingStore
            .getInstance(getView().getActivity()).get("firmware_debug", false))
            .flatMap((Function<HjNetData, ObservableSource<HistoryFwBean>>) data -> {
              MelvivanLog.info(TAG, "fetchFwHistory,flatMap:%s", data);
              if (data.isOK()) {
                ArrayList<HistoryFwBean> resultList = (ArrayList<HistoryFwBean>) data.getData();
                for (HistoryFwBean bean : resultList) {
                  bean.setDevIc(snIc);
                }
                // The list and the per-entry downloads below both go to HjFwDownloadService, so
                // each entry takes part in two start calls.
                HjFwDownloadService.startHistoryListDownload(getView().getActivity(), (ArrayList<HistoryFwBean>) data.getData(), false);
                return Observable.fromIterable((List<HistoryFwBean>) data.getData());
              } else {
                return Observable.empty();
              }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<HistoryFwBean>) data -> downloadFwBean(data),
                    GlobalExceptionHelper.getInstance()));
  }

  private void downloadFwBean(HistoryFwBean value) {
    HjFwDownloadService.startHistoryDownload(getView().getActivity(), value, false, false);
  }

  /**
   * Follows the fetchFwHistory flow but uses the model's fetchFwHistoryAlt and the Test entry
   * points of the download service, each with a leading true argument. It writes the same log text
   * as fetchFwHistory.
   */
  public void fetchFwHistoryAlt() {
    if (getModel().getDevice() == null) {
        return;
    }
    final int snIc = FirmwareUtils.getVersionCode(getModel().getDevice());
    addDisposable(getModel().fetchFwHistoryAlt(snIc, FirmwareUtils.getVersionString(getModel().getDevice()), (boolean) SettingStore
            .getInstance(getView().getActivity()).get("firmware_debug", false))
            .flatMap((Function<HjNetData, ObservableSource<HistoryFwBean>>) data -> {
              MelvivanLog.info(TAG, "fetchFwHistory,flatMap:%s", data);
              if (data.isOK()) {
                ArrayList<HistoryFwBean> resultList = (ArrayList<HistoryFwBean>) data.getData();
                for (HistoryFwBean bean : resultList) {
                  bean.setDevIc(snIc);
                }
                HjFwDownloadService.startHistoryListDownloadTest(getView().getActivity(),true,
                        (ArrayList<HistoryFwBean>) data.getData(), false);
                return Observable.fromIterable((List<HistoryFwBean>) data.getData());
              } else {
                return Observable.empty();
              }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<HistoryFwBean>) data -> downloadFwBeanAlt(data),
                    GlobalExceptionHelper.getInstance()));
  }

  private void downloadFwBeanAlt(HistoryFwBean value) {
    HjFwDownloadService.startHistoryDownloadTest(getView().getActivity(), true, value, false, false);
  }

  /**
   * Differs from fetchFwHistory in two ways: it sends the raw toString of the device version
   * instead of FirmwareUtils.getVersionString, and it passes true as the compat flag to both
   * download calls.
   */
  public void fetchCompatFw() {
    if (getModel().getDevice() == null) {
        return;
    }
    final int snIc = FirmwareUtils.getVersionCode(getModel().getDevice());
    String versionString = getModel().getDevice().getDeviceVersion().toString();
    addDisposable(getModel().fetchCompatFw(snIc, versionString, (boolean) SettingStore
            .getInstance(getView().getActivity()).get("firmware_debug", false))
            .flatMap((Function<HjNetData, ObservableSource<HistoryFwBean>>) data -> {
              MelvivanLog.info(TAG, "fetchCompatFw, flatMap:%s", data);
              if (data.isOK()) {
                ArrayList<HistoryFwBean> resultList = (ArrayList<HistoryFwBean>) data.getData();
                for (HistoryFwBean bean : resultList) {
                  bean.setDevIc(snIc);
                }
                HjFwDownloadService.startHistoryListDownload(getView().getActivity(), (ArrayList<HistoryFwBean>) data.getData(), true);
                return Observable.fromIterable((List<HistoryFwBean>) data.getData());
              } else {
                return Observable.empty();
              }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<HistoryFwBean>) data -> downloadCompatFwBean(data),
                    GlobalExceptionHelper.getInstance()));
  }

  private void downloadCompatFwBean(HistoryFwBean value) {
    HjFwDownloadService.startHistoryDownload(getView().getActivity(), value, true, false);
  }

  /**
   * Waits 500 ms before reading the database. In RxJava, delay without a scheduler continues on
   * the computation scheduler, so the query runs there rather than on io.
   */
  public void loadNotDeleteApps() {
    Disposable disposable = Observable.just(0).subscribeOn(Schedulers.io()).delay(500L, TimeUnit.MILLISECONDS)
            .map((Function<Integer, Boolean>) v -> queryNotDeleteApps(v)).subscribe();
    addDisposable(disposable);
  }

  /**
   * Reads the non-deleted apps and passes them to the key map syncer. The returned true only
   * completes the map step.
   */
  private Boolean queryNotDeleteApps(Integer v) {
    getModel().getKeyMapSyncer().updateApps(HjDbManager.get().db().appInfoDao().getNotDeleteAppInfo());
    return true;
  }

  public void startDeviceService() {
    // The bind made in onCreate is paired with the unbind that stopDeviceService makes in
    // onDestroy.
    getModel().getDeviceManager().bindService(getView().getActivity(), HJDeviceService.class);
  }

  public void stopDeviceService() {
    getModel().getDeviceManager().unbindService(getView().getActivity());
  }

  /**
   * Stays null until initDeviceManager runs. releaseDeviceManager dereferences it.
   */
  private com.melvivan.utman.hjdevice.DeviceBroadcastReceiver hjDeviceManager;

  public void initDeviceManager() {
    // The cast requires the view's activity to be a MainActivity; any other activity throws
    // ClassCastException.
    hjDeviceManager =  com.melvivan.utman.hjdevice.DeviceBroadcastReceiver.create(new HjDeviceStateHelper((MainActivity) getView().getActivity()));
    hjDeviceManager.registerReceiver2(getView().getActivity());
  }

  public void releaseDeviceManager() {
    hjDeviceManager.unregisterReceiver2(getView().getActivity());
  }

  public void registerStatusReceiver() {
    // Registered only with LocalBroadcastManager, so only broadcasts sent inside this app through
    // that manager reach statusReceiver.
    LocalBroadcastManager.getInstance(getView().getActivity())
            .registerReceiver(statusReceiver, new IntentFilter("ACTION_STATUS_UPDATE"));
  }

  public void unregisterStatusReceiver() {
    LocalBroadcastManager.getInstance(getView().getActivity()).unregisterReceiver(statusReceiver);
  }

  private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing extra defaults to 0, which hits the default branch in updateStatusColors, so the
      // sender shows yellow2 and HID shows gray.
      int senderStatus = intent.getIntExtra("EXTRA_EVENT_SENDER_STATUS", 0);
      int hidStatus = intent.getIntExtra("EXTRA_HID_RECEIVER_STATUS", 0);

      updateStatusColors(senderStatus, hidStatus);
    }
  };

  /**
   * Sender status 1 maps to black, 2 to the primary color, 3 to red and anything else to yellow2.
   * HID status 1 maps to the primary color, 2 to black and anything else to gray. For example,
   * sender 2 with HID 0 gives primary and gray.
   */
  private void updateStatusColors(int senderStatus, int hidStatus) {
    int senderColor = getView().getActivity().getResources().getColor(R.color.yellow2);
    int hidColor = Color.GRAY;

    switch (senderStatus) {
      case 1:
        senderColor = Color.BLACK;
        break;
      case 2:
        senderColor = getView().getActivity().getResources().getColor(R.color.colorPrimary);
        break;
      case 3:
        senderColor = Color.RED;
        break;
      default:
        break;
    }

    switch (hidStatus) {
      case 1:
        hidColor = getView().getActivity().getResources().getColor(R.color.colorPrimary);
        break;
      case 2:
        hidColor = Color.BLACK;
        break;
      default:
        break;
    }

    getView().setTagColors(senderColor, hidColor);
  }

  /**
   * Runs two independent subscriptions. The network fetch saves the strategy to the file and then
   * applies it. If the file already exists, its cached copy is read and applied as well. Both set
   * HjStrategyHelper, and the order in which they finish is not fixed. On the first run there is
   * no file, so only the network result applies.
   */
  public void loadStrategy() {
    final String PATH_STRATEGY = ServerConfig.configDir + "/strategy.cf";
    addDisposable(getModel().fetchStrategy().map((Function<HjNetData, HjNetData>) data -> {
      if (data.isOK() && data.getData() != null) {
        Gson gson = new Gson();
        String jsonText = gson.toJson(data.getData());
        // Saving the strategy here lets the next call apply the cached copy before the network
        // answers.
        FileUtils.writeFile(PATH_STRATEGY, jsonText);
      }
      return data;
    }).subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<HjNetData>) data -> initStrategyData(data), GlobalExceptionHelper.getInstance()));
    if (FileUtils.exists2(PATH_STRATEGY)) {
      addDisposable(Observable.fromCallable(new Callable<ModelStrategy>() {
        @Override
        public ModelStrategy call() {
          StringBuilder data = FileUtils.readFile(PATH_STRATEGY);
          if (data != null) {
            Gson gson = new Gson();
            ModelStrategy modelStrategy = gson.fromJson(data.toString(), ModelStrategy.class);
            return modelStrategy;
          } else {
            // A file that cannot be read yields a default ModelStrategy instead of an error.
            return new ModelStrategy();
          }
        }
      }).subscribeOn(Schedulers.io()).
              observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<ModelStrategy>) modelStrategy -> HjStrategyHelper.getInstance().setModelStrategy(modelStrategy),
              GlobalExceptionHelper.getInstance()));
    }
  }

  /**
   * A response that is not OK is only logged and leaves whatever strategy was set before, for
   * example the cached one.
   */
  private void initStrategyData(HjNetData data) {
    if (data.isOK()) {
      HjStrategyHelper.getInstance().setModelStrategy((ModelStrategy) data.getData());
    } else {
      MelvivanLog.error(TAG, "initStrategyData:%s", data.getMessage());
    }
  }

  /**
   * On io it clears the model flags, gives type 2 items a confirm mode of -99 and then drops them,
   * and shows the rest on the main thread. For example, items of types [1, 2, 1] show two items,
   * and the dropped item's app info keeps -99.
   */
  public void updateMultiData(List<MainMultiDataWrapper> list) {
    addDisposable(Observable.just((Object) list).map((Function<Object, List<MainMultiDataWrapper>>) wrapperList -> {
      // to update items
      return prepareMultiData((List<MainMultiDataWrapper>) wrapperList);
    }).flatMap((Function<List<MainMultiDataWrapper>, ObservableSource<MainMultiDataWrapper>>) results -> Observable.fromIterable(results))
            .filter((Predicate<MainMultiDataWrapper>) mainMultiDataWrapper -> isNormalItem(mainMultiDataWrapper))
            .toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<List<MainMultiDataWrapper>>) items -> showMultiData(items), GlobalExceptionHelper.getInstance()));
  }

  private List<MainMultiDataWrapper> prepareMultiData(List<MainMultiDataWrapper> list) {
    getModel().clearFlags();
    for (MainMultiDataWrapper dataWrapper : list) {
      if (dataWrapper.getItemType() == 2) {
        dataWrapper.getAppInfo().setUserConfirmMode(-99);
      }
    }
    return list;
  }

  private static boolean isNormalItem(MainMultiDataWrapper mainMultiDataWrapper) {
    return mainMultiDataWrapper.getItemType() != 2;
  }

  private void showMultiData(List<MainMultiDataWrapper> items) {
    getView().showMultiData(items);
  }

  public int getGameModelId() {
    return getModel().getModeId();
  }

  /**
   * Colors the title bar from the mode id. It posts the ring-hide state only when the back stack
   * holds at most one entry and none of the fragments is a DialogFragment. For example, a single
   * entry with an open dialog posts nothing.
   */
  private void refreshBackStack(){
    getView().setTitleBarColor(getGameModelId());
    MelvivanLog.info(TAG,"getGameModel#getBackStackEntryCount:%s",getView().getActivity().getSupportFragmentManager().getBackStackEntryCount());
    boolean isShowTip = true;
    for (Fragment fragment : getView().getActivity().getSupportFragmentManager().getFragments()) {
      MelvivanLog.info(TAG,"getGameModel#getFragments fragment :%s ,tag:%s",fragment,fragment.getTag());
      if (fragment instanceof DialogFragment) {
        MelvivanLog.info(TAG, "fragment:%s is dialog fragment", fragment);
        isShowTip = false;
      }
    }
    if (getView().getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1 && isShowTip) {
       postRingState();
    }

  }

  /**
   * The view calls this with its adapter. Each type 6 BusEvent rebuilds the list from the
   * adapter's current data on the main thread, and the subscription ends with the presenter's
   * other disposables.
   */
  public void subscribeBusEvents(final MainActivityGameAdapter adapter){
    addDisposable(RxBus.getInstance().observe(BusEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<BusEvent>) busEvent -> handleBusEvent(adapter,busEvent)));
  }

  private void handleBusEvent(MainActivityGameAdapter adapter, BusEvent event) {
    if (event.getType() == 6) {
       updateMultiData(adapter.getData());
     }
  }

  /**
   * A response that is not OK ends the chain empty. An OK response is passed to the model's
   * queryPkgStoreItems on io, and the resulting list is only logged.
   */
  public void fetchMultiPkgInfo() {
    addDisposable(getModel().fetchPkgStore()
            .flatMap((Function<HjNetData, ObservableSource<MultiPkgInfo>>) hjNetData -> {
              MelvivanLog.info(TAG,"PkgStore>>>multiPkgInfoHjNetData :%s",hjNetData);
              if(hjNetData.isOK()) return Observable.just((MultiPkgInfo)hjNetData.getData());
              else return Observable.empty();
            })
            .map((Function<MultiPkgInfo, List>) multiPkgInfo -> queryPkgStore(multiPkgInfo))
            .subscribeOn(Schedulers.io()).subscribe((Consumer<List>) pkgStoreList -> MelvivanLog.info(TAG,"PkgStore>>>update pkg store %s",pkgStoreList),
                    GlobalExceptionHelper.getInstance())
    );
  }

  private List queryPkgStore(MultiPkgInfo multiPkgInfo) {
    return getModel().queryPkgStoreItems(multiPkgInfo);
  }

  /**
   * The ads request goes through ApiClient directly instead of through the model. A failure is
   * swallowed, so the screen simply shows no ads.
   */
  public void fetchAds() {
    addDisposable(ApiClient.getInstance().getApiService().getAds("11","0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<HjNetData<AdsBean>>) adsBeanHjNetData -> showAds(adsBeanHjNetData),
                    (Consumer<Throwable>) throwable -> ignoreError(throwable)));
  }

  /**
   * Discards fetchAds errors on purpose, so a failed request leaves the view unchanged.
   */
  private static void ignoreError(Throwable throwable) {
  }

  private void showAds(HjNetData<AdsBean> adsBeanHjNetData) {
    // Ads are shown only when the ret field equals 1. Any other value is ignored without a
    // message.
    if(adsBeanHjNetData.getRet() == 1) {
      getView().showAds(adsBeanHjNetData.getData());
    }
  }
}
