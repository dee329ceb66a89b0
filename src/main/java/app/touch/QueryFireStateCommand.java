package app.touch;

/**
 * Target 1, command 23 with no payload.
 */
public class QueryFireStateCommand extends UsbPacket {
    public QueryFireStateCommand() {
        super(1, 23);
    }
}
