package common;

/**
 * Handler of v1 command 12, the number in its name.
 */
public class CommandHandler12 extends LoggingCommandHandler {

    public CommandHandler12() {
        super(12);
    }
}
