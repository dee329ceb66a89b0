/*
 * Binds to the app's own touch service and hands the resulting IGlobalMouse to registered
 * listeners. addListener collects the callbacks and bind starts the binding. Each time the service
 * connects, the ServiceConnection notifies every non-null listener in the order they were added.
 * unbind releases the binding and drops all listeners.
 */
package app.touch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IGlobalMouse;
import com.melvivan.utman.app.HjApp;

import java.util.LinkedList;

public class TouchServiceConnector {
    private static final String TAG = "afl";

    public interface TouchServiceListener{
        void onMouseReady(IGlobalMouse mouse);
    }

    private static TouchServiceConnector instance;
    private boolean bound = false;
    private LinkedList<TouchServiceListener> listeners = new LinkedList<>();

    private TouchServiceConnector(){
    }

    public static TouchServiceConnector getInstance(){
        if (instance == null){
            synchronized (TouchServiceConnector.class){
                if (instance == null){
                    instance = new TouchServiceConnector();
                }
            }
        }
        return instance;
    }

    public void bind(Context context){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                HjApp.getInstance().getPackageName(),
                "com.melvivan.utman.touchservice.service.TouchService"));
        // bound records whether bindService accepted the request, and unbind calls unbindService
        // only when it did.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context){
        if (connection != null){
            if (bound) {
                context.unbindService(connection);
                bound = false;
            }
        }
        // Listeners are cleared even when nothing was bound, so they must be added again before
        // the next bind.
        listeners.clear();
    }

    /**
     * A listener equal to one already present is ignored. A listener added after the service has
     * connected gets no call until the next connection.
     */
    public TouchServiceConnector addListener(TouchServiceListener listener){
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        MelvivanLog.warn(TAG, "after add:%d items.", listeners.size());
        return this;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the AIDL proxy, or returns the local object when the
            // service runs in this process.
            IGlobalMouse mouse = IGlobalMouse.Stub.asInterface(service);
            MelvivanLog.warn(TAG, "onServiceConnected, %d listeners.", listeners.size());
            for (TouchServiceListener l : listeners) {
                MelvivanLog.warn(TAG, "onServiceConnected, listener:%s.", l);
                if (l != null) {
                    l.onMouseReady(mouse);
                }
            }

        }

        // A disconnection is ignored; listeners keep whatever mouse they were given.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
