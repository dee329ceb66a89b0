package com.melvivan.utman.touchservice.service;

import android.support.annotation.NonNull;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgsPool;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgsPool;

import app.touch.Point2;
import app.touch.TouchAction;
import app.touch.TouchAction2;
import app.touch.TouchEvent;

/**
 * 若干个进行设备接口操作的方法
 */

public class DeviceListener extends IDeviceActionCallback.Stub {
    private static final String TAG = "DeviceListener";
    private DirectionTracker mDirection;
    private GlobalMouseAdapter mGlobalMouse;
    private DeviceAdapter mDevice;

    public DeviceListener(DeviceAdapter device, DirectionTracker direction, GlobalMouseAdapter globalMouse) {
        mDirection = direction;
        mGlobalMouse = globalMouse;
        mDevice = device;
    }

    @Override
    public void onKey(HJDevice connection, KeyEventArgs args) {
        // The global mouse sees each key first. The key mapping only receives keys that the global
        // mouse does not consume.
        if (!mGlobalMouse.handleKey(args.getAction(), args.getKey())) {
            deviceOnKey(args.getAction(), args.getKey());
        }
        if (HjApp.firmwareDebug) {
            MelvivanLog.info(TAG, "onKey: connection:" + connection.getDeviceName());
        }
        // Releasing key code 202 also snaps the touch state back to the origin.
        if (args.getKey() == 202 && args.isUp()) {
            mDevice.setTouchState(Point2.origin());
        }
        // args goes back to the pool here, so it must not be read after this line.
        KeyEventArgsPool.getInstance().recycle(args);
    }

    public void deviceOnKey(int originAction, int keyCode) {
        TouchAction action = mDevice.getAction(keyCode);
        String fs = mDevice.isUseAltActions()?"[F]":"";
        String ts = "[" + TouchAction.getTimerCount() + "]";
        if (HjApp.firmwareDebug) {
            logi(fs + ts + "KeyAction: " + originAction + ", " + keyCode + ", " + action);
        }
        // The same event instance may be enqueued into up to three actions below.
        TouchEvent event = createEvent(originAction);

        TouchAction normalAction = mDevice.getMainAction(keyCode);
        // In alt mode a release also goes to a main action that is still busy, so a press it
        // started is not left held.
        if (mDevice.isUseAltActions() && event.getAction() != TouchAction2.DOWN) {
            if (normalAction != null && normalAction.isBusy()) {
                if (normalAction != null) {
                    if (HjApp.firmwareDebug) {
                        logi("KeyAction: NormalAction ," + keyCode + ", " + normalAction);
                    }
                    normalAction.enqueue(event);
                }
            }
        }

        // Outside alt mode every release also goes to the alt action, whether or not that action
        // is busy.
        if (!mDevice.isUseAltActions() && event.getAction() != TouchAction2.DOWN) {
            TouchAction functionAction = mDevice.getAltAction(keyCode);
            if (functionAction != null) {
                if (HjApp.firmwareDebug) {
                    logi("KeyAction: FunctionAction ," + keyCode + ", " + functionAction);
                }
                functionAction.enqueue(event);
            }
        }

        if (action != null) {
            action.enqueue(event);
        }
        mDirection.onKeyEvent(keyCode, originAction);
        mDevice.setGyroState(mDirection.getVector());
    }

    private TouchEvent createEvent(int keyAction) {
        TouchAction2 type = getTouchType(keyAction);
        return new TouchEvent(type, new Point2(0, 0));
    }

    private TouchEvent createEvent(int keyAction, Point2 pos) {
        TouchAction2 type = getTouchType(keyAction);
        return new TouchEvent(type, pos);
    }

    /**
     * 0 maps to UP and 1 to DOWN. Any other value falls back to DOWN.
     */
    @NonNull
    private TouchAction2 getTouchType(int keyAction) {
        TouchAction2 type = TouchAction2.DOWN;
        switch (keyAction) {
            case 0:
                type = TouchAction2.UP;
                break;
            case 1:
                type = TouchAction2.DOWN;
                break;
        }
        return type;
    }

    @Override
    public void onMotion(HJDevice connection, MotionEventArgs args) {
        // Ids other than 1 and 2 are ignored, but the args are still recycled.
        switch (args.getMotionId()) {
            case 1:
                mDevice.setKeyState(calcMotionPoint(args.getX(), args.getY()));
                break;
            case 2:
                mDevice.setTouchState(calcMotionPoint(args.getX(), args.getY()));
                break;
        }
        MotionEventArgsPool.getInstance().recycle(args);
        if (HjApp.firmwareDebug) {
            MelvivanLog.info(TAG, "onMotion: " + args);
        }
    }



    /**
     * These hold the previous pad sample. A 0 in either axis means there is none, so a sample
     * lying exactly on an axis also suppresses the next delta.
     */
    volatile float prex, prey;
    @Override
    public void onAbsPad(HJDevice connection, float x, float y) {
        // Each smoothing call advances the shared state, so the mouse point is smoothed one step
        // further than the touch point.
        mDevice.setTouchState(calcGaussMotionPoint(x, y));
        mDevice.setMouseState(calcGaussMotionPoint(x, y));
        if (HjApp.firmwareDebug) {
            MelvivanLog.info(TAG, "onAbsPad: (" + x +","+y+")");
        }
        // Relative movement is the change scaled by 250, e.g. 0.5 to 0.6 gives 25. Device type 5
        // never moves the mouse this way.
        if (prex != 0 && prey != 0 && relativePad) {
            if((connection.getDeviceType() != 5)) {
                onMouse(connection, (int) ((x - prex) * 250), (int) ((y - prey) * 250));
            }
        }
        prex = x;
        prey = y;
    }

    @Override
    public void onPadActionChange(HJDevice connection, int action) {
        if (HjApp.firmwareDebug) {
            MelvivanLog.info(TAG, "onPadActionChange: (" + action +")");
        }
        if (action == 0) {
            mDevice.setTouchState(Point2.origin());
            mDevice.setMouseState(Point2.origin());
        }
        // Clearing the previous sample keeps the next touch from producing a jump.
        if (action == 0){	//重置上一次pad的状态
            prey = 0;
            prex = 0;
        }
    }

    //转换成屏幕坐标
    private Point2 calcMotionPoint(float x, float y) {
        // A stick's -128..128 maps to -200..200, e.g. 64 becomes 100. The cast truncates toward zero.
        int px, py, boundx = 200, boundy = 200;
        px = (int) (x / 128 * boundx);
        py = (int) (y / 128 * boundy);
        return new Point2(px, py);
    }

    private double lastAbsTouchX = 0 ,lastAbsTouchY = 0;
    private boolean relativePad = true;

    public boolean isRelativePad() {
        return relativePad;
    }

    public void setRelativePad(boolean relativePad) {
        this.relativePad = relativePad;
    }

    /**
     * This moves halfway toward the input, with a 0.005 dead zone. Last 0.4 and input 0.6 give
     * 0.5. Last 0.5 and input 0.505 give 0.5025, which is inside the dead zone, so 0.5 is returned
     * and the state is not updated. A steady input less than 0.01 from the last output therefore
     * never moves it.
     */
    private  double GaussX(double X){
        double _tem = (X + lastAbsTouchX)/2;
        if(Math.abs(_tem - lastAbsTouchX ) < 0.005){
            return lastAbsTouchX;
        }else{
            lastAbsTouchX = _tem;
        }
        return _tem;
    }

    private  double GaussY(double Y){
        double _tem = (Y + lastAbsTouchY)/2;
        if(Math.abs(_tem - lastAbsTouchY ) < 0.005){
            return lastAbsTouchY;
        }else{
            lastAbsTouchY = _tem;
        }
        return _tem;
    }

    /**
     * Smoothed 0..1 values scale to 0..200, e.g. 0.5 becomes 100.
     */
    private Point2 calcGaussMotionPoint(float x, float y) {
        int boundx = 200, boundy = 200;
        return new Point2((int)(GaussX(x)*boundx), (int)(GaussY(y)*boundy));
    }

    @Override
    public void onMouse(HJDevice connection, int dx, int dy) {
        // While the cursor is shown the delta moves it. Otherwise the delta is accumulated as
        // wheel state.
        if (mGlobalMouse.isEnabled()) {                      //游标显示时
            mGlobalMouse.moveCursor(dx, dy);
        } else {
            Point2 p = new Point2(dx, dy);
            mDevice.addWheelState(p);
        }
    }

    @Override
    public void onMousez(HJDevice connection, int z) {
        if (mDevice.getSensorAction() != null) {
            // Positive z becomes a DOWN, and zero or negative z an UP. The z value itself travels
            // in the event's y.
            int keyAction = z > 0 ? 1 : 0;
            TouchEvent event = createEvent(keyAction, new Point2(0, z));
            mDevice.getSensorAction().enqueue(event);
            if (HjApp.firmwareDebug) {
                logi("push wheel event  z:" + z);
            }
        }
    }

    private void logi(String msg) {
        MelvivanLog.info(TAG, msg);
    }
}
