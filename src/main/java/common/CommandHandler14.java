package common;

/**
 * Handler of v1 command 14, the number in its name.
 */
public class CommandHandler14 extends LoggingCommandHandler {

    public CommandHandler14() {
        super(14);
    }
}
