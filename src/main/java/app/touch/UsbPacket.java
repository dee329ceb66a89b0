package app.touch;

/**
 * Packet layout is 0xE3 0xE3, a two-byte length, target, command, then data. The length counts the
 * 6 header bytes plus the data.
 */
public class UsbPacket {
    protected Command command;
    protected int length;
    protected ByteBuffer2 buffer;

    /**
     * Each int keeps only its low 8 bits, so 300 is sent as 44.
     */
    public UsbPacket(int target, int command, int... data) {

        this(target, command, intsToBytes(data));
    }

    private static byte[] intsToBytes(int[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    public UsbPacket(int target, int command, byte... data) {
        this.command = new Command(target, command);
        // For example, three data bytes give a length of 9.
        length = data.length + 6;
        buffer = new ByteBuffer2(length);
        buffer.putByte((byte) 0xE3);
        buffer.putByte((byte) 0xE3);
        buffer.putShort(length);
        buffer.putByte(target);
        buffer.putByte(command);
        buffer.putBytes(data);
    }


    /**
     * Prefixes a 4-byte header: the total frame length, low byte first, then 0x02 0x02. A 9-byte
     * packet becomes a 13-byte frame starting 13, 0.
     */
    public byte[] toFrame() {
        byte[] bytes = new byte[length + 4];
        bytes[0] = (byte) (bytes.length & 0xFF);
        bytes[1] = (byte) (bytes.length >> 8 & 0xFF);
        bytes[2] = (byte) 0x2;
        bytes[3] = (byte) 0x2;
        System.arraycopy(buffer.getBytes(0, length), 0, bytes, 4, length);
        return bytes;
    }


    protected static byte highByte(int value) {
        return ByteUtils2.highByte(value);

    }

    protected static byte lowByte(int value) {
        return ByteUtils2.lowByte(value);

    }



    protected static byte byteOf(int value, int position) {
        return ByteUtils2.byteAt(value, position);
    }

    @Override
    public String toString() {
        return "UsbPacket{" +
                "mBuffer=" + ByteUtils2.toHexString(buffer.getBytes(0, buffer.size())) +
                ", command=" + command +
                '}';
    }
}
