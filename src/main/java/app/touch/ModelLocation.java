/*
 * Gson-serialized record for one named rectangle: the rect, the epoch millis when putRect stored
 * it, and whether it needs updating. LocationMap's load log prints it through toString.
 */
package app.touch;

public class ModelLocation {
    private org.opencv.core.Rect rect;
    private long updateTime;
    /**
     * True for entries loaded from file, false after putRect.
     */
    private boolean needUpdate;

    public org.opencv.core.Rect getRect() {
        return rect;
    }

    public void setRect(org.opencv.core.Rect rect) {
        this.rect = rect;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public String toString() {
        return "ModelLocation{" +
                "rect=" + rect +
                ", updateTime=" + updateTime +
                ", needUpdate=" + needUpdate +
                '}';
    }
}
