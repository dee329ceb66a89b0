/*
 * Records touch input from a MacroView as a flat list of PointActionBean entries, draws that list
 * as strokes, and replays it by re-adding each point on a Handler after its recorded time offset.
 * recordEvent appends points stamped by elapsedTime, which counts from the first recorded event
 * and adds lastEndTime, so recording after markEnd continues from the earlier one. play copies the
 * record into snapshot, empties the live record and schedules one task per point; while playing is
 * set, new touches are ignored. getActionsByPointer splits whichever of record or snapshot is
 * longer into per-pointer gestures, numbered from 1, for the settings list.
 */
package com.melvivan.utman.drag.widget.macro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.touchservice.entity.CustomActionBean;
import com.melvivan.utman.touchservice.entity.PointActionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;

public class MacroHelper {
    private static final String TAG = "a";
    /**
     * Time of the point flagged endflag 1, read in draw and play and zeroed by stop; elapsedTime
     * adds it to every new timestamp.
     */
    private long lastEndTime = 0;
    private CustomActionBean actions;
    /**
     * Taken by play and stop; while playback is still re-adding points the live record is shorter,
     * so resetSelection, groupActionsByPointer and markEnd use the snapshot in that case.
     */
    private CustomActionBean snapshot;
    private MacroView view;
    private int pointerCursor = 0;
    /**
     * new Handler() binds to the looper of the thread that constructs this helper, so replay tasks
     * run on that thread.
     */
    private Handler handler = new Handler();
    // 动作是否在执行中，动作回放时记录

    private AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * 按 pointerid 顺序存储成组的点
     */
    private Map<String, List<PointActionBean>> actionsByPointer;

    /**
     * 存放结束前的点，以便获取前一点坐标，绘制直线
     */
    private Map<String, PointActionBean> pointsById;

    /**
     * Scratch buckets of raw points keyed by pointer id string, rebuilt on each
     * groupActionsByPointer before being split into gestures.
     */
    private Map<String, List<PointActionBean>> pointsByPointerId = new HashMap<>();

    private Disposable disposable;
    /**
     * Runnables posted by play, kept so cancelPendingTasks and stop can unpost them.
     */
    private ArrayList<Runnable> pendingTasks;

    /**
     * Source of gesture keys in actionsByPointer; reset to 0 on each regrouping.
     */
    private int idCounter = 0;

    /**
     * 录制的基准时间，记录的是相对时间
     */
    private long startTime = -1;

    private MacroCallback callback;
    private RecordingListener recordingListener;

    public MacroHelper(MacroView view) {
        this.view = view;
    }

    private void log(String message) {
        MelvivanLog.info(TAG, message);
    }

    /**
     * Always returns true so the view keeps receiving the gesture. DOWN, UP and MOVE store one
     * bean per active pointer; POINTER_DOWN and POINTER_UP store only the pointer at the action
     * index, saved as plain DOWN or UP so each pointer's stream reads DOWN, moves, UP. CANCEL and
     * OUTSIDE store nothing.
     */
    public boolean recordEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        log(String.format("action >> %s", MotionEvent.actionToString(action)));
        // 仅对多指按下/抬起去除指针索引
        int maskedAction = action & MotionEvent.ACTION_MASK;

        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN) {
            action = MotionEvent.ACTION_POINTER_DOWN;
        } else if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
            action = MotionEvent.ACTION_POINTER_UP;
        }


        // Checked after normalising, so touches during playback are swallowed without being stored
        // or reported to the listener.
        if (playing.get()) {
            return true;
        }

        // Fires for every accepted event, including ones the switch does not store; MacroPanel
        // uses it to close its settings list.
        if (recordingListener != null) {
            recordingListener.onRecording();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointerCount; i++) {
                    PointActionBean bean = new PointActionBean(event.getPointerId(i),
                            (int) event.getX(i), (int) event.getY(i),
                            action, elapsedTime(), 0);
                    getRecord().getActions().add(bean);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PointActionBean pointActionDown = new PointActionBean(event.getPointerId(event.getActionIndex()),
                        (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()),
                        MotionEvent.ACTION_DOWN, elapsedTime(), 0);
                getRecord().getActions().add(pointActionDown);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                PointActionBean pointActionUp = new PointActionBean(event.getPointerId(event.getActionIndex()),
                        (int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()),
                        MotionEvent.ACTION_UP, elapsedTime(), 0);
                getRecord().getActions().add(pointActionUp);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Walks the record in order, joining each MOVE to the last cached point of the same pointer id
     * with a line; DOWN and UP clear that cache so separate strokes are not joined, and UP also
     * draws a dot. Because DOWN removes rather than caches, a stroke starts at its first MOVE, not
     * at the DOWN position. Beans with choose 1 are drawn red, others in the view's default
     * colour.
     */
    public void draw(Canvas canvas, Paint paint) {
        int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        for (PointActionBean bean : getRecord().getActions()) {
            // Keeps lastEndTime in step with the marked end, so touches recorded after a redraw
            // follow on from that time.
            if (bean.endflag == 1) {
                lastEndTime = bean.deltime;
            }
            if (bean.getChoose() == 1) {
                paint.setARGB(255, 255, 0, 0);
            } else {
                paint.setARGB(255, 13, 187, 197
                );
            }
            switch (bean.action) {
                case MotionEvent.ACTION_DOWN:
                    removePoint(bean.id);
                    break;
                case MotionEvent.ACTION_UP:
                    canvas.drawPoint(bean.x, bean.y, paint);
                    removePoint(bean.id);
                    break;
                case MotionEvent.ACTION_MOVE:
                    PointActionBean lastMoveBean = getPointById(bean.id);
                    log(String.format("last:%s", lastMoveBean));
                    // No earlier point for this pointer in this stroke, so only cache it and draw
                    // nothing.
                    if (lastMoveBean == null) {
                        cachePoint(bean);
                        break;
                    }

                    canvas.drawLine(lastMoveBean.x, lastMoveBean.y, bean.x, bean.y, paint);
                    cachePoint(bean);
                    break;
                default:
                    log(bean.toString());
                    break;
            }
        }

        canvas.restoreToCount(layer);
    }

    /**
     * 取消选中，至未选中状态
     */
    public void resetSelection() {
        // Clears choose on every bean of the longer of record and snapshot, the same pick
        // groupActionsByPointer makes, so a selection made while playback is still running is
        // cleared on the full list.
        CustomActionBean recorded;
        if (snapshot == null) {
            recorded = getRecord();
        } else {
            recorded = getRecord().getActions().size() > snapshot.getActions().size() ? getRecord() : snapshot;
        }

        for (PointActionBean bean : recorded.getActions()) {
            bean.setChoose(0);
        }

        view.invalidate();
    }

    /**
     * Regroups on every call and returns the same map instance, so an earlier result held by a
     * caller is replaced in place.
     */
    public Map<String, List<PointActionBean>> getActionsByPointer() {
        if (actionsByPointer == null) {
            actionsByPointer = new HashMap<>();
        }
        groupActionsByPointer();
        log(String.format("getActionsPointers:%s", actionsByPointer.toString()));
        return actionsByPointer;
    }

    private void groupActionsByPointer() {
        // Buckets points by pointer id in record order, then hands each bucket to buildGestures.
        // Keys are numbered in the HashMap's iteration order of pointer ids, not by time. Example:
        // pointer 0 with DOWN, MOVE, UP, DOWN, UP yields two gestures; pointer 1 with DOWN, MOVE,
        // UP yields one.
        actionsByPointer.clear();
        pointsByPointerId.clear();

        // 处理前重置 id
        resetId();

        CustomActionBean actionBean;
        if (snapshot == null) {
            actionBean = getRecord();
        } else {
            actionBean = getRecord().getActions().size() > snapshot.getActions().size() ? getRecord() : snapshot;
        }

        for (PointActionBean bean : actionBean.getActions()) {
            String s = String.valueOf(bean.getId());
            if (pointsByPointerId.get(s) == null) {
                pointsByPointerId.put(s, new ArrayList<PointActionBean>());
            }
            pointsByPointerId.get(s).add(bean);

        }

        for (List<PointActionBean> actionBeans : pointsByPointerId.values()) {
            buildGestures(actionBeans);
        }
    }

    private void buildGestures(List<PointActionBean> actionBeans) {
        // A bucket with at most one DOWN is kept whole under one key. Otherwise the i-th DOWN
        // pairs with the i-th UP and takes every non-DOWN/UP point timed between them inclusive;
        // DOWNs or UPs without a partner are dropped. Example: DOWN@0, MOVE@50, UP@100, DOWN@200,
        // MOVE@250, UP@300 gives [DOWN@0, MOVE@50, UP@100] and [DOWN@200, MOVE@250, UP@300].
        List<PointActionBean> downs = new ArrayList<>(), ups = new ArrayList<>(), moves = new ArrayList<>();

        for (PointActionBean bean : actionBeans
        ) {
            if (bean.getAction() == MotionEvent.ACTION_DOWN) {
                downs.add(bean);
            } else if (bean.getAction() == MotionEvent.ACTION_UP) {
                ups.add(bean);
            } else {
                moves.add(bean);
            }
        }

        // 如果 down 只有 1 个，手势完全添加
        if (downs.size() <= 1) {
            actionsByPointer.put(nextId(), actionBeans);
        } else {      // 有多个 down，按 down 和 Up 分成多组手势
            for (int i = 0, max = Math.min(downs.size(), ups.size()); i < max; i++) {
                List<PointActionBean> gestureActions = new ArrayList<>();

                PointActionBean down = downs.get(i);
                PointActionBean up = ups.get(i);

                gestureActions.add(down);
                log(String.format("initIdsActions>> actionBeans  down:%s", down));
                log(String.format("initIdsActions>> actionBeans  up:%s", up));

                for (PointActionBean bean : moves) {
                    log(String.format("initIdsActions>> actionBeans:%s", bean));

                    // 按时间规则筛选
                    if (bean.getDeltime() <= up.getDeltime() &&
                            bean.getDeltime() >= down.getDeltime()) {
                        gestureActions.add(bean);
                    }
                }

                gestureActions.add(up);

                if (gestureActions.size() > 1) {
                    actionsByPointer.put(nextId(), gestureActions);
                }
            }

        }
    }

    private String nextId() {
        // Pre-increment, so the first key after resetId is "1".
        return String.valueOf(++idCounter);
    }

    private void resetId() {
        idCounter = 0;
    }

    /**
     * The first call returns lastEndTime and starts the clock; a call 300 ms later with lastEndTime 1200
     * returns 1500.
     */
    private long elapsedTime() {
        // startTime is reset only by stop, so pauses between gestures count toward later
        // timestamps.
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
            return getLastEndTime();
        }
        return System.currentTimeMillis() - startTime + getLastEndTime();
    }

    private void resetStartTime() {
        startTime = -1;
    }

    private long getLastEndTime() {
        return lastEndTime;
    }

    private PointActionBean getPointById(int id) {
        // Returns the last MOVE cached for this pointer in the current stroke, or null.
        if (this.pointsById == null) {
            this.pointsById = new HashMap<>();
        }

        return this.pointsById.get(String.valueOf(id));
    }

    private void cachePoint(PointActionBean bean) {
        if (pointsById == null) {
            pointsById = new HashMap<>();
        }
        pointsById.put(String.valueOf(bean.id), bean);
    }


    private void removePoint(int id) {
        String s = String.valueOf(id);

        // No-op when the cache was never created or has no entry for the id.
        if (this.pointsById == null) {
            return;
        }

        if (this.pointsById.containsKey(s)) {
            this.pointsById.remove(s);
        }

    }


    public CustomActionBean getRecord() {
        // Creates an empty record on first use; a record given to setRecord is returned as is, and
        // callers here use its getActions() without a null check.
        if (actions == null) {
            actions = new CustomActionBean();
            if (actions.getActions() == null) {
                actions.setActions(new ArrayList<PointActionBean>());
            }
        }
        return actions;
    }

    private CustomActionBean snapshotRecord() {
        this.snapshot = getRecord().cloneSelf();
        return snapshot;
    }

    private void cancelPendingTasks() {
        // Unposts every scheduled replay task and forgets them, so a new play does not interleave
        // with an earlier one.
        if (pendingTasks != null) {
            for (Runnable task : pendingTasks) {
                handler.removeCallbacks(task);
            }
            pendingTasks.clear();
        }
    }

    /**
     * Set custom actions for replay
     */
    public void setRecord(CustomActionBean actions) {
        this.actions = actions;
    }

    public void replay() {
        // Replays the current record, or the full snapshot if an earlier playback is still running
        // (see play).
        play(null);
    }

    /**
     * 按开始时间，结束时间依次执行每个点的动作
     * 并删除
     */
    public void play(CustomActionBean actions) {
        // With a non-null argument that record is played. With null, if playback is still running
        // and the live record holds fewer points than the snapshot, the full snapshot is restored
        // first so replay does not start from a partial list. The record is then snapshotted and
        // emptied, and each point is posted with its deltime as the delay: points at 0, 40 and 120
        // ms reappear 0, 40 and 120 ms after this call.
        cancelPendingTasks();
        if (actions != null) {
            setRecord(actions);
        } else if (playing.get() && this.snapshot != null
                && getRecord().getActions().size() < this.snapshot.getActions().size()) {
            setRecord(this.snapshot);
        }
        CustomActionBean snapshot = snapshotRecord();

        log(String.format("play>>>before %s", snapshot.toString()));
        // 清空原数据
        getRecord().clearSelf();

        if (view != null) {
            view.invalidate();
        }

        log(String.format("play>>> after %s", snapshot.toString()));

        // Left false for an empty record, since no task would run to clear it.
        playing.set(snapshot.getActions().size() > 0);

        for (int i = 0; i < snapshot.getActions().size(); i++) {
            final PointActionBean point = snapshot.getActions().get(i);
            // lastEndTime takes the marked end's time at scheduling, so recording after playback
            // continues from there.
            if (point.endflag == 1) {
                lastEndTime = point.deltime;
            }

            final int position = i;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRecord().getActions().add(point);
                    if (view != null) {
                        view.invalidate();
                    }

                    // Playback counts as finished when the task for the last list position runs.
                    if (position == snapshot.getActions().size() - 1) {
                        playing.set(false);
                    }

                }
            };

            if (pendingTasks == null) {
                pendingTasks = new ArrayList<>();
            }

            pendingTasks.add(task);

            handler.postDelayed(task, point.deltime);
        }
    }

    /**
     * 清空动作列表，并停止执行
     */
    public void stop() {
        // Unposts replay tasks, restarts the recording clock, empties record and snapshot and
        // zeroes lastEndTime so the next recording starts at time 0.
        if (pendingTasks != null) {
            for (Runnable task :
                    pendingTasks) {
                handler.removeCallbacks(task);
            }
        }


        resetStartTime();
        getRecord().clearSelf();
        // A fresh snapshot is cleared too, so resetSelection and groupActionsByPointer find
        // nothing left.
        snapshotRecord().clearSelf();
        if (view != null) {
            view.invalidate();
        }
        lastEndTime = 0;
        playing.set(false);

        if (disposable != null) {
            disposable.dispose();
        }
    }


    /**
     * 标记动作结束
     */
    public void markEnd() {
        // If playback is still re-adding points, it is stopped and the full snapshot becomes the
        // record, so the flag lands on the true last point. Then endflag is cleared everywhere and
        // set on the last point only; draw and play read it into lastEndTime.
        if (playing.get() && snapshot != null
                && getRecord().getActions().size() < snapshot.getActions().size()) {
            cancelPendingTasks();
            playing.set(false);
            setRecord(snapshot);
        }
        if (getRecord().getActions().size() > 0) {
            for (PointActionBean bean :
                    getRecord().getActions()) {
                bean.endflag = 0;
            }
            getRecord().getActions().get(getRecord().getActions().size() - 1).endflag = 1;
        }
    }

    public void setCallback(MacroCallback callback) {
        this.callback = callback;
    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    public int dpToPx(int dp) {
        // Rounds to nearest: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, truncated to 14.
        float density = view.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public interface MacroCallback {
        void onSaved(int state, String path);
    }

    public interface RecordingListener {
        /**
         * Called on every touch accepted while not playing, before it is stored.
         */
        void onRecording();
    }
}
