/*
 * Keeps one ViewRootInputProxy per activity in a list and tracks which proxy currently receives
 * the global mouse. bindActivity reuses or creates that activity's proxy, makes it current,
 * subscribes mouseListener and asks TouchServiceConnector to bind. When the connector reports a
 * mouse, it is handed to the current proxy. releaseActivity drops proxies whose activity is gone
 * or matches the given one, and clears the current proxy if it was among them.
 */
package app.touch;

import android.app.Activity;
import android.view.View;

import com.melvivan.utman.IGlobalMouse;
import com.melvivan.base.utils.LogUtils;

import java.util.ArrayList;

public class InputProxyManager {

    private static InputProxyManager instance = new InputProxyManager();

    private ArrayList<ViewRootInputProxy> bindings = new ArrayList<>();

    private ViewRootInputProxy currentBinding = null;

    public void hideSystemUi(Activity activity) {
        if(null == activity.getWindow() || null == activity.getWindow().getDecorView()) {
            return;
        }
        // Immersive-sticky fullscreen: the status and navigation bars are hidden and the layout is
        // stable and drawn behind them. Bars swiped into view hide again on their own.
        int flag =View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }
    
    public static InputProxyManager getInstance() {
        return instance;
    }

    public void releaseActivity(Activity activity) {
        ViewRootInputProxy binding = null;
        // Walks backwards so remove(i) does not shift entries that are still to be visited.
        for(int i = bindings.size() - 1; i >= 0; i--) {
            binding = bindings.get(i);
            Activity bindActivity = binding.activityRef.get();
            if(null == bindActivity || bindActivity == activity) {
                if(currentBinding == binding) {
                    currentBinding = null;
                }
                binding.release();
                bindings.remove(i);
            }
        }
    }

    public void unregisterMouseListener(Activity activity) {
        TouchServiceConnector.getInstance().unbind(activity);

    }

    public void bindActivity(Activity activity) {
        ViewRootInputProxy binding = null;
        int i = 0;
        // Proxies whose activity reference has been cleared are released and removed on the way.
        // The walk stops at the first proxy whose activity is the one given.
        for(i = bindings.size() - 1; i >= 0; i--) {
            binding = bindings.get(i);
            Activity bindActivity = binding.activityRef.get();
            if(null == bindActivity) {
                binding.release();
                bindings.remove(i);
            }
            if(bindActivity == activity) {
                break;
            }
        }
        // When the loop ends without a break, binding still holds the last entry visited, so it is
        // cleared to force a new proxy.
        if(i < 0) {
            // no existing binding belongs to this activity
            binding = null;
        }
        if(null == binding) {
            binding = new ViewRootInputProxy(activity);
            bindings.add(binding);
        }
        binding.scheduleAttach();
        // The proxy is made current before the connector binds, so a mouse reported after bind
        // reaches this activity's proxy.
        currentBinding = binding;
        TouchServiceConnector.getInstance().addListener(mouseListener);
        TouchServiceConnector.getInstance().bind(activity);
    }

    public void dispatchGlobalMouse(IGlobalMouse mouse) {
        if(null == currentBinding) {
            return;
        }
        LogUtils.info("ProxyManager@Leon", "registerInputEventCallback");
        currentBinding.setGlobalMouse(mouse);
    }

    /**
     * A null mouse is ignored. A non-null one goes to whichever proxy is current at that moment,
     * or nowhere if there is none.
     */
    TouchServiceConnector.TouchServiceListener mouseListener = new TouchServiceConnector.TouchServiceListener() {
        @Override
        public void onMouseReady(IGlobalMouse mouse) {
            if(null != mouse)
                dispatchGlobalMouse(mouse);
        }
    };
}
