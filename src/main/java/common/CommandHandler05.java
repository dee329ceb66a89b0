package common;

/**
 * Handler of v1 command 5, the number in its name.
 */
public class CommandHandler05 extends LoggingCommandHandler {

    public CommandHandler05() {
        super(5);
    }
}
