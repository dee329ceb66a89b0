package app.touch;

/**
 * Kind of an injected touch, with its MotionEvent action code.
 */
public enum TouchActionType {
    DOWN(0), UP(1), MOVE(2);

    public final int code;

    TouchActionType(int code) {
        this.code = code;
    }
}
