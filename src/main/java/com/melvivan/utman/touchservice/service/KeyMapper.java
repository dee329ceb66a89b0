package com.melvivan.utman.touchservice.service;

import android.content.Context;
import android.os.SystemClock;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.drag.views.setting.FloatSupportConfigContainer;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.GlobalSetting;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.MouseWheelBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;
import com.melvivan.utman.ui.fragment.SupportFireFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.touch.Point2;
import app.touch.TouchAction;
import app.touch.TouchAction2;
import app.touch.TouchEvent;
import app.touch.TouchImitator;

/**
 * Turns a key map (ParamsBean) into the actions of the DeviceAdapter: a touch action per key, a
 * shift action per shift key, sticks for the motions and the direction keys, the mouse view and
 * the wheel. Positions come from the beans in screen pixels.
 */
public class KeyMapper {
    private static final String TAG = "KeyMapper";

    private final DeviceAdapter device;
    private final DirectionTracker direction;
    private final TouchImitator imitator;
    private final GlobalMouseAdapter globalMouse;

    public KeyMapper(DeviceAdapter device, DirectionTracker direction, TouchImitator imitator,
                     Context context, GlobalMouseAdapter globalMouse) {
        this.device = device;
        this.direction = direction;
        this.imitator = imitator;
        this.globalMouse = globalMouse;
    }

    /**
     * Replaces the adapter's mapping with the one of params, then posts the adapter on the
     * default EventBus so the support-fire panels apply the chosen gun's fire mode to it.
     * Those panels read and edit the params in force, which are handed to them here.
     */
    public void applyParams(ParamsBean params, GlobalSetting setting, Context context) {
        SupportFireFragment.paramsBean = params;
        FloatSupportConfigContainer.currentParams = params;
        device.clear();
        if (params.getKeys() != null) {
            for (KeyBean key : params.getKeys()) {
                createAction(params, key, key.getShiftkey() > 0, device);
                if (key.getShiftkey() > 0 && device.getMainAction(key.getShiftkey()) == null) {
                    device.putAction(key.getShiftkey(), new ShiftAction(device, imitator));
                }
            }
        }
        if (params.getMotions() != null) {
            for (MotionBean motion : params.getMotions()) {
                StickAction stick = new StickAction(device, imitator, motion.getCenterX(),
                        motion.getCenterY(), screenR(motion.getR()));
                if (motion.getMotionId() == 1) {
                    device.setKeyStateAction(stick);
                } else {
                    device.setTouchStateAction(stick);
                }
            }
        }
        MouseBean mouse = params.getMouse();
        if (mouse != null) {
            device.setMouseAction(new MouseViewAction(device, imitator, mouse.getCenterX(),
                    mouse.getCenterY(), screenR(mouse.getR()), mouse.getSpeed(),
                    mouse.getAttribute().getResetTime()));
        }
        MouseWheelBean wheel = params.getWheel();
        if (wheel != null) {
            device.setSensorAction(new WheelAction(device, imitator, wheel));
        }
        DirectionBean dir = params.getDirection();
        if (dir != null) {
            direction.setKeys(dir.getUp(), dir.getDown(), dir.getLeft(), dir.getRight());
            device.setGyroAction(new StickAction(device, imitator, dir.getCenterX(), dir.getCenterY(),
                    screenR(dir.getR())));
        }
        globalMouse.setToggleKey(params.getGlobalConfigBean().getShowMouseSwitch());
        MelvivanLog.info(TAG, "applied params, moba protect:%b", setting.getMobaProtect());
        EventBus.getDefault().post(device);
    }

    /**
     * Builds the action of one key: type 7 repeats taps while held (freq 10 every 30 ms, freq 1
     * every 2 s), 2 and 26 slide from the key to its end point, 8 presses all its points, 10
     * presses the key and its end point, every other type presses the key's point while held.
     * With a target the action is also mapped there, among the alt actions when alt is set.
     */
    public TouchAction createAction(ParamsBean params, KeyBean key, boolean alt, DeviceAdapter target) {
        TouchAction action;
        switch (key.getType()) {
            case KeyBean.TYPE_AUTO_CLICK:
                action = new RepeatAction(device, imitator, key.getX(), key.getY(),
                        Math.round((10 - key.getFreq()) / 9.0f * 1970.0f + 30.0f));
                break;
            case KeyBean.TYPE_MOVE:
            case KeyBean.TYPE_FIREKEY_CHANGE:
                action = new SlideAction(device, imitator, key.getX(), key.getY(), key.getEndX(), key.getEndY());
                break;
            case KeyBean.TYPE_MUTIPOINT:
                List<int[]> points = new ArrayList<>();
                if (key.getPoints() != null) {
                    for (PointBeanPercent p : key.getPoints()) {
                        points.add(new int[]{p.getX(), p.getY()});
                    }
                }
                action = new PressAction(device, imitator, points);
                break;
            case KeyBean.TYPE_DOUBLE_POINT:
                List<int[]> pair = new ArrayList<>();
                pair.add(new int[]{key.getX(), key.getY()});
                pair.add(new int[]{key.getEndX(), key.getEndY()});
                action = new PressAction(device, imitator, pair);
                break;
            default:
                List<int[]> one = new ArrayList<>();
                one.add(new int[]{key.getX(), key.getY()});
                action = new PressAction(device, imitator, one);
        }
        if (target != null) {
            if (alt) {
                target.putAltAction(key.getKeycode(), action);
            } else {
                target.putAction(key.getKeycode(), action);
            }
        }
        return action;
    }

    /**
     * Radii are stored on the 3240-high preset grid.
     */
    private static int screenR(int r) {
        return r * BaseBean.getScreenHeight() / BaseBean.HEIGHT_PRECISION;
    }

    /**
     * Presses its points while the key is down.
     */
    static class PressAction extends TouchAction {
        private final List<int[]> points;

        PressAction(DeviceAdapter device, TouchImitator imitator, List<int[]> points) {
            super(device, imitator);
            this.points = points;
        }

        @Override
        protected void onEvent(TouchEvent event) {
            if (event.getAction() == TouchAction2.DOWN) {
                if (!hasTouch()) {
                    for (int[] p : points) {
                        down(p[0], p[1]);
                    }
                }
            } else if (event.getAction() == TouchAction2.UP) {
                release();
            }
        }
    }

    /**
     * Taps its point every period ms while the key is down, the first tap at once.
     */
    static class RepeatAction extends TouchAction {
        private final int x, y, period;
        private long next;

        RepeatAction(DeviceAdapter device, TouchImitator imitator, int x, int y, int period) {
            super(device, imitator);
            this.x = x;
            this.y = y;
            this.period = period;
        }

        @Override
        protected void onEvent(TouchEvent event) {
            if (event.getAction() == TouchAction2.DOWN) {
                if (!isBusy()) {
                    setHeld(true);
                    next = SystemClock.uptimeMillis() + period;
                    tap(x, y);
                }
            } else if (event.getAction() == TouchAction2.UP) {
                release();
            }
        }

        @Override
        protected void onFrame(long now) {
            if (now >= next && !hasTouch()) {
                next = now + period;
                tap(x, y);
            }
        }
    }

    /**
     * Presses at the key and slides to the end point; the key's release lifts it.
     */
    static class SlideAction extends TouchAction {
        private final int x, y, endX, endY;

        SlideAction(DeviceAdapter device, TouchImitator imitator, int x, int y, int endX, int endY) {
            super(device, imitator);
            this.x = x;
            this.y = y;
            this.endX = endX;
            this.endY = endY;
        }

        @Override
        protected void onEvent(TouchEvent event) {
            if (event.getAction() == TouchAction2.DOWN) {
                if (!hasTouch()) {
                    move(down(x, y), endX, endY);
                }
            } else if (event.getAction() == TouchAction2.UP) {
                release();
            }
        }
    }

    /**
     * While held, keys use their alt (shift) actions.
     */
    static class ShiftAction extends TouchAction {
        ShiftAction(DeviceAdapter device, TouchImitator imitator) {
            super(device, imitator);
        }

        @Override
        protected void onEvent(TouchEvent event) {
            boolean down = event.getAction() == TouchAction2.DOWN;
            setHeld(down);
            device.setUseAltActions(down);
        }

        @Override
        protected void release() {
            super.release();
            device.setUseAltActions(false);
        }
    }

    /**
     * A virtual stick: the state (the stick's offset from rest, 200 at full tilt) moves a touch
     * within r of the centre; the origin (rest) lifts it.
     */
    static class StickAction extends TouchAction {
        private final int cx, cy, r;
        private int id = -1;

        StickAction(DeviceAdapter device, TouchImitator imitator, int cx, int cy, int r) {
            super(device, imitator);
            this.cx = cx;
            this.cy = cy;
            this.r = r;
        }

        @Override
        protected void onEvent(TouchEvent event) {
            Point2 p = event.getPos();
            if (event.getAction() == TouchAction2.UP || p.isOrigin()) {
                release();
                id = -1;
                return;
            }
            if (!hasTouch()) {
                id = down(cx, cy);
            }
            move(id, cx + p.x * r / 200, cy + p.y * r / 200);
        }
    }

    /**
     * The mouse view: mouse movement drags a touch from the centre (speed / 4 pixels per count).
     * At the radius the touch is lifted and pressed again at the centre; after resetTime ms (if
     * set) without movement it is lifted.
     */
    static class MouseViewAction extends TouchAction {
        private final int cx, cy, r, speed, resetTime;
        private int id = -1, x, y;
        private long lastMove;

        MouseViewAction(DeviceAdapter device, TouchImitator imitator, int cx, int cy, int r, int speed, int resetTime) {
            super(device, imitator);
            this.cx = cx;
            this.cy = cy;
            this.r = r;
            this.speed = speed;
            this.resetTime = resetTime;
        }

        private void press() {
            id = down(cx, cy);
            x = cx;
            y = cy;
            setTiming(true);
        }

        @Override
        protected void onEvent(TouchEvent event) {
            Point2 p = event.getPos();
            lastMove = SystemClock.uptimeMillis();
            switch (event.getAction()) {
                case DOWN:
                    if (!hasTouch()) {
                        press();
                    }
                    break;
                case UP:
                    release();
                    break;
                case MOVE:
                    if (!hasTouch()) {
                        press();
                    }
                    int nx = x + p.x * speed / 4;
                    int ny = y + p.y * speed / 4;
                    if ((nx - cx) * (nx - cx) + (ny - cy) * (ny - cy) > r * r) {
                        release();
                        press();
                        nx = cx + p.x * speed / 4;
                        ny = cy + p.y * speed / 4;
                    }
                    x = nx;
                    y = ny;
                    move(id, x, y);
                    break;
            }
        }

        @Override
        protected void onFrame(long now) {
            if (resetTime > 0 && hasTouch() && now - lastMove > resetTime) {
                release();
            }
        }
    }

    /**
     * Wheel up (z > 0) taps the wheel's up point, wheel down its down point.
     */
    static class WheelAction extends TouchAction {
        private final MouseWheelBean wheel;

        WheelAction(DeviceAdapter device, TouchImitator imitator, MouseWheelBean wheel) {
            super(device, imitator);
            this.wheel = wheel;
        }

        @Override
        protected void onEvent(TouchEvent event) {
            if (event.getAction() == TouchAction2.DOWN) {
                tap(wheel.getUpx(), wheel.getUpy());
            } else {
                tap(wheel.getDownx(), wheel.getDowny());
            }
        }
    }
}
