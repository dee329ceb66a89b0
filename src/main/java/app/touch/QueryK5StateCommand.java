package app.touch;

/**
 * Target 2, command 81 with no payload; SetFireRateCommand uses 81 on target 3.
 */
public class QueryK5StateCommand extends UsbPacket {

    public QueryK5StateCommand() {
        super(2, 81);
    }

}
