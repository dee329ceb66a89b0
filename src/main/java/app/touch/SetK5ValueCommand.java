package app.touch;

/**
 * Target 1, command 26; only the low 8 bits of the value are sent.
 */
public class SetK5ValueCommand extends UsbPacket {
    public SetK5ValueCommand(int value) {
        super(1, 26, value);
    }
}
