/*
 * Holds one tracked touch: realID names it in injected commands, x and y hold the position last
 * sent, and eventX and eventY hold the last reported one; both pairs start equal.
 */
package app.touch;

public class ScreenPoint {
    int realID;
    int x;
    int y;

    long downTime;

    int eventX;
    int eventY;

    @Override
    public String toString() {
        return "ScreenPoint{" +
                "realID=" + realID +
                ", x=" + x +
                ", y=" + y +
                ", downtime=" + downTime +
                '}';
    }

    public ScreenPoint(int realID, int x, int y, long downTime) {
        this.realID = realID;
        this.x = x;
        this.y = y;
        this.downTime = downTime;
        eventX = x;
        eventY = y;
    }
}
