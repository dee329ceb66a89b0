package app.touch;

/**
 * Target 1, command 21 with no payload; QueryGunConfigCommand adds an index.
 */
public class QueryGunStateCommand extends UsbPacket {
    public QueryGunStateCommand() {
        super(1, 21);
    }
}
