package app.touch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.mvp.presenter.LoadingPresenter;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.service.TouchService;
import com.melvivan.utman.ui.fragment.TutorialAtyFromBackFragment;
import com.melvivan.utman.ui.fragment.TutorialFloatFragment;
import com.melvivan.utman.ui.fragment.TutorialReadAppInfoFragment;
import com.melvivan.utman.ui.fragment.TutorialShenyinFragment;
import com.melvivan.utman.ui.fragment.TutorialUsbDebugFragment;
import com.sta.mz.R;

import java.lang.ref.WeakReference;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the stored touch parameters for one game package and hands them to TouchService. Only the
 * application context is held, through a weak reference, so every contextRef.get() may return null
 * once it is cleared.
 */
public class GameDataStrategy implements HjStrategyHelper.Strategy {
    private WeakReference<Context> contextRef;
    private String gamePackage;
    private HJDevice device;
    private IGlobalMouse mouseService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MelvivanLog.debug("XiaoYStrategy", "mService, onServcieConnected.");
            mouseService = IGlobalMouse.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MelvivanLog.debug("XiaoYStrategy", "mService, onServiceDisconnected.");
            mouseService = null;
        }
    };

    public GameDataStrategy(Context context, HJDevice device, String packageName) {
        this.device = device;
        gamePackage = packageName;
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public HJDevice getDevice() {
        return device;
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public String getPackageName() {
        return gamePackage;
    }

    @Override
    public boolean isReady() {
        // Must cover the same five checks as getFragmentDelegate. If a check is added here without
        // a tutorial there, the delegate returns null while the strategy still reports not ready.
        return PermissionUtils.AdbPermission.isFloatPermissionGranted(contextRef.get())
                && PermissionUtils.AdbPermission.isAdbReady(contextRef.get())
                && PermissionUtils.AdbPermission.isTutorialPermissionGranted()
                && PermissionUtils.AdbPermission.isBackPermissionGranted(contextRef.get())
                && PermissionUtils.AdbPermission.hasAdbPermission(contextRef.get());
    }

    @Override
    public me.yokeyword.fragmentation.ISupportFragment getFragmentDelegate() {
        // Runs the checks in a different order from isReady, starting with the back-launch
        // permission. Only the first failing check picks the tutorial; null means all pass.
        me.yokeyword.fragmentation.ISupportFragment meFragmentDelegate = null;
        if(!PermissionUtils.AdbPermission.isBackPermissionGranted(contextRef.get())) {
            meFragmentDelegate = TutorialAtyFromBackFragment.newInstance(getPackageName());
            MelvivanLog.error("XiaoYStrategy", "isAtyFromBackGranted false");
        } else if(!PermissionUtils.AdbPermission.isFloatPermissionGranted(contextRef.get())) {
            meFragmentDelegate = TutorialFloatFragment.newInstance(getPackageName());
            MelvivanLog.error("XiaoYStrategy", "isFloatPermissionGranted false");
        } else if(!PermissionUtils.AdbPermission.isAdbReady(contextRef.get())) {
            meFragmentDelegate = TutorialUsbDebugFragment.newInstance(getPackageName());
            MelvivanLog.error("XiaoYStrategy", "isUSBAllPermissionGranted false");
        } else if(!PermissionUtils.AdbPermission.isTutorialPermissionGranted()) {
            meFragmentDelegate = TutorialShenyinFragment.newInstance(getPackageName());
            MelvivanLog.error("XiaoYStrategy", "isShenyinEnable false");
        } else if(!PermissionUtils.AdbPermission.hasAdbPermission(contextRef.get())) {
            meFragmentDelegate = TutorialReadAppInfoFragment.newInstance(getPackageName());
            MelvivanLog.error("XiaoYStrategy", "isReadAppInfoAllPermissionGranted false");
        }
        return meFragmentDelegate;
    }

    @Override
    public void attachPresenter(LoadingPresenter presenter) {
        // Reading runs on the io scheduler and results arrive on the main thread. The counter is
        // reset only on completion, so after an error firstTouchId keeps its value.
        presenter.addDisposable(Observable.just(getPackageName())
        .subscribeOn(Schedulers.io())
        .map(gamePkg -> readParams(presenter, gamePkg))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(paramsBean -> onParamsWritten(presenter, paramsBean),
                throwable -> onWriteError(presenter, throwable),
                () -> resetCounter()));
    }

    /**
     * A missing params file leaves paramsFileBean null and throws NullPointerException here, which
     * onWriteError reports as absent touch data.
     */
    private ParamsBean readParams(LoadingPresenter presenter, String gamePkg) {
        ParamsFileBean paramsFileBean = presenter.getModel().getParams(contextRef.get(), gamePkg);
        Gson gson = new Gson();
        ParamsBean paramsBean = gson.fromJson(paramsFileBean.params, ParamsBean.class);
        MelvivanLog.info("XiaoYStrategy", "paramsBean:%s,%s,%s",
                paramsFileBean.device, paramsFileBean.title, paramsBean);
        // With no bound service and no params, the service is still started and bound, with a null
        // params extra.
        if(mouseService==null && paramsBean==null) {
            startTouchService(null);
        }
        return paramsBean;
    }

    private void onParamsWritten(LoadingPresenter presenter, ParamsBean bean) {
        apply(bean);
        presenter.getView().onGameDataWriteFinished(true, "");
        MelvivanLog.info("XiaoYStrategy", "启动游戏");
    }

    private void onWriteError(LoadingPresenter presenter, Throwable t) {
        // NullPointerException stands for absent touch data; every other failure is reported as a
        // data exception.
        if(t instanceof NullPointerException) {
            presenter.getView().onGameDataWriteFinished(false,
                    presenter.getView().getContext().getString(R.string.error_no_touch_data_tips));
        } else {
            presenter.getView().onGameDataWriteFinished(false,
                    presenter.getView().getContext().getString(R.string.touch_data_exception_tips));
        }
        releaseDevice();
        GlobalExceptionHelper.getInstance().handleThrowable(t);
    }

    private static void resetCounter() {
        TouchCommand.firstTouchId = 0;
    }

    private void releaseDevice() {
        Observable.just(0)
                .map(integer -> resetDevice(integer))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Returns its argument unchanged so it can sit inside map. Does nothing without a device.
     */
    private Integer resetDevice(Integer integer) {
        if(getDevice()!=null)
            HJDeviceManager.getInstance().setConnectType(getDevice(), 1);
        return integer;
    }

    @Override
    public void apply(ParamsBean bean, Object... args) {
        Gson gson = new Gson();
        String params = gson.toJson(bean);
        // Gson writes a null bean as the text "null", so null beans stop here too and reach
        // neither FloatTipsManager nor the service.
        if(TextUtils.isEmpty(params) || "null".equals(params.trim())) {
            return;
        }
        MelvivanLog.info("XiaoYStrategy", "onSaveData:%s", params);

        FloatTipsManager.getInstance(contextRef.get()).setParams(bean);
        startTouchService(params);
    }

    /**
     * params may be null. The service is started before it is bound so it keeps running apart from
     * the binding. mouseService is set only later, in onServiceConnected. Each start also resets
     * the device connect type to 1.
     */
    private void startTouchService(String params) {
        Intent intent = new Intent(contextRef.get(), TouchService.class);
        intent.putExtra("params", params);
        intent.putExtra("com.melvivan.goplay.gamePkgName", getPackageName());
        contextRef.get().startService(intent);
        releaseDevice();
        try {
            contextRef.get().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    @Override
    public void release() {
        // Acts only while the binding is live. A RemoteException is logged and dropped.
        if(mouseService!=null) {
            try {
                mouseService.openKeyMapSettingUI();
            } catch (RemoteException e) {
                MelvivanLog.error("XiaoYStrategy", "failed to exe open key map setting event");
            }
        }
    }
}
