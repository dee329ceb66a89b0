package common;

/**
 * Handler of v1 command 21, the number in its name.
 */
public class CommandHandler21 extends LoggingCommandHandler {

    public CommandHandler21() {
        super(21);
    }
}
