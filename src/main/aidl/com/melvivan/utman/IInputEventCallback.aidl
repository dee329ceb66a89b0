package com.melvivan.utman;

/**
 * Receives the touches the touch service injects. action is a MotionEvent action (0 down, 1 up,
 * 2 move), id the touch id and x, y screen pixels.
 */
oneway interface IInputEventCallback {
    void onTouchEvent(int id, int action, int x, int y);
}
