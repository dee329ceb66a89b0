package app.touch;

/**
 * Target 2, command 80, sent with no payload.
 */
public class QueryBaseCommand extends UsbPacket {
    public QueryBaseCommand() {
        super(2, 80);
    }
}
