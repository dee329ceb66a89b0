/*
 * Fires a callback once no touch has been released for a set time, using two Handler messages.
 * startTimer or a touch release posts a DELAY message. Handling DELAY replaces any pending IDLE
 * message with one delayed by timeoutMillis. A touch down removes the pending IDLE, so the
 * countdown only runs while no finger is down. When IDLE is delivered, onIdle runs on the
 * handler's thread; stopTimer clears both messages, and one shared instance is reached through
 * getInstance.
 */
package app.touch;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.melvivan.base.utils.LogUtils;

public class IdleTimer {

    private static  IdleTimer instance = null;

    private static String TAG = "zg";

    private static final int MESSAGE_WHAT_DELAY = 0x1253,
            //Msg type
                             MESSAGE_WHAT_IDLE = 0x1254;
    /**
     * Default is 30 * 1000 = 30000 ms. It is read when a DELAY message is handled, so a new value
     * applies from the next restart.
     */
    private int timeoutMillis = 30 * 1000;
    private IdleCallback callback;

    private IdleTimer() {}

    public static IdleTimer getInstance() {
        if (instance == null) {
            instance = new IdleTimer();
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the instance, and every message and onIdle call runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_IDLE: {
                    if (callback != null) {
                        callback.onIdle();
                    }
                }
                break;
                case MESSAGE_WHAT_DELAY: {
                    if (handler.hasMessages(MESSAGE_WHAT_IDLE)) {
                        handler.removeMessages(MESSAGE_WHAT_IDLE);
                    }
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_IDLE, timeoutMillis);
                }
                break;
            }
            // The base dispatchMessage still runs after the switch, so Handler's default handling
            // also sees each message.
            super.dispatchMessage(msg);
        }
    };

    public void handleMotionEvent(MotionEvent ev) {
        // getAction() is not masked, so secondary-pointer down or up events carry index bits and
        // match neither case. Only the first finger down and the last finger up affect the timer.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                cancelIdleMessage();
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                restartTimer();
            }
            break;
        }
    }

    public void setCallback(IdleCallback callback) {
        this.callback = callback;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    private void cancelIdleMessage() {
        try {
            if (handler.hasMessages(MESSAGE_WHAT_IDLE)) {
                handler.removeMessages(MESSAGE_WHAT_IDLE);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    private void restartTimer() {
        try {
            startTimer();
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }
    }

    /**
     * Posts DELAY only when one is not already queued, so repeated calls before it is handled
     * collapse into one restart.
     */
    public void startTimer() {
        if (!handler.hasMessages(MESSAGE_WHAT_DELAY)) {
            handler.sendEmptyMessage(MESSAGE_WHAT_DELAY);
        }
    }

    public void stopTimer() {
        if (handler.hasMessages(MESSAGE_WHAT_DELAY)) {
            handler.removeMessages(MESSAGE_WHAT_DELAY);
        }
        if (handler.hasMessages(MESSAGE_WHAT_IDLE)) {
            handler.removeMessages(MESSAGE_WHAT_IDLE);
        }
    }

    public interface IdleCallback {

        void onIdle();

    }
}
