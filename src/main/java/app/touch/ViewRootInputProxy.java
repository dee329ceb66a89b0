package app.touch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.IInputEventCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers the touches of the touch service to one activity of a game running in this app: it
 * registers itself with the service and turns each touch into a MotionEvent (with all touches
 * that are down as pointers) dispatched to the activity's window on the main thread.
 */
public class ViewRootInputProxy extends IInputEventCallback.Stub {
    private static final String TAG = "ViewRootInputProxy";

    final WeakReference<Activity> activityRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View target;
    /** Touches that are down: touch id, x, y and pointer id, in pointer order. */
    private final List<int[]> pointers = new ArrayList<>();
    private long downTime;

    public ViewRootInputProxy(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void scheduleAttach() {
        handler.post(() -> {
            Activity activity = activityRef.get();
            if (activity != null && activity.getWindow() != null) {
                target = activity.getWindow().getDecorView();
            }
        });
    }

    /**
     * Cancels the touches that are down and detaches from the window.
     */
    public void release() {
        handler.post(() -> {
            if (target != null && !pointers.isEmpty()) {
                dispatch(MotionEvent.ACTION_CANCEL);
            }
            pointers.clear();
            target = null;
        });
    }

    public void setGlobalMouse(IGlobalMouse mouse) {
        try {
            mouse.registerInputEventCallback(this);
        } catch (RemoteException e) {
            MelvivanLog.error(TAG, "registerInputEventCallback failed: " + e);
        }
    }

    @Override
    public void onTouchEvent(int id, int action, int x, int y) {
        handler.post(() -> inject(id, action, x, y));
    }

    private void inject(int id, int action, int x, int y) {
        if (target == null) {
            return;
        }
        int index = indexOf(id);
        if (action == MotionEvent.ACTION_DOWN) {
            if (index >= 0) {
                return;
            }
            pointers.add(new int[]{id, x, y, freePointerId()});
            if (pointers.size() == 1) {
                downTime = SystemClock.uptimeMillis();
                dispatch(MotionEvent.ACTION_DOWN);
            } else {
                dispatch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, pointers.size() - 1));
            }
        } else if (index >= 0) {
            pointers.get(index)[1] = x;
            pointers.get(index)[2] = y;
            if (action == MotionEvent.ACTION_MOVE) {
                dispatch(MotionEvent.ACTION_MOVE);
            } else {
                dispatch(pointers.size() == 1 ? MotionEvent.ACTION_UP
                        : pointerAction(MotionEvent.ACTION_POINTER_UP, index));
                pointers.remove(index);
            }
        }
    }

    private int indexOf(int id) {
        for (int i = 0; i < pointers.size(); i++) {
            if (pointers.get(i)[0] == id) {
                return i;
            }
        }
        return -1;
    }

    private int freePointerId() {
        int pointerId = 0;
        while (true) {
            boolean used = false;
            for (int[] p : pointers) {
                used |= p[3] == pointerId;
            }
            if (!used) {
                return pointerId;
            }
            pointerId++;
        }
    }

    private static int pointerAction(int action, int index) {
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private void dispatch(int action) {
        int count = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointers.get(i)[3];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers.get(i)[1];
            coords[i].y = pointers.get(i)[2];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }
}
