package app.touch;

/**
 * Target 1, command 36; only the low 8 bits of power are sent.
 */
public class SetPowerCommand extends UsbPacket {
    public SetPowerCommand(int power) {
        super(1, 36, power);
    }
}
