package app.touch;

/**
 * Target 1, command 37; one byte, 1 when enabled and 0 otherwise.
 */
public class SetSupportEnabledCommand extends UsbPacket {

    public SetSupportEnabledCommand(boolean support) {
        super(1, 37, support ? 1 : 0);

    }
}
