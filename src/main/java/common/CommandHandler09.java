package common;

/**
 * Handler of v1 command 9, the number in its name.
 */
public class CommandHandler09 extends LoggingCommandHandler {

    public CommandHandler09() {
        super(9);
    }
}
