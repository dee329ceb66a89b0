package common;

/**
 * Handler of v1 command 11, the number in its name.
 */
public class CommandHandler11 extends LoggingCommandHandler {

    public CommandHandler11() {
        super(11);
    }
}
