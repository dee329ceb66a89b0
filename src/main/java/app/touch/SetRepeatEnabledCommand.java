package app.touch;

/**
 * Target 1, command 38; one byte, 1 when enabled and 0 otherwise.
 */
public class SetRepeatEnabledCommand extends UsbPacket {

    public SetRepeatEnabledCommand(boolean repeat) {
        super(1, 38, repeat ? 1 : 0);
    }
}
