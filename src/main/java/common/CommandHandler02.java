package common;

/**
 * Handler of v1 command 2, the number in its name.
 */
public class CommandHandler02 extends LoggingCommandHandler {

    public CommandHandler02() {
        super(2);
    }
}
