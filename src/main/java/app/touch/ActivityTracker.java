package app.touch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.lody.virtual.client.core.AppCallback;

import java.util.LinkedList;

public class ActivityTracker implements AppCallback {

    private final static String TAG = "xo";

    private Handler handler;

    private int anchorX = 0, anchorY = 0;
    private LinkedList<Activity> activities = new LinkedList<>();

    private boolean initialized;

    @Override
    public void beforeApplicationCreate(String vApk, String s, Application application) {

    }

    @Override
    public void afterApplicationCreate(String vApk, String s, Application application) {
        MelvivanLog.info(TAG, ">> afterApplicationCreate: pkg:%s; thread id:%d.", application.getPackageName(), Thread.currentThread().getId());
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Activity activity = null;
                if (activities.size() > 1) {
                    activity = activities.removeFirst();
                } else {
                    activity = activities.peekFirst();
                }
                MelvivanLog.info(TAG, "MSG:%d >> %d activities; exe:%s >> destroyed:%b.",
                        msg.what, activities.size(), activity, activity.isDestroyed());
                if (activity.isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    case MSG_EXECUTE_PAUSE:
                        onActivityPaused2(activity, 2);
                        break;
                    case MSG_EXECUTE_RESUME:
                        afterActivityResume(activity, 2);
                        break;
                }
            }
        };

        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                afterActivityCreate(activity, 2);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MelvivanLog.info(TAG, ">> onActivityResumed, activity size:%s; pause msg;%b.",
                        activity, handler.hasMessages(MSG_EXECUTE_PAUSE));
                if (handler.hasMessages(MSG_EXECUTE_PAUSE)) {
                    if (activities.peekLast() == activity) {
                        handler.removeMessages(MSG_EXECUTE_PAUSE);
                    } else {
                    activities.add(activity);
                    handler.sendEmptyMessageDelayed(MSG_EXECUTE_RESUME, 270);
                    }
                } else {
                    afterActivityResume(activity, 2);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (RomUtils.getRomType() == 4) {
                    MelvivanLog.info(TAG, "onPaused, sent MSG_EXECUTE_PAUSE, activity:%s.", activity);
                    handler.sendEmptyMessageDelayed(MSG_EXECUTE_PAUSE, 270);
                } else {
                    onActivityPaused2(activity, 2);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                beforeActivityDestroy(activity, 2);
            }
        });
    }

    @Override
    public void beforeStartApplication(String vApkPath, String packageName, Context context) {

    }

    private void beforeActivityDestroy(Activity activity, int pId) {
        MelvivanLog.info(TAG, "beforeActivityDestroy_%d:%s.", pId, activity.getComponentName());
        InputProxyManager.getInstance().releaseActivity(activity);
    }

    private void afterActivityCreate(Activity activity, int pId) {
        MelvivanLog.info(TAG, "afterActivityCreate_%d, %s,task id :%s", pId, activity.getClass().getSimpleName(), activity.getTaskId());

        int floatingBallSize = HjApp.getInstance().getFloatBallSize();

        final int[] screenSize = ScreenSize.getScreenSizeByOrientation(activity);

        anchorX = (int) (screenSize[0] * 1.0f / 4.0f) - floatingBallSize / 2;
        anchorY = 0;


    }

    private void afterActivityResume(Activity activity, int pId) {
        HJDevice selectedHJDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (null != selectedHJDevice) {
            int connectType = HJDeviceManager.getInstance().getConnectType(selectedHJDevice);
            if (connectType == 0) {
                MelvivanLog.info(TAG, "hid connect, return.");
                return;
            }
        }
        activities.clear();
        activities.add(activity);
        final int[] screenSize = ScreenSize.getScreenSizeByOrientation(activity);

        int screeWidth = screenSize[0];
        int screenHeight = screenSize[1];
        InputProxyManager.getInstance().bindActivity(activity);
        InputProxyManager.getInstance().hideSystemUi(activity);
        MelvivanLog.info(TAG, "afterActivityResume_%d:%s; floating mode:%b; dialog:%d,%d; class name:%s",
                pId, activity.getPackageName(), true, anchorX, anchorY, activity.getClass().getSimpleName());
        sendResumeBroadcast(activity);
    }

    private void sendResumeBroadcast(Activity activity) {
        Intent broadcast = new Intent(MELVIVAN_ACTION_RESUME);
        broadcast.putExtra("melvivan.virtual.extra.PKG_NAME", activity.getPackageName());
        if (TextUtils.equals(activity.getPackageName(), "com.tencent.mobileqq")
                || TextUtils.equals(activity.getPackageName(), "com.tencent.mm")) {
            View content = activity.findViewById(android.R.id.content);
            String activityName = null;
            if (content instanceof ViewGroup) {
                View view = ((ViewGroup) content).getChildAt(0);
                if (view != null) {
                    activityName = view.getClass().getSimpleName();
                }
            }
            broadcast.putExtra("melvivan.virtual.extra.LOGIN_ASSISTANT", true);
            broadcast.putExtra("melvivan.virtual.extra.ACTIVITY_NAME", activityName);
            activity.sendBroadcast(broadcast);
            return;
        }
        broadcast.putExtra("melvivan.virtual.extra.ANCHOR_X", anchorX);
        broadcast.putExtra("melvivan.virtual.extra.ANCHOR_Y", anchorY);
        activity.sendBroadcast(broadcast);
    }

    private void sendPauseBroadcast(Activity activity, int pId) {
        Intent broadcast = new Intent(MELVIVAN_ACTION_PAUSE);
        broadcast.putExtra("melvivan.virtual.extra.PKG_NAME", activity.getPackageName());
        broadcast.putExtra("melvivan.virtual.extra.ACTIVITY_NAME", activity.getLocalClassName());
        activity.sendBroadcast(broadcast);
    }

    private void onActivityPaused2(Activity activity, int pId) {
        sendPauseBroadcast(activity, pId);

        noopC();

        InputProxyManager.getInstance().unregisterMouseListener(activity);
    }


    private final static String MELVIVAN_ACTION_RESUME = "MELVIVAN_GO_PLAY_APP_ACTIVITY_RESUME_";
    private final static String MELVIVAN_ACTION_PAUSE = "MELVIVAN_GO_PLAY_APP_ACTIVITY_PAUSE_";
    private final static int MSG_EXECUTE_RESUME = 22;
    private final static int MSG_EXECUTE_PAUSE = 21;
    

    private void noopC() {

    }

    public void noopA() {

    }
}
