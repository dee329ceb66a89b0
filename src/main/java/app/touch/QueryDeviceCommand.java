package app.touch;

/**
 * Target 1, command 5 with no payload.
 */
public class QueryDeviceCommand extends UsbPacket {
    public QueryDeviceCommand() {
        super(1, 5);
    }
}
