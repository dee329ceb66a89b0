package common;

/**
 * Handler of v1 command 17, the number in its name.
 */
public class CommandHandler17 extends LoggingCommandHandler {

    public CommandHandler17() {
        super(17);
    }
}
