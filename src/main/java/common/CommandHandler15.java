package common;

/**
 * Handler of v1 command 15, the number in its name.
 */
public class CommandHandler15 extends LoggingCommandHandler {

    public CommandHandler15() {
        super(15);
    }
}
