package common;

/**
 * Handler of v1 command 19, the number in its name.
 */
public class CommandHandler19 extends LoggingCommandHandler {

    public CommandHandler19() {
        super(19);
    }
}
