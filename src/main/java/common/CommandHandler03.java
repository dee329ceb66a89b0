package common;

/**
 * Handler of v1 command 3, the number in its name.
 */
public class CommandHandler03 extends LoggingCommandHandler {

    public CommandHandler03() {
        super(3);
    }
}
