/*
 * Builds a touch listener that lets an overlay window be dragged through its LayoutParams while
 * still responding to taps. A down event records the start point and time. Each move shifts x and
 * y by the finger's change since the previous event and updates the window at once. The up event
 * clamps the window to the screen and turns a short, still touch into performClick. The listener
 * keeps its own per-gesture state, so each view needs its own listener.
 */
package app.touch;

import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;

public class FloatDragHelper {

    /**
     * Drags an overlay window by moving layoutParams with the finger, clamps it on release, and
     * turns a short tap into a click. It always returns true, so the view's own touch handling
     * does not also click.
     */
    public static View.OnTouchListener createDragListener(@NonNull WindowManager windowManager,
                                                          @NonNull View dragView,
                                                          WindowManager.LayoutParams layoutParams) {

        return new View.OnTouchListener() {
            // Raw position of the previous event, so each move applies only the change since then,
            // not the change since the down point.
            int lastRawX;
            int lastRawY;
            boolean moved;
            // The down point and down time are kept to tell a tap from a drag.
            int downRawX;
            int downRawY;
            long downTime;
            int screenWidth = ScreenUtils2.getWidthWithOrientation(dragView.getContext(), true);
            int screenHeight = ScreenUtils2.getHeightWithOrientation(dragView.getContext(), true);

            /** 拖动之后边界检查 */
            private void correctLayoutParams(View view, WindowManager.LayoutParams lp) {
                MelvivanLog.info("FVDragHelper", "correctLayoutParams:x:%d,y:%d,w:%d,h:%d,vw:%d,vh:%d,", lp.x, lp.y, screenWidth, screenHeight,
                        view.getWidth(), view.getHeight());
                // The screen size is read again on each release so a rotation after the listener
                // was built is used for the clamp; the log line above still shows the older
                // values.
                screenWidth = ScreenUtils2.getWidthWithOrientation(dragView.getContext(), true);
                screenHeight = ScreenUtils2.getHeightWithOrientation(dragView.getContext(), true);
                if (lp.y < 0) {
                    lp.y = 0;
                }
                if (lp.y > screenHeight - view.getHeight()) {
                    lp.y = screenHeight - view.getHeight();
                }
                if (lp.x < 0) {
                    lp.x = 0;
                }
                if (lp.x > screenWidth - view.getWidth()) {
                    lp.x = screenWidth - view.getWidth();
                }
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = lastRawX = (int) event.getRawX();
                        downRawY = lastRawY = (int) event.getRawY();
                        MelvivanLog.debug("onDown:layoutParams = " + String.valueOf(layoutParams));
                        downTime = System.currentTimeMillis();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int currentRawX = (int) event.getRawX();
                        int currentRawY = (int) event.getRawY();

                        // The distance is measured from the down point, not from the last event,
                        // so several small steps that together pass 20 px still count as a move.
                        // Example: a down at x 100 and a finger at x 125 set moved.
                        if (Math.abs(currentRawX - downRawX) > 20 ||
                                Math.abs(currentRawY - downRawY) > 20) {
                            //手指移动超过20,就用于判断不响应点击
                            moved = true;
                        }

                        int offsetX = currentRawX - lastRawX;
                        int offsetY = currentRawY - lastRawY;

                        // Example: a previous raw x of 300 and a current raw x of 312 move the
                        // window 12 px right.
                        layoutParams.x += offsetX;
                        layoutParams.y += offsetY;
                        windowManager.updateViewLayout(dragView, layoutParams);
                        MelvivanLog.info("FVDragHelper", "updateByMove,lp:" + String.valueOf(layoutParams));

                        lastRawX = currentRawX;
                        lastRawY = currentRawY;
                        break;
                    // Cancel leaves the window where the last move put it, with no clamp and no
                    // click.
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // correctLayoutParams changes only the params object, so the corrected
                        // values must be pushed to the WindowManager right after it.
                        correctLayoutParams(dragView, layoutParams);
                        windowManager.updateViewLayout(dragView, layoutParams);
                        long duration = System.currentTimeMillis() - downTime;

                        // A click fires only for touches shorter than 500 ms that never went more
                        // than 20 px from the down point.
                        if (duration < 500 && !moved) {
                            dragView.performClick();
                        }
                        break;
                }
                return true;
            }
        };
    }
}
