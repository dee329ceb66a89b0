package app.touch;

import common.LoggingCommandHandler;

/**
 * Handler of v1 key state frames. The tree gives neither their command byte nor their layout; 22
 * follows the numbered handlers.
 */
public class KeyState extends LoggingCommandHandler {

    public KeyState() {
        super(22);
    }
}
