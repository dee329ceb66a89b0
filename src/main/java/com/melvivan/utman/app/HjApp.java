package com.melvivan.utman.app;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import app.touch.AppUsbInitializer;
import app.touch.PrefsManager;
import app.touch.ScreenEventReader;
import app.touch.SettingStore;

/**
 * The Application: starts the app-wide services (preferences, database, crash reports, activity
 * tracking, the touch-server link, USB) and holds the state the screens and services share.
 */
public class HjApp extends Application {
    private static HjApp instance;

    /** The "firmware_debug" setting as it was at start; turns on the device traffic logs. */
    public static boolean firmwareDebug;

    private final RuntimeState runtimeState = new RuntimeState();
    private final StatusHolder statusHolder = new StatusHolder();
    /** "permission_read_app_info": floats show whatever app is in front. */
    private boolean ready;
    private MediaProjectionManager projectionManager;
    private int resultCode;
    private Intent resultIntent;

    public static HjApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ARouter finds ARouter$$Root$$app and its own interceptor service by scanning the APK's dex files; where
        // there are none (the Robolectric host), the roots hand their groups over before init looks for the service.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        new ARouter$$Root$$arouterapi().loadInto(groups);
        for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
            try {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ARouter.init(this);
        PrefsManager.init(this);
        HjDbManager.get().init(this);
        firmwareDebug = isFirmwareDebugEnabled();
        ready = (boolean) PrefsManager.getInstance().getValue("permission_read_app_info", true);
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        // The link to the touch server, which the screens use through ScreenEventReader.getInstance().
        ScreenEventReader.start(this);
        // key-map positions are scaled to the real screen, long side as width
        BaseBean.setScreenSize(getLandscapeWidth(), getLandscapeHeight());
        // Bugly takes its app id from the manifest's BUGLY_APPID meta-data where one is given.
        CrashReport.initCrashReport(getApplicationContext());
        // UMeng analytics reads its UMENG_APPKEY meta-data by itself at the first event.
        AppUsbInitializer.getInstance(this);
    }

    public RuntimeState getRuntimeState() {
        return runtimeState;
    }

    public StatusHolder getStatusHolder() {
        return statusHolder;
    }

    /** The signed-in user, kept in the preferences; null when signed out. */
    public RegisterUserBean getRegisterUser() {
        return PrefsManager.getInstance().getLoginData();
    }

    public void setRegisterUser(RegisterUserBean user) {
        PrefsManager.getInstance().setLoginData(user);
    }

    /**
     * Whether the game runs inside this app's own process host. Games are always started as their
     * own apps here, so this is false.
     */
    public boolean isInternalLaunch() {
        return false;
    }

    public boolean isFirmwareDebugEnabled() {
        return (Boolean) SettingStore.getInstance(this).get("firmware_debug", false);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getFloatBallSize() {
        return getResources().getDimensionPixelSize(R.dimen.floating_ball_size);
    }

    /** The long side of the real screen size. */
    public int getLandscapeWidth() {
        int[] size = ScreenUtils2.getScreenSizeArray(this, true);
        return Math.max(size[0], size[1]);
    }

    /** The short side of the real screen size. */
    public int getLandscapeHeight() {
        int[] size = ScreenUtils2.getScreenSizeArray(this, true);
        return Math.min(size[0], size[1]);
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public void setProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public void setResultIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }
}
