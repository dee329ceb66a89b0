package app.touch;

/**
 * An integer point. Input states of the touch mapping use it, with (0, 0) meaning "no input".
 */
public class Point2 {
    public final int x;
    public final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Point2 origin() {
        return new Point2(0, 0);
    }

    public boolean isOrigin() {
        return x == 0 && y == 0;
    }
}
