package app.touch;

/**
 * One touch to inject: touch id, kind and screen pixel position. Ids come from allocateId, a
 * counter that GameDataStrategy resets to 0 when new touch data is loaded.
 */
public class TouchCommand {
    public static int firstTouchId = 0;

    public final int id;
    public final TouchActionType type;
    public final int x;
    public final int y;

    private TouchCommand(int id, TouchActionType type, int x, int y) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public static TouchCommand create(int id, TouchActionType type, int x, int y) {
        return new TouchCommand(id, type, x, y);
    }

    public static synchronized int allocateId() {
        return firstTouchId++;
    }

    /**
     * The line sent to the touch server, e.g. "touch 0 3 540 960" for a down of touch 3.
     */
    public String toLine() {
        return "touch " + type.code + " " + id + " " + x + " " + y;
    }

    @Override
    public String toString() {
        return toLine();
    }
}
