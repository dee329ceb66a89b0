package app.touch;

/**
 * Shares target 1, command 17 with K5GunConfigCommand; the payload is the raw bytes.
 */
public class WriteDataCommand extends UsbPacket {

    public WriteDataCommand(byte... bytes) {
        super(1, 17, bytes);
    }
}
