package com.melvivan.utman;

/**
 * Draws the global mouse cursor for the touch service: its screen position and visibility.
 */
oneway interface IMouseUiCallback {
    void onMouseMove(int x, int y);
    void onMouseVisible(boolean visible);
}
