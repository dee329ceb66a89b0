package com.melvivan.utman.touchservice.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvivan.base.utils.WindowTypeUtils;

/**
 * A mouse cursor drawn in an overlay window that takes no input. The first move shows it; reset
 * hides it until the next move.
 */
public class CursorOverlay {
    private final WindowManager windowManager;
    private final CursorListener listener;
    private final ImageView cursorView;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean shown;

    public CursorOverlay(Context context, CursorListener listener, int normalRes, int downRes) {
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        cursorView = new ImageView(context);
        cursorView.setImageResource(normalRes);
        params.type = WindowTypeUtils.getOverlayWindowType();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Places the cursor's tip at (x, y), in screen pixels. Main thread only.
     */
    public void moveCursor(int x, int y) {
        int dx = x - params.x;
        int dy = y - params.y;
        params.x = x;
        params.y = y;
        if (!shown) {
            windowManager.addView(cursorView, params);
            shown = true;
        } else {
            windowManager.updateViewLayout(cursorView, params);
        }
        listener.onCursorMove(dx, dy);
    }

    public void reset() {
        if (shown) {
            windowManager.removeView(cursorView);
            shown = false;
        }
    }

    /**
     * 0 upright, 1 turned a quarter for a landscape game.
     */
    public void setRotation(int rotation) {
        cursorView.post(() -> cursorView.setRotation(rotation * 90f));
    }
}
