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

    @Override
    public boolean equals(Object o) {
        return o instanceof Point2 && ((Point2) o).x == x && ((Point2) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
