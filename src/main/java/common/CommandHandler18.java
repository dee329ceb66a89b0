package common;

/**
 * Handler of v1 command 18, the number in its name.
 */
public class CommandHandler18 extends LoggingCommandHandler {

    public CommandHandler18() {
        super(18);
    }
}
