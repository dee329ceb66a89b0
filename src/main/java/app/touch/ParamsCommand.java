package app.touch;

/**
 * Target 1, command 16; carries the params builder's bytes unchanged.
 */
public class ParamsCommand extends UsbPacket {
    public ParamsCommand(byte... bytes) {
        super(1, 16, bytes);
    }
}
