package app.touch;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * A touch position read from the touch server, in the panel's natural (rotation 0) pixels, that
 * applyRotation turns into pixels of the screen as currently rotated. Width and height are those
 * of the natural orientation.
 */
public class ScreenCoordinate {
    public int x;
    public int y;
    private final Display display;

    public ScreenCoordinate(Context context, int x, int y) {
        this.x = x;
        this.y = y;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private Point naturalSize() {
        Point size = new Point();
        display.getRealSize(size);
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            size.set(size.y, size.x);
        }
        return size;
    }

    public int getScreenWidth() {
        return naturalSize().x;
    }

    public int getScreenHeight() {
        return naturalSize().y;
    }

    /**
     * At 90° the axes swap: with natural width 1080, (100, 200) becomes (200, 980).
     */
    public void applyRotation() {
        Point size = naturalSize();
        int ox = x;
        int oy = y;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                x = oy;
                y = size.x - ox;
                break;
            case Surface.ROTATION_180:
                x = size.x - ox;
                y = size.y - oy;
                break;
            case Surface.ROTATION_270:
                x = size.y - oy;
                y = ox;
                break;
        }
    }
}
