package app.touch;

public class ResetCommand extends UsbPacket {

    /**
     * Target 3, command 85 with no payload.
     */
    public ResetCommand() {
        super(3, 85);
    }
}
