package common;

/**
 * Handler of v1 command 10, the number in its name.
 */
public class CommandHandler10 extends LoggingCommandHandler {

    public CommandHandler10() {
        super(10);
    }
}
