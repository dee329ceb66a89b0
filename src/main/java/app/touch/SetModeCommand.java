package app.touch;

public class SetModeCommand extends UsbPacket {
    public SetModeCommand(int mode) {
        // The byte cast selects the byte constructor; only the low 8 bits of mode are sent.
        super(1, 2, (byte) mode);
    }


}
