package com.melvivan.utman.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.RegisterUserBean;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashSet;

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
        // ARouter finds its route classes by scanning the APK's dex files, or else reads their names from its cache
        // for the installed version; where there are no dex files (the Robolectric host), the cache holds the
        // classes the build generates.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode)
                    .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(ARouter$$Root$$app.class.getName(),
                            ARouter$$Root$$arouterapi.class.getName(), ARouter$$Providers$$arouterapi.class.getName())))
                    .commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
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
