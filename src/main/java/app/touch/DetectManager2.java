/*
 * Keeps one process-wide manager that owns the gun-detection overlay and its detail window, and
 * forwards EventBus events to the overlay. getInstance builds it on the application context and
 * registers it with the default EventBus. startDetect must run before the show, hide and update
 * methods do anything, because until then both windows are null and those methods skip their
 * calls. Every window is added to and removed from the same WindowManager, which is taken from the
 * application context.
 */
package app.touch;

import android.content.Context;
import android.view.WindowManager;

import com.melvivan.utman.beans.DetectGunConfigBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melvivan.base.utils.MelvivanLog;

public class DetectManager2 {
    private static volatile DetectManager2 instance;
    private Context context;
    private WindowManager windowManager;
    private Placeholder2 stateHolder;
    private GunDetectOverlay floatManager;
    private DetectWindow detectWindow;

    public void showFloat(){
        if (floatManager != null) {
            floatManager.show(windowManager);
        }
    }

    public void hide() {
        if (floatManager != null) {
            floatManager.hide(windowManager);
        }
    }

    /**
     * Passes the gun names and config on to the detail window, which lays them out in its
     * container.
     */
    public void showDetectWindow(String[] gunNames, DetectGunConfigBean gunConfig) {
        if (detectWindow != null) {
            detectWindow.show(windowManager, gunNames, gunConfig);
        }
    }

    public void hideDetectWindow() {
        if (detectWindow != null) {
            detectWindow.dismiss(windowManager);
        }
    }

    /**
     * Hides the overlay and the detail window.
     */
    public void release() {
        hide();
        hideDetectWindow();
    }

    /**
     * Runs on an EventBus background thread, so updateDetectState is called off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateDetectInfo(HpjyDetectResult detectResult) {
        MelvivanLog.debug("receive DetectInfo:" + detectResult);
        if (floatManager != null) {
            floatManager.updateDetectState(detectResult);
        }
    }

    /**
     * Unlike the detect and sight handlers, this one runs on the main thread, so the overlay's
     * onSightEvent gets the knob event on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateKnobInfo(ValueHolder2 knobEvent) {
        MelvivanLog.debug("receive K5KnobEvent:" + knobEvent);
        if (floatManager != null) {
            floatManager.onSightEvent(knobEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void updateSightInfo(SightInfo sight) {
        MelvivanLog.debug("receive SightInfo:" + sight);
        if (floatManager != null) {
            floatManager.onDetectEvent(sight);
        }
    }

    /**
     * floatManager is used here without a null check, so this handler expects startDetect to have
     * run before a DetectGunConfigBean is posted.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGunConfigSave(DetectGunConfigBean configBean) {
        floatManager.saveConfig(configBean);
    }

    private DetectManager2(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Registering here means the instance gets events from its creation on, before startDetect
        // builds the overlay; the null-checked handlers ignore those events until then.
        EventBus.getDefault().register(this);
    }

    public void startDetect(String userId) {
        if (stateHolder == null) {

        }
        // The overlay must exist before the detail window, because DetectWindow's constructor
        // reads it back through getInstance(...).getFloatManager().getDetectContainer(); swapping
        // these two would hand that call a null overlay.
        if (floatManager == null) {
            floatManager = new GunDetectOverlay(context);
        }
        if (detectWindow == null) {
            detectWindow = new DetectWindow(context);
        }
        // Both windows are built only once, but every call sets the user id and reloads, so a
        // later startDetect with another user reuses the same windows.
        floatManager.setUserId(userId);
        floatManager.reload();
    }

    public static DetectManager2 getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the manager never holds an Activity.
            instance = new DetectManager2(context.getApplicationContext());
        }
        return instance;
    }

    public GunDetectOverlay getFloatManager() {
        return floatManager;
    }

    public DetectWindow getDetectWindow() {
        return detectWindow;
    }
}
