package app.touch;

/**
 * The payload is 226, 226, index, two zeros, four bytes of key, then gunPosition.
 */
public class SetKeyMappingCommand extends UsbPacket {
    public SetKeyMappingCommand(int index, int isContinuous, int key, int gunPosition) {
        super(3, 83, 226, 226, index, 0, 0, byteOf(key, 0), byteOf(key, 1), byteOf(key, 2), byteOf(key, 3), gunPosition);
    }
}
