/*
 * Decides when the floating overlay views are shown for a game that is being launched, by wiring
 * three broadcast receivers on the activity to FloatViewManager. As a launch interceptor,
 * intercept records the game package and then takes one of two paths: it stops
 * ProcessPollingService and shows the floats itself, or it starts that service so the service's
 * broadcasts decide visibility. pollingReceiver shows the floats when the game sits at recent-task
 * index 0, or when it is the focused package. activityReceiver follows resume and pause
 * broadcasts. The constructor registers all three receivers, and unregisterReceivers expects each
 * of them to still be registered.
 */
package com.melvivan.utman.drag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.floattips.FloatTipsManager;
import com.melvivan.utman.drag.service.ProcessPollingService;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.helper.MainGameItemHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;

import java.util.concurrent.atomic.AtomicBoolean;

import app.touch.PrefsManager;
import app.touch.FloatBallManager;

public class DragConfigController implements MainGameItemHelper.Interceptor{

    /**
     * Serves as the Context for registering receivers and starting services, and is also handed to
     * the float managers.
     */
    private MainActivity activity;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this controller. It is
     * used for the posted show in intercept and is passed to showFloats and attachHandler.
     */
    private Handler handler = new Handler();
    /**
     * Holds null until the first intercept. A focus broadcast that arrives before then compares
     * against null, so it always hides the floats.
     */
    private String gamePackage;
    private AtomicBoolean clicked = new AtomicBoolean(false);

    public DragConfigController(MainActivity activity) {
        this.activity = activity;

        // Each of the three receivers is registered exactly once here. unregisterReceivers removes
        // each one once, and a second call would make Android throw IllegalArgumentException.
        registerPollingReceiver();
        registerInitReceiver();
        registerResumePauseReceiver();
        initState();
    }

    public void unregisterReceivers() {
        activity.unregisterReceiver(pollingReceiver);
        activity.unregisterReceiver(floatInitReceiver);
        activity.unregisterReceiver(activityReceiver);
    }

    private void registerResumePauseReceiver() {
        // Both actions go to activityReceiver, which maps resume to show and pause to hide.
        IntentFilter mFilter = new IntentFilter("MELVIVAN_GO_PLAY_APP_ACTIVITY_RESUME_");
        mFilter.addAction("MELVIVAN_GO_PLAY_APP_ACTIVITY_PAUSE_");
        activity.registerReceiver(activityReceiver, mFilter);
    }

    /**
     * set floats visible or invisible.
     */
    public void setFloatsVisible(boolean visible) {
        // Only the show path initialises FloatViewManager, and only once. Hiding never triggers
        // initialisation.
        if (visible) {
            if (!FloatViewManager.getInstance().isInitialized()) {
                FloatViewManager.getInstance().init(activity);
            }
            FloatViewManager.getInstance().showFloats(activity, handler);
        } else {
            FloatViewManager.getInstance().hideFloats(activity);
        }
    }

    private void registerPollingReceiver() {
        IntentFilter filter = new IntentFilter();

        //check OS version, newer systems use the polling index action instead.
        if (!FloatBallManager.isLollipopOrAbove()) {
            // Only one of the two visibility actions is registered, so pollingReceiver sees focus
            // changes on older systems and index updates on newer ones. The permission action
            // below is registered on both.
            filter.addAction("on_game_focus_change");
        } else {
            filter.addAction("action_update_game_pkg_index");
        }

        filter.addAction("action_pkg_top_detect_perm_granted");
        activity.registerReceiver(pollingReceiver, filter);
    }

    public static void sendBroadcastAction(Context context, String intentAction) {
        Intent intent = new Intent(intentAction);
        // The data URI is needed for delivery. floatInitReceiver filters on scheme hbcp with the
        // literal scheme-specific part //float.utman.melvivan, which is what this URI parses to. An
        // init_floats intent without it does not match.
        intent.setData(Uri.parse("hbcp://float.utman.melvivan"));
        context.sendBroadcast(intent);
    }

    private void registerInitReceiver() {
        IntentFilter filter = new IntentFilter("init_floats");
        filter.addDataScheme("hbcp");
        filter.addDataSchemeSpecificPart("//float.utman.melvivan", 0);
        activity.registerReceiver(floatInitReceiver, filter);
    }

    private void startPolling(String packageName) {
        // The static flag is cleared before the service starts. The package to watch travels as
        // the extra_check_package extra.
        ProcessPollingService.stopped = false;
        Intent serviceIntent = new Intent(activity, ProcessPollingService.class);
        serviceIntent.putExtra("extra_check_package", packageName);
        activity.startService(serviceIntent);
    }

    private void stopPolling() {
        // The static flag is set as well as the service being stopped.
        ProcessPollingService.stopped = true;
        Intent intent = new Intent(activity, ProcessPollingService.class);
        activity.stopService(intent);
    }

    @Override
    public void intercept(Chain chain) {
        // This is set before any branch, so mode 2 launches also record that floats are needed.
        PrefsManager.getInstance().setNeedsShowFloat(true);
        gamePackage = chain.getAppInfo2().getPkgName();

        // mode 2: no polling, just go on
        if (HjStrategyHelper.getInstance().currentOrDefaultStrategy(
                activity, HJDeviceManager.getInstance().getSelectedHJDevice(), chain.getAppInfo2().getPkgName()).getMode() == 2) {
            // In mode 2, any running polling is stopped and the launch goes on at once, without
            // setting a scene key or scheduling the floats.
            stopPolling();
            chain.proceed(chain.getAppInfo2());
            return;
        }

        // The instance is fetched with the activity, and its result discarded, before the static
        // setSceneKey call.
        FloatBallManager.getInstance(activity);
        FloatBallManager.setSceneKey(gamePackage);

        // On an internal launch no polling runs. The show is posted, so it runs on a later turn of
        // the handler's looper, after chain.proceed below.
        if (HjApp.getInstance().isInternalLaunch()) {
            MelvivanLog.info("DragInterceptor", "intercept, start:%s; skip.", gamePackage);
            stopPolling();
            ProcessPollingService.stopped = true;
            handler.post(this::showFloatsDelayed);
        } else {
            // On an external launch, visibility is left entirely to the polling broadcasts that
            // pollingReceiver handles.
            MelvivanLog.info("DragInterceptor", "intercept, start:%s; polling.", gamePackage);
            startPolling(gamePackage);
            ProcessPollingService.stopped = false;
        }

        // Every path calls proceed exactly once: mode 2 returns early, and both other branches
        // reach this line.
        chain.proceed(chain.getAppInfo2());
    }

    private void showFloatsDelayed() {
        setFloatsVisible(true);
    }

    private void initState() {
    }

    private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // TextUtils.equals is null-safe, so an intent with no action matches neither branch
            // and does nothing.
            if (TextUtils.equals(action, "MELVIVAN_GO_PLAY_APP_ACTIVITY_RESUME_")) {
                setFloatsVisible(true);
            } else if (TextUtils.equals(action, "MELVIVAN_GO_PLAY_APP_ACTIVITY_PAUSE_")) {
                setFloatsVisible(false);
            }
        }
    };

    private BroadcastReceiver pollingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case "action_update_game_pkg_index": {
                    //check game package index in recent tasks, if 0, means foreground, show floats
                    //else, hide floating ball and tip window.
                    int index = intent.getIntExtra("extra_game_index_in_recent", -1);
                    MelvivanLog.info("DragInterceptor", "onReceive, game index:%d. " +
                            "floating ball is visible:%s.", index, FloatBallManager.getInstance(activity).isBallShown());

                    // Internal launches ignore index updates, so the posted show is not undone.
                    // Index 0 shows the floats and marks the tips as focused, while index 3, or -1
                    // when the extra is missing, hides them.
                    if (!HjApp.getInstance().isInternalLaunch()) {
                        setFloatsVisible(index == 0);
                        FloatTipsManager.getInstance(activity).setFgFocused(index == 0);
                    }
                }
                break;

                case "on_game_focus_change": {
                    String fgPackage = intent.getStringExtra("extra_focused_pkg");

                    MelvivanLog.debug("DragInterceptor", "onReceive, game:%s; fg:%s.", gamePackage, fgPackage);
                    // A null or empty focused package hides the floats. Only an exact match with
                    // gamePackage shows them.
                    if (!HjApp.getInstance().isInternalLaunch()) {
                        setFloatsVisible(!TextUtils.isEmpty(fgPackage) && fgPackage.equals(gamePackage));
                    }
                }
                break;

                case "action_pkg_top_detect_perm_granted": {
                    MelvivanLog.info("DragInterceptor", "onReceive, ACTION_PKG_TOP_DETECT_PERM_GRANTED, clicked:%b.", clicked.get());
                    if (clicked.compareAndSet(true, false)) {
                        Message.obtain();
                    }

                    // request_error defaults to -1 when absent. Only 17 stops the polling service,
                    // and it does so without changing ProcessPollingService.stopped.
                    int errorCode = intent.getIntExtra("request_error", -1);
                    if (errorCode == 17) {
                        activity.stopService(new Intent(activity, ProcessPollingService.class));
                    }
                }
                break;

                default:
                    // Only the three registered actions are expected here, so anything else is
                    // logged and dropped.
                    MelvivanLog.warn("DragInterceptor", "mPollingReceiver, unkown action:%s, and is dismissed.", action);
                    break;
            }
        }
    };

    private BroadcastReceiver floatInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null or empty action returns before the switch.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "init_floats":
                    MelvivanLog.info("DragInterceptor", "jdoe, init floats, refresh and init float ball");
                    // The window size is refreshed first, and then the controller's handler is
                    // attached to the float ball manager.
                    FloatViewManager.getInstance().updateWindowSize();
                    FloatBallManager.getInstance(activity).attachHandler(handler);
                    break;

                default:
                    break;
            }
        }
    };

}
