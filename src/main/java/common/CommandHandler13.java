package common;

/**
 * Handler of v1 command 13, the number in its name.
 */
public class CommandHandler13 extends LoggingCommandHandler {

    public CommandHandler13() {
        super(13);
    }
}
