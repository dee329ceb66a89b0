/*
 * Turns space-split text commands into injected touches. handleEvent accepts only lines that begin
 * with "0|sendevent" and sends "touch" to parseTouch and "reset" to resetAll. parseTouch stores
 * the acting pointer's coordinates in position. dispatchAction then maps that pointer id to a
 * freshly allocated realID, keeps each held touch in points, and enqueues DOWN, MOVE or UP
 * commands. Subclasses override dispatchAction and onFrame.
 */
package app.touch;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.melvivan.base.utils.MelvivanLog;

import java.util.Arrays;

public class ScreenHandler {

    protected Context context;
    /**
     * Fetched once when the handler is built; the handler keeps using this connection afterwards.
     */
    TouchImitator eventSender = TouchServiceHub.getInstance().getConnection();
    ScreenCoordinate position;
    /**
     * Keyed by the sender's pointer id; each value holds the realID used in injected commands.
     */
    protected SparseArray<ScreenPoint> points = new SparseArray<>();

    public ScreenHandler(Context context) {
        this.context = context;
        position = new ScreenCoordinate(context, 0, 0);
    }

    public void handleEvent(String[] rawSource) {
        try {
            int length = rawSource.length;
            if (length <= 0) return;

            // The first token must match exactly. Any other text, an empty array or a lone header
            // is ignored, and "key" events are accepted but dropped.
            boolean isSendevent = rawSource[0].equals("0|sendevent");
            if (isSendevent == false) return;
            if (length == 1) return;

            if (rawSource[1].equals("touch")) {
                parseTouch(rawSource, 0);
            } else if (rawSource[1].equals("key")) {
                // 按键事件不处理
            } else if (rawSource[1].equals("reset")) {
                resetAll();
            } else {
                MelvivanLog.error("ScreenHandler", "unknown ev = " + rawSource[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 重置所有点为抬起状态
     */
    public void resetAll() {
        // Sends UP at each point's last moved position, skipping null entries, then empties the
        // map.
        for (int i = 0; i < points.size(); i++) {
            ScreenPoint point = points.get(points.keyAt(i));
            if (point==null){
                continue;
            }
            int realID = point.realID;
            MelvivanLog.debug("realID:"+points.keyAt(i)+",point:"+points.get(points.keyAt(i)));
            eventSender.enqueue(TouchCommand.create(realID, TouchActionType.UP, point.x, point.y));
        }
        points.clear();
        MelvivanLog.warn("data: resetAll");
    }

    /**
     * Expects the action, the point count and the acting pointer id, then one id, x, y triple per
     * point starting at index 5. For example, "0|sendevent touch 2 1 3 3 500.5 800" is MOVE (2)
     * with one point and acting id 3, which sets position to 500,800. Bad or missing tokens return
     * 1 and dispatch nothing.
     */
    private int parseTouch(String[] arr, long timestamp) {
        MelvivanLog.debug("TouchProcessor | Received handle events:" + Arrays.toString(arr).replace("\n", ""));
        int action;
        int length = 0;
        int maxID = -1;

        try {
            action = Integer.parseInt(arr[2]);
            length = Integer.parseInt(arr[3]);
            maxID = Integer.parseInt(arr[4]);

            int[] pointIDs = new int[length];
            float[] xPoints = new float[length];
            float[] yPoints = new float[length];
            int next = 5;

            for (int i = 0; i < length; i++) {
                pointIDs[i] = Integer.parseInt(arr[next++]);
                xPoints[i] = Float.parseFloat(arr[next++]);
                yPoints[i] = Float.parseFloat(arr[next++]);

                // Only the triple whose id equals the acting id sets position; the other triples
                // are parsed and then discarded.
                if (pointIDs[i] == maxID) {
                    position.x = (int) xPoints[i];
                    position.y = (int) yPoints[i];
                }
            }

            dispatchAction(action, maxID);

        } catch (Exception e) {
            e.printStackTrace();
            MelvivanLog.error("ScreenHandler", e.toString());
            return 1;
        }
        return 0;
    }

    protected void dispatchAction(int action, int pointID) {
        int realID;
        MelvivanLog.debug("action:" + action + ",pointerId:" + pointID + ",x:"
                + position.x+",y:"+position.y);
        // Rotation is applied to position before it is stored or sent, so points hold rotated
        // coordinates.
        position.applyRotation();
        ScreenPoint point;
        if (action == MotionEvent.ACTION_DOWN) {
            // 产生新的realID，记录点位置，发送down事件
            realID = TouchCommand.allocateId();
            long currentTime = System.currentTimeMillis();
            point = new ScreenPoint(realID, position.x, position.y, currentTime);
            // A DOWN for an id that is already held replaces its entry, and no UP is sent for the
            // earlier realID.
            points.append(pointID, point);
            eventSender.enqueue(TouchCommand.create(realID, TouchActionType.DOWN, position.x, position.y));
        } else {
            //更新点位置，及移动事件
            point = points.get(pointID);
            if (point == null) {
                MelvivanLog.error("ScreenHandler", " There is no realID by:" +pointID);
                return;
            }
            // Actions other than UP and MOVE, such as ACTION_CANCEL, only update eventX and
            // eventY.
            point.eventX = position.x;
            point.eventY = position.y;
            realID = point.realID;

            if (action == MotionEvent.ACTION_UP) {
                points.delete(pointID);
                eventSender.enqueue(TouchCommand.create(realID, TouchActionType.UP, position.x, position.y));
            }
            if (action == MotionEvent.ACTION_MOVE) {
                point.x = position.x;
                point.y = position.y;
                eventSender.enqueue(TouchCommand.create(realID, TouchActionType.MOVE, position.x, position.y));
            }
        }

    }

    /**
     * 重置所有点位
     */
    public void releaseAll() {
        // Same as resetAll, but without the null check and the log.
        for (int i = 0; i < points.size(); i++) {
            ScreenPoint point = points.valueAt(i);
            eventSender.enqueue(TouchCommand.create(point.realID, TouchActionType.UP, point.x, point.y));
        }
        points.clear();
    }

    /**
     * Lifts every touch when the device goes away.
     */
    public void onDeviceDisconnected() {
        releaseAll();
    }

    /**
     * Empty here; YaqiangHandler overrides it.
     */
    public void onFrame(long frameTime) {}
}
