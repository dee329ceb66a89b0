/*
 * Singleton that receives input callbacks from devices (keys, motion, absolute pad, mouse movement
 * and wheel) through deviceCallback, reposts each one onto its Handler, and turns it into calls on
 * the registered ActionListeners. Every posted callback first reads devType from the device,
 * falling back to 2 when that call throws. Before forwarding, it asks shouldApplyDevType whether
 * to announce a type change; once announced, no further announcement happens until
 * setAppliedDevType is called. Key handling keeps state across calls in pressedKey, pendingKey,
 * heldKey and the modifier and start flags, so events only make sense in arrival order. Several
 * paths send a press at once and the matching release 500 ms later.
 */
package com.melvivan.utman.drag.adapter;

import android.os.Handler;
import android.view.KeyEvent;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

import java.util.concurrent.CopyOnWriteArrayList;

import app.touch.KeyConfigHelper;

public class DeviceEventDispatcher {
    final static String TAG = "a";
    //dev
    int devType = 2;

    /**
     * Created lazily by getInstance; the constructor is private so this is the only instance.
     */
    private static DeviceEventDispatcher instance;

    //blocked
    public static final int[] keysBlockedDefault = new int[]{
            KeyEvent.KEYCODE_ENTER,
            27
    };
    /**
     * Shorter block list used under the basic strategy, so KEYCODE_ENTER is forwarded there.
     */
    public static final int[] keysBlockedAlt = new int[]{
            27
    };

    //vars
    private int appliedDevType;
    /**
     * Unite key currently held down, or -1; while it is set, other keys become onMouseReleaseEvent
     * calls paired with it.
     */
    int pressedKey = -1;
    int heldKey = -1;
    /**
     * Last ordinary key that was pressed without a unite key held, or -1; pressing a unite key
     * sends its release first.
     */
    int pendingKey = -1;
    /**
     * Countdown for throttling onMouse; with a start of 20 the count reaches 1 on the 19th nonzero
     * move, so one move in 19 is dispatched before the count is reset.
     */
    int mouseEventCount = 20;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper, and every posted callback runs there.
     */
    Handler handler = new Handler();
    /**
     * Set when onDevTypeChanged is sent and cleared only by setAppliedDevType; while set,
     * shouldApplyDevType returns false, so listeners are not told again until they acknowledge.
     */
    boolean devChangeInProgress = false;

    private DeviceEventDispatcher() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * instance.
     */
    public static DeviceEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (DeviceEventDispatcher.class) {
                if (instance == null) {
                    instance = new DeviceEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Acknowledgement from the listener side: records the type now in use and allows the next
     * change notification.
     */
    public void setAppliedDevType(int type) {
        appliedDevType = type;
        devChangeInProgress = false;
    }

    public int getDevType(){
        return  devType;
    }

    /**
     * Accepts the same four types that getDevClassif maps to 8192.
     */
    public boolean isKeyboardDevice() {
        return devType == 2
                || devType == 4
                || devType == 8
                || devType == 5;
    }

    //是否应该更新设备类型
    final boolean shouldApplyDevType() {
        // A change already sent and not yet acknowledged suppresses this request. Because the flag
        // is set inside the listener loops, only the first listener reached in a loop receives
        // onDevTypeChanged.
        if (devChangeInProgress) {
            MelvivanLog.warn(TAG, "isDevTypeChanged > is applying dev change, dimiss this request.");
            return false;
        }
        return appliedDevType != devType;
    }

    /**
     * Groups device types into class codes: 1, 3 and 6 give 4096; 2, 4, 5 and 8 give 8192; any
     * other value, such as 7, is logged and gives 61440.
     */
    public static int getDevClassif(int devType) {
        int devClassif;
        switch (devType) {
            case 1:
            case 3:
            case 6:
                devClassif = 4096;
                break;
            case 2:
            case 4:
            case 5:
            case 8:
                devClassif = 8192;
                break;
            default:
                MelvivanLog.warn(TAG, "getDevClassifByType > unkown type:" + devType + "; set as:61440");
                devClassif = 61440;
        }
        return devClassif;
    }

    /**
     * Adds a listener only if it is not already present, and returns this so calls can be chained.
     */
    public DeviceEventDispatcher addListener(ActionListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
        return this;
    }

    /**
     * Returns true only if the listener was registered.
     */
    public boolean removeListener(ActionListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Follows the unite key: true after action 1, false after any other action.
     */
    boolean modifierPressed;
    boolean startPressed;
    /**
     * Copy-on-write list, so listeners added or removed during dispatch do not disturb a loop in
     * progress; each loop walks a snapshot.
     */
    CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Binder stub whose methods may be called off the Handler's thread; each one posts its work so
     * the shared fields are only touched on the Handler's thread.
     */
    public IDeviceActionCallback deviceCallback = new IDeviceActionCallback.Stub() {
        @Override
        public void onKey(final HJDevice device, final KeyEventArgs e) {
            handler.post(() -> {
                final int key = e.getKey();
                final int action = e.getAction();
                MelvivanLog.info(TAG, "onKey;name:" + device.getDeviceName() + " code:" + key + " action:" + e.getAction());

                // These key values are dropped before devType is read, so they never trigger a
                // type change.
                if (-999 == key
                        || -1 == key
                        || -2 == key
                        || -3 == key
                        || -4 == key) {
                    //不做任何处理
                    return;
                }
                try {
                    devType = device.getDeviceType();
                }catch (Exception ex){
                    devType = 2;
                }
                // Keys accepted by DeviceNameUtils.isCompatVersion for this type go no further.
                if (DeviceNameUtils.isCompatVersion(devType,key)) return;
                if (KeyConfigHelper.isUniteKey(key)) {
                    //选择键
                    modifierPressed = action == 1;
                }
                // Key 14, KEYCODE_DEL and 120 all drive the same start flag.
                if (key == 14
                        || key == KeyEvent.KEYCODE_DEL
                        || key == 120) {
                    //start
                    startPressed = action == 1;
                }
                // Unite keys are never forwarded themselves. Pressing one first sends release
                // (action 0) for any pending ordinary key: if key A was pressed earlier, listeners
                // get onKeyEvent(A, 0) before pressedKey takes the unite key.
                if (KeyConfigHelper.isUniteKey(key)) {
                    if (action == 1) {
                        if (pendingKey != -1) {
                            for (ActionListener listener : listeners) {
                                listener.onKeyEvent(pendingKey, 0, devType);
                            }
                            pendingKey = -1;
                        }
                        pressedKey = key;
                    } else {
                        pressedKey = -1;
                    }
                } else {
                    // A non-unite key arriving while both start and modifier are down is taken as
                    // the combo. Every listener gets onComboStart, all key state resets, and this
                    // key is neither blocked nor forwarded.
                    if (startPressed && modifierPressed) {
                        if (listeners != null && listeners.size() > 0) {
                            MelvivanLog.debug(TAG, "onKey, sel + start, key:" + key + "action:" + action);
                            for (ActionListener listener : listeners) {
                                try {
                                    startPressed = false;
                                    modifierPressed = false;
                                    pressedKey = -1;
                                    pendingKey = -1;
                                    listener.onComboStart();
                                } catch (Exception exp) {
                                }
                            }
                            return;
                        }
                    }

                    int[] blocked;
                    // The block list is chosen per event because the strategy queried from
                    // KeyConfigHelper can change between events.
                    if(device.isK5()&&KeyConfigHelper.isSpecialStrategy()){
                        //K5 在特殊策略下不屏蔽任何按键
                        blocked = new int[]{};
                    }else{
                        //部分按键需要屏蔽
                        if(KeyConfigHelper.hasBasicStrategy()){
                            blocked = keysBlockedAlt;
                        }else{
                            blocked = keysBlockedDefault;
                        }
                    }

                    for (int blk : blocked) {
                        if (blk == key) return;
                    }

                    if (listeners != null && listeners.size() > 0) {
                        for (ActionListener listener : listeners) {
                            try {
                                if(shouldApplyDevType()){
                                    devChangeInProgress = true;
                                    listener.onDevTypeChanged(devType);
                                }
                                // Keys 16 to 19 are collapsed into code 10001 and keys 20 to 23
                                // into 10002, keeping the original action.
                                if( 17 == key
                                        || 18 == key
                                        || 19 == key
                                        || 16 == key){
                                    listener.onKeyReleaseEvent(10001, action, devType);
                                }else if(21 == key
                                        || 22 == key
                                        || 23 == key
                                        || 20 == key){
                                    listener.onKeyReleaseEvent(10002, action, devType);
                                }else{
                                    // With a unite key held, heldKey tracks this key, and under
                                    // the basic strategy nothing is sent for it at all.
                                    if (pressedKey != -1) {
                                        if (action == 1) {
                                            heldKey = key;
                                        } else {
                                            heldKey = -1;
                                        }
                                        if(!KeyConfigHelper.hasBasicStrategy()){
                                            listener.onMouseReleaseEvent(pressedKey, key, action, devType);
                                        }
                                    } else {
                                        // Remembering the press lets a later unite-key press
                                        // release it first.
                                        if (action == 1) {
                                            pendingKey = key;
                                        } else {
                                            pendingKey = -1;
                                        }
                                        listener.onKeyEvent(key, action, devType);
                                    }
                                }

                            } catch (Exception exp) {
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onMotion(HJDevice device, final MotionEventArgs e) {

            handler.post(() -> {
                try {
                    devType = device.getDeviceType();
                }catch (Exception ex){
                    devType = 2;
                }
                // Devices for which isXmaxType is true are ignored for motion.
                if (DeviceNameUtils.isXmaxType(devType)) return;
                if (listeners != null && listeners.size() > 0) {
                    for (ActionListener listener : listeners) {
                        if(shouldApplyDevType()){
                            devChangeInProgress = true;
                            listener.onDevTypeChanged(devType);
                        }
                        if (e != null) {
                            // Motion id 1 with any nonzero offset becomes a 10001 press now and a
                            // release 500 ms later. A Handler built here uses the posting
                            // Handler's Looper, since this code runs on that thread.
                            if (1 == (e.getMotionId()) && (e.getY() != 0 || e.getX() != 0)) {
                                listener.onKeyReleaseEvent(10001, 1, devType);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onKeyReleaseEvent(10001, 0, devType);
                                        } catch (Exception exp) {
                                        }
                                    }
                                }, 500);

                            }
                            // Motion id 2 is handled the same way with code 10002.
                            if (2 == (e.getMotionId()) && (e.getX() != 0 || e.getY() != 0)) {
                                listener.onKeyReleaseEvent(10002, 1, devType);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            listener.onKeyReleaseEvent(10002, 0, devType);
                                        } catch (Exception exp) {
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onAbsPad(HJDevice device, final float x, final float y) {
            handler.post(() -> {
                try {
                    devType = device.getDeviceType();
                }catch (Exception e){
                    devType = 2;
                }
                // Devices for which isKmaxType is true are ignored for pad input.
                if (DeviceNameUtils.isKmaxType(devType)) return;
                if (listeners != null && listeners.size() > 0) {
                    for (ActionListener listener : listeners) {
                        try {
                            if(shouldApplyDevType()){
                                devChangeInProgress = true;
                                listener.onDevTypeChanged(devType);
                            }
                        } catch (Exception exp) {
                        }
                    }
                }
                // The press and the delayed release of 10004 are sent as a separate pass, after
                // the type-change pass over all listeners.
                if (listeners != null && listeners.size() > 0) {
                    for (ActionListener listener : listeners) {
                        try {
                            listener.onKeyEvent(10004, 1, devType);
                        } catch (Exception exp) {
                        }
                        new Handler().postDelayed(()->{
                            try {
                                listener.onKeyEvent(10004, 0, devType);
                            } catch (Exception exp) {
                            }
                        }, 500);
                    }
                }
            });
        }

        @Override
        public void onMouse(HJDevice device, final int x, final int y) {
            handler.post(() ->{
                try {
                    devType = device.getDeviceType();
                }catch (Exception e){
                    devType = 2;
                }
                // Devices for which isNproType is true are ignored for mouse movement; moves of
                // (0, 0) neither count nor dispatch.
                if (DeviceNameUtils.isNproType(devType)) return;
                //节流：每隔若干次移动才分发一次
                if (x != 0 || y != 0) {
                    mouseEventCount--;
                    if (mouseEventCount <= 1) {
                        mouseEventCount = 20;
                    } else {
                        return;
                    }
                    if (listeners != null && listeners.size() > 0) {
                        for (ActionListener listener : listeners) {
                            try {
                                if(shouldApplyDevType()){
                                    devChangeInProgress = true;
                                    listener.onDevTypeChanged(devType);
                                }
                                // Only the x and y of the event that passes the throttle are sent,
                                // as code 10003.
                                listener.onMouseEvent(10003,x,y, devType);
                            } catch (Exception exp) {
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onMousez(HJDevice device, int z) {
            // Logged on the calling thread before posting, so the log shows the value even for
            // devices that are then ignored.
            MelvivanLog.info(TAG,"onmousez >> z:" + z);
            handler.post(() ->{
                try {
                    devType = device.getDeviceType();
                }catch (Exception e){
                    devType = 2;
                }
                if (DeviceNameUtils.isTmaxType(devType)) return;
                if (listeners != null && listeners.size() > 0) {
                    for (ActionListener listener : listeners) {
                        // A positive z maps to 10008; zero and negative values map to 10007. A
                        // press is sent now and the release 500 ms later.
                        final int key = z > 0 ? 10008 : 10007;
                        try {
                            if(shouldApplyDevType()){
                                devChangeInProgress = true;
                                listener.onDevTypeChanged(devType);
                            }
                            listener.onKeyEvent(key, 1, devType);
                        } catch (Exception exp) {
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onKeyEvent(key, 0, devType);
                                } catch (Exception exp) {
                                }
                            }
                        }, 500);
                    }
                }
            });
        }

        @Override
        public void onPadActionChange(HJDevice device, int action) {
            handler.post(() ->{
            });
        }
    };

    /**
     * Receives what the dispatcher produces; the argument roles below follow the calls made in
     * this class.
     */
    public interface ActionListener {
        /**
         * Sent to the first listener in a loop when devType differs from the type last
         * acknowledged; the listener should later call setAppliedDevType.
         */
        void onDevTypeChanged(int devType);//设备类型已改变

        /**
         * Called with (key or code, action, devType); action 0 is sent for synthesized releases.
         */
        void onKeyEvent(int arg1, int arg2, int devType);

        /**
         * The first argument receives code 10001 or 10002, and the second receives the action (1
         * or 0 for synthesized events).
         */
        void onKeyReleaseEvent(int action, int arg1, int devType);

        /**
         * Called with 10003 and the mouse x and y.
         */
        void onMouseEvent(int action, int arg1, int arg2, int devType);

        /**
         * Called with the held unite key, the other key and that key's action.
         */
        void onMouseReleaseEvent(int action, int arg1, int arg2, int devType);

        /**
         * Sent when a non-unite key arrives while both start and modifier are held.
         */
        void onComboStart();
    }
}
