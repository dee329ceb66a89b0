package app.touch;

public class SetSpeedCommand extends UsbPacket {



    /**
     * Target 1, command 64; speed is cut to one byte.
     */
    public SetSpeedCommand(int speed) {
        super(1, 64, speed);
    }
}
