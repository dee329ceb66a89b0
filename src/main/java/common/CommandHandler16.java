package common;

/**
 * Handler of v1 command 16, the number in its name.
 */
public class CommandHandler16 extends LoggingCommandHandler {

    public CommandHandler16() {
        super(16);
    }
}
