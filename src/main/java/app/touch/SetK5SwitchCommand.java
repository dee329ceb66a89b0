package app.touch;

/**
 * One payload byte: 1 when on and 0 when off.
 */
public class SetK5SwitchCommand extends UsbPacket {

    public SetK5SwitchCommand(boolean on) {
        super(1, 34, on ? 1 : 0);
    }
}
