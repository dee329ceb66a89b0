/*
 * Moves an on-screen cursor overlay from device coordinates. showCursor queues the raw point on a
 * Handler bound to the thread that called start. That Handler scales the point from a 3240 by 5760
 * space to the size given by setScreenSize, turns it by the display's current rotation and moves
 * the CursorOverlay. start must run before any other call, since it creates the display, the
 * overlay and the handler those calls use.
 */
package app.touch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.touchservice.service.CursorListener;
import com.melvivan.utman.touchservice.service.CursorOverlay;
import com.sta.mz.R;

/**
 * 鼠标指针管理器，屏幕大小由外部设置，坐标按屏幕旋转方向换算
 */
public class CursorManager {
    private static final CursorManager instance = new CursorManager();
    CursorOverlay cursorService;
    Display display;
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds the last value passed to setRotation and is used only to skip repeats; cursor
     * placement reads the display's rotation instead.
     */
    private int rotation;//当前旋转方向
    private boolean started = false;
    private MoveHandler handler;

    private class MoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MelvivanLog.verbose("handle msg show cursor:index:" + msg.what);
            int rotation = display.getRotation();
            MelvivanLog.debug("display rotation:" + rotation);
            // Scales into pixels: for example, arg1 1620 on a 1080 wide screen gives 1620 * 1080 /
            // 3240 = 540.
            int x = (int) (msg.arg1 * screenWidth * 1.0f / 3240);
            int y = (int) (msg.arg2 * screenHeight * 1.0f / 5760);
            // A rotation outside the four Surface constants matches no case, and the cursor stays
            // where it is.
            switch (rotation) {
                case Surface.ROTATION_0:
                    cursorService.moveCursor(x, y);
                    break;
                case Surface.ROTATION_90:
                    // On a 90 degree turn the axes swap, so with width 1080 a scaled point (300,
                    // 200) is drawn at (200, 780).
                    cursorService.moveCursor(y, screenWidth - x);
                    break;
                case Surface.ROTATION_180:
                    cursorService.moveCursor(screenWidth - x, screenHeight - y);
                    break;
                case Surface.ROTATION_270:
                    cursorService.moveCursor(screenHeight - y, x);
                    break;
            }
        }
    }

    public static CursorManager getInstance() {
        return instance;
    }

    private CursorManager() {
    }

    @MainThread
    public void start() {
        if (started) {
            return;
        }
        WindowManager wm = (WindowManager) HjApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        cursorService = new CursorOverlay(HjApp.getInstance(), new CursorListener() {
            @Override
            public void onCursorMove(int offsetX, int offsetY) {
                MelvivanLog.info("K5CursorManager", "onCursorMove: x:" + offsetX + ", y:" + offsetY);
            }

        }, R.drawable.img_cursor_normal, R.drawable.img_cursor_down);
        handler = new MoveHandler();
        started = true;
    }

    public void showCursor(int x, int y) {
        Message message = handler.obtainMessage();
        message.arg1 = x;
        message.arg2 = y;
        handler.sendMessage(message);
        MelvivanLog.verbose("send msg show cursor:index:" + message.what);
    }

    public void resetCursor() {
        // The reset runs on the handler's thread, after any moves already queued.
        handler.post(cursorService::reset);
    }

    public void setRotation(int rotation) {
        // A repeated value returns early, so the overlay is only told about real changes.
        if (rotation == this.rotation) {
            return;
        }
        this.rotation = rotation;
        cursorService.setRotation(rotation);
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }
}
