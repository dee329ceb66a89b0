package common;

/**
 * Handler of v1 command 8, the number in its name.
 */
public class CommandHandler08 extends LoggingCommandHandler {

    public CommandHandler08() {
        super(8);
    }
}
