/*
 * Extends ScreenHandler with one held touch whose vertical position is driven apart from the
 * finger. The first DOWN inside a central zone becomes pressedId. The held touch's MOVE events add
 * the finger's y change to the held point instead of following the finger, and onFrame adds
 * offsets from a step curve. applyPush moves the held point and re-presses it at the current
 * position when it would cross the bottom edge.
 */
package app.touch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.melvivan.base.utils.MelvivanLog;

import java.util.Arrays;

public class YaqiangHandler extends ScreenHandler {
    private int frameDutation = 16; //默认60帧
    private int[] curve;
    private int stepDuration;
    private int pressedId = -1;
    private int screenWidth;
    private int screenHeight;
    private long startTime;
    private int progress;
    private boolean running = false;
    private int totalX = 0;
    public YaqiangHandler(Context context) {
        super(context);
        // screenWidth takes the coordinate's height and screenHeight its width; inPressZone uses
        // these two fields.
        screenWidth = position.getScreenHeight();
        screenHeight = position.getScreenWidth();
    }

    @Override
    protected void dispatchAction(int action, int pointID) {
        int realID;
        MelvivanLog.debug("action:" + action + ",pointerId:" + pointID + ",x:"
                + position.x + ",y:" + position.y);
        position.applyRotation();
        ScreenPoint point;
        if (action == MotionEvent.ACTION_DOWN) {
            // 产生新的realID，记录点位置，发送down事件
            realID = TouchCommand.allocateId();
            long currentTime = System.currentTimeMillis();
            point = new ScreenPoint(realID, position.x, position.y, currentTime);
            points.append(pointID, point);
            eventSender.enqueue(TouchCommand.create(realID, TouchActionType.DOWN, position.x, position.y));
            // Only one touch is held at a time; a later DOWN can qualify only after the current
            // held touch is lifted.
            if (pressedId == -1 && inPressZone(point)) {
                pressedId = pointID;
            }
        } else {
            //更新点位置，及移动事件
            point = points.get(pointID);
            if (point == null) {
                MelvivanLog.error("ScreenYaqiangHandler", " There is no realID by:" + pointID);
                return;
            }

            // diffy is the finger's y change since its last event; for example, 700 followed by
            // 712 gives 12.
            int diffy = position.y - point.eventY;
            point.eventX = position.x;
            point.eventY = position.y;
            realID = point.realID;

            //不是压枪ID的更新XY点
            if (pointID != pressedId) {
                point.x = position.x;
                point.y = position.y;
            }

            if (action == MotionEvent.ACTION_UP) {
                if (is(pointID)) {
                    clearPressed();
                }
                // The UP is sent at point.x, point.y, which for the held touch is its pushed
                // position, not the finger's.
                eventSender.enqueue(TouchCommand.create(realID, TouchActionType.UP, point.x, point.y));

                points.delete(pointID);
                if (is(pointID)) {
                    clearPressed();
                }
            }
            if (action == MotionEvent.ACTION_MOVE) {
                if (!is(pointID)) {
                    eventSender.enqueue(TouchCommand.create(realID, TouchActionType.MOVE, point.eventX, point.eventY));
                } else {
                    applyPush(diffy);
                }
            }
        }
    }

    @Override
    public void onFrame(long frameTime) {
        if (!running) return;
        if (curve == null) return;

        long totalTime = System.currentTimeMillis() - startTime;

        // Pushing stops once the elapsed steps exceed the curve length. With three steps of 100 ms
        // it stops at 400 ms, and from 300 to 399 ms the last curve value is reached.
        if ((int) (totalTime / stepDuration) > curve.length) {
            return;
        }

        int round = (int) (totalTime / frameDutation);
        int totalDelta = interpolateOffset((int) totalTime);

        int delta = totalDelta - totalX;
        // At most one push happens per call, and only while the elapsed 16 ms frames outnumber the
        // pushes made so far. Each push adds the gap between the curve offset and totalX, so an
        // offset of 20 with totalX 12 pushes 8.
        if (round > progress) {
            applyPush(delta);
            progress++;
            totalX += delta;
            MelvivanLog.warn("ScreenYaqiangHandler", "yaqiang push:" + delta + " totaltime:" + totalTime + " myTotal:" + totalX);
        }
    }

    private void applyPush(int diff) {
        if (pressedId == -1) {
            MelvivanLog.info("屏幕上无压枪点 不进行操作");
            return;
        }

        ScreenPoint p = currentPoint();
        if (p == null) return;

        // Crossing the bottom, for example y 1070 plus 15 against a width value of 1080, sends UP,
        // gives the point a new realID, presses it again at position and then moves it down by
        // diff.
        if (wouldExceedBottom(diff)) {
            eventSender.enqueue(TouchCommand.create(p.realID, TouchActionType.UP, p.x, p.y));

            int newRealID = TouchCommand.allocateId();
            p.x = p.eventX = position.x;
            p.y = p.eventY = position.y;
            p.realID = newRealID;
            eventSender.enqueue(TouchCommand.create(newRealID, TouchActionType.DOWN, position.x, position.y));

            p.y += diff;
            eventSender.enqueue(TouchCommand.create(newRealID, TouchActionType.MOVE, p.eventX, p.y));
        } else {
            p.y += diff;
            p.x = position.x;
            eventSender.enqueue(TouchCommand.create(p.realID, TouchActionType.MOVE, p.eventX, p.y));
        }
    }

    /**
     * 移动diff后是否超出屏幕下边界
     */
    private boolean wouldExceedBottom(int diff) {
        if (currentPoint() == null) return false;
        return currentPoint().y + diff > position.getScreenWidth();
    }

    private boolean inPressZone(ScreenPoint p) {
        // For example, with screenWidth 2340 and screenHeight 1080, x must lie within 936..2047
        // and y within 216..864.
        if (p.x < screenWidth * 2 / 5 || p.x > screenWidth * 7 / 8) {
            MelvivanLog.info("x out 不是压枪id");
            return false;
        }
        if (p.y < screenHeight / 5 || p.y > screenHeight * 4 / 5) {
            MelvivanLog.info("y out 不是压枪id");
            return false;
        }
        return true;
    }

    private boolean is(int pointID) {
        if (pressedId == -1) return false;
        return pressedId == pointID;
    }

    private void clearPressed() {
        pressedId = -1;
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            startTime = System.currentTimeMillis();
        } else {
            progress = 0;
            totalX = 0;
        }
    }

    @Nullable
    private ScreenPoint currentPoint() {
        return points.get(pressedId);
    }

    public void stop() {
        curve = null;
        setRunning(false);
    }

    private int curveValue(int i) {
        if (!hasCurve()) return 0;
        if (curve.length <= i) {
            return curve[curve.length - 1];
        } else {
            return curve[i];
        }
    }

    private boolean hasCurve() {
        return curve != null && curve.length != 0;
    }


    /**
     * 根据速度曲线求总偏移量
     *
     * @param totalTime 总时间
     */
    private int interpolateOffset(int totalTime) {
        // Interpolates linearly between the running curve totals, starting from 0. With
        // stepDuration 100 and a curve of 10,30,60 it gives 5 at 50 ms, 20 at 150 ms and 60 from
        // 300 ms on.
        if (totalTime <= 0) return 0;
        if (!hasCurve()) return 0;
        if (totalTime >= curve.length * stepDuration) return curve[curve.length - 1];

        if (totalTime < stepDuration) {
            return (int) (curveValue(0) * 1f / stepDuration * totalTime);
        }

        int div = totalTime / stepDuration;
        int mod = totalTime % stepDuration;
        return (int) (curveValue(div - 1) + (curveValue(div) - curveValue(div - 1)) * 1f / stepDuration * mod);
    }

    /**
     * 将各段偏移累加，并按屏幕尺寸缩放
     */
    public void setCurve(int[] curves) {
        if (curves == null) {
            curve = null;
            return;
        }
        // The input is copied, turned into running sums and scaled by the width value over 1080
        // with integer division, so 10,20,30 at a width of 1440 becomes 13,40,80.
        curve = Arrays.copyOf(curves, curves.length);
        for (int i = 1; i < curve.length; i++) {
            curve[i] += curve[i - 1];
        }

        for (int i = 0; i < curve.length; i++) {
            curve[i] = curve[i] * position.getScreenWidth() / 1080;
        }
        MelvivanLog.warn("ScreenYaqiangHandler", "setting:" + Arrays.toString(curve) + ",duration:" + stepDuration);
    }

    public void setStepDuration(int duration) {
        // Spreads a total duration over the entries: 300 over three gives 100, and 2 over three is
        // raised to 1. setCurve with a non-empty array must come first, and onFrame needs this
        // call because stepDuration starts at 0.
        stepDuration = duration / curve.length;
        if (stepDuration <= 0) {
            stepDuration = 1;
        }
    }
    public int[] getCurve(){
        return curve;
    }
}
