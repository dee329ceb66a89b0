package com.melvivan.utman.touchservice.service;

import java.util.HashSet;
import java.util.Set;

import app.touch.Point2;

/**
 * Tracks which of the four direction keys are pressed and turns them into a stick state: an offset
 * 200 long, as a stick's at full tilt, or the origin when none (or only opposite keys) are down.
 */
public class DirectionTracker {
    private int up = -1, down = -1, left = -1, right = -1;
    private final Set<Integer> pressed = new HashSet<>();

    public synchronized void setKeys(int up, int down, int left, int right) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        pressed.clear();
    }

    /**
     * action 1 presses a direction key, 0 releases it; other keys are ignored.
     */
    public synchronized void onKeyEvent(int keyCode, int action) {
        if (keyCode != up && keyCode != down && keyCode != left && keyCode != right) {
            return;
        }
        if (action == 1) {
            pressed.add(keyCode);
        } else if (action == 0) {
            pressed.remove(keyCode);
        }
    }

    /**
     * Right alone gives (200, 0); up and left give (-141, -141), so diagonals keep the same length.
     */
    public synchronized Point2 getVector() {
        int dx = (pressed.contains(right) ? 1 : 0) - (pressed.contains(left) ? 1 : 0);
        int dy = (pressed.contains(down) ? 1 : 0) - (pressed.contains(up) ? 1 : 0);
        if (dx == 0 && dy == 0) {
            return Point2.origin();
        }
        int length = dx != 0 && dy != 0 ? 141 : 200;
        return new Point2(dx * length, dy * length);
    }

    public synchronized void clearPressed() {
        pressed.clear();
    }
}
