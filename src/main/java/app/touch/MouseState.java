package app.touch;

import common.LoggingCommandHandler;

/**
 * Handler of v1 mouse state frames. The tree gives neither their command byte nor their layout; 23
 * follows the numbered handlers.
 */
public class MouseState extends LoggingCommandHandler {

    public MouseState() {
        super(23);
    }
}
