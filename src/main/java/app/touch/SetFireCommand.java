package app.touch;

public class SetFireCommand extends UsbPacket {

    /**
     * Target 1, command 32; fire is cut to one byte.
     */
    public SetFireCommand(int fire) {
        super(1, 32, fire);
    }
}
