package app.touch;

/**
 * Uses the same code as QueryGunStateCommand, plus a slot index byte.
 */
public class QueryGunConfigCommand extends UsbPacket {

    public QueryGunConfigCommand(int index) {
        super(1, 21, index);
    }
}
