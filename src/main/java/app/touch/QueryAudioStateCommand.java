package app.touch;

/**
 * Target 4, command 118, the same pair AudioStateHandler listens for.
 */
public class QueryAudioStateCommand extends UsbPacket {


    public QueryAudioStateCommand() {
        super(4, 118);
    }
}
