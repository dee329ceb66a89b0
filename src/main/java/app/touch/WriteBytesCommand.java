package app.touch;

/**
 * Target 1, command 18; sendRaw puts its op byte first in this payload.
 */
public class WriteBytesCommand extends UsbPacket {

    public WriteBytesCommand(byte... bytes) {
        super(1, 18, bytes);
    }
}
