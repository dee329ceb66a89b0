package common;

/**
 * Handler of v1 command 1, the number in its name.
 */
public class CommandHandler01 extends LoggingCommandHandler {

    public CommandHandler01() {
        super(1);
    }
}
