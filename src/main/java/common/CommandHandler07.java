package common;

/**
 * Handler of v1 command 7, the number in its name.
 */
public class CommandHandler07 extends LoggingCommandHandler {

    public CommandHandler07() {
        super(7);
    }
}
