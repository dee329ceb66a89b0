package app.touch;

/**
 * Target 1, command 65 with no payload.
 */
public class QueryFlagCommand extends UsbPacket {


    public QueryFlagCommand() {
        super(1, 65);
    }
}
