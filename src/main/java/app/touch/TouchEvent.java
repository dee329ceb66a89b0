package app.touch;

/**
 * One input for a TouchAction: its kind and a point (a state, a delta or a wheel value).
 */
public class TouchEvent {
    private final TouchAction2 action;
    private final Point2 pos;

    public TouchEvent(TouchAction2 action, Point2 pos) {
        this.action = action;
        this.pos = pos;
    }

    public TouchAction2 getAction() {
        return action;
    }

    public Point2 getPos() {
        return pos;
    }
}
