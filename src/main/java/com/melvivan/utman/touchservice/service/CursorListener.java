package com.melvivan.utman.touchservice.service;

/**
 * Told by CursorOverlay how far the cursor moved, in screen pixels.
 */
public interface CursorListener {
    void onCursorMove(int offsetX, int offsetY);
}
