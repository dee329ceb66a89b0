package app.touch;

/**
 * Kind of a TouchEvent: a key or button going down or up, or a new input state (MOVE).
 */
public enum TouchAction2 {
    DOWN, UP, MOVE
}
