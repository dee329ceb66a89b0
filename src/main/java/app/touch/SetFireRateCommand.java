package app.touch;

/**
 * Target 3, command 81; only the low 8 bits of the rate are sent.
 */
public class SetFireRateCommand extends UsbPacket {
    public SetFireRateCommand(int fireRate) {
        super(3, 81, fireRate);
    }
}
