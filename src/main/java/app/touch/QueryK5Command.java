package app.touch;

/**
 * Target 1, command 29 with no payload.
 */
public class QueryK5Command extends UsbPacket {


    public QueryK5Command() {
        super(1, 29);
    }
}
