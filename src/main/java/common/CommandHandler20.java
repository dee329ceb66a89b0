package common;

/**
 * Handler of v1 command 20, the number in its name.
 */
public class CommandHandler20 extends LoggingCommandHandler {

    public CommandHandler20() {
        super(20);
    }
}
