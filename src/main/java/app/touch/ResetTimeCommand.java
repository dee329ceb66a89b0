package app.touch;

public class ResetTimeCommand extends UsbPacket {

    /**
     * Sends the three low-order bytes of the time followed by a zero byte.
     */
    public ResetTimeCommand(int time) {
        // 0x14 is command 20. A time of 16777216 or more loses its top byte.
        super(1, 0x14, byteOf(time, 0), byteOf(time, 1), byteOf(time, 2), 0);
    }
}
