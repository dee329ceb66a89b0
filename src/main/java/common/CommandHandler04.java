package common;

/**
 * Handler of v1 command 4, the number in its name.
 */
public class CommandHandler04 extends LoggingCommandHandler {

    public CommandHandler04() {
        super(4);
    }
}
