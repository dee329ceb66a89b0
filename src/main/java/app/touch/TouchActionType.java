package app.touch;

import android.view.MotionEvent;

/**
 * Kind of an injected touch, with its MotionEvent action code.
 */
public enum TouchActionType {
    DOWN(MotionEvent.ACTION_DOWN), UP(MotionEvent.ACTION_UP), MOVE(MotionEvent.ACTION_MOVE);

    public final int code;

    TouchActionType(int code) {
        this.code = code;
    }
}
