package app.touch;

/**
 * Target 1, command 6 with no payload.
 */
public class QueryInfoCommand extends UsbPacket {

    public QueryInfoCommand() {
        super(1, 6);
    }
}
