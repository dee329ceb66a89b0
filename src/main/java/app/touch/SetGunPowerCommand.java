package app.touch;

/**
 * Eight payload bytes: four taken from gunMode, then four from k5Value.
 */
public class SetGunPowerCommand extends UsbPacket {
    public SetGunPowerCommand(int gunMode, int k5Value) {
        super(2, 82, byteOf(gunMode, 0), byteOf(gunMode, 1), byteOf(gunMode, 2), byteOf(gunMode, 3), byteOf(k5Value, 0), byteOf(k5Value, 1), byteOf(k5Value, 2), byteOf(k5Value, 3));
    }
}
