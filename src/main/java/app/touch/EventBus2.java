/*
 * A process-wide event bus whose listener list is only touched inside runnables posted to one
 * Handler. Dispatch, add, remove and clear therefore run in posting order on that handler's
 * thread. An event goes to listeners in the order they were added, until one returns true. The
 * Handler binds to the looper of the thread that first calls getInstance, which then delivers
 * every event.
 */
package app.touch;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class  EventBus2{

    private static final String TAG = "yo";

    private static EventBus2 instance;

    private List<Listener> listeners;

    private Handler handler;

    private EventBus2(){
        listeners = new ArrayList<Listener>();
        // With no argument, the Handler binds to the calling thread's looper; that thread must
        // have one.
        handler = new Handler();
    }

    public static EventBus2 getInstance() {
        if (instance == null){
            instance = new EventBus2();
        }
        return instance;
    }

    public void dispatchEvent(final Event event){
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(Listener l : listeners){
                    // A true return consumes the event, so later listeners never see it.
                    if(l.onEvent(event)){
                        break;
                    }
                }
            }
        });
    }

    /**
     * Adding is deferred, so an event dispatched before this call does not reach the listener.
     * Duplicate additions are ignored.
     */
    public void addListener(final Listener listener){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!listeners.contains(listener))
                    listeners.add(listener);
            }
        });
    }

    public void removeListener(final Listener listener){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listeners.contains(listener))
                    listeners.remove(listener);
            }
        });
    }

    public void clearListeners(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(listeners != null){
                    listeners.clear();
                }
            }
        });
    }

    public interface Listener{
        boolean onEvent(Event event);
    }

    public static class Event {
        public int what;
        public Bundle data;
        public Object event;

        public Event() {
        }

        public Event(int what) {
            this.what = what;
        }

        @Override
        public String toString() {
            return "what:"+what +" data"+data+" event:"+event ;
        }
    }
}
