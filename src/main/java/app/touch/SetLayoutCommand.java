package app.touch;

public class SetLayoutCommand extends UsbPacket {
    /**
     * Target 1, command 4; layout is cut to one byte.
     */
    public SetLayoutCommand(int layout) {
        super(1, 4, layout);
    }
}
