package app.touch;

public class SetOrientationCommand extends UsbPacket {
    /**
     * Target 1, command 3; orientation is cut to one byte.
     */
    public SetOrientationCommand(int orientation) {
        super(1, 3, orientation);
    }
}
