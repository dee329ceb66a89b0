package common;

/**
 * Handler of v1 command 6, the number in its name.
 */
public class CommandHandler06 extends LoggingCommandHandler {

    public CommandHandler06() {
        super(6);
    }
}
