/*
 * Base for frame handlers: each one fixes its (module, command) key when it is constructed and
 * reads its payload through the helpers below.
 */
package app.touch;

import java.util.Arrays;

public abstract class BaseParser implements PacketHandler {

    Command command;
    public BaseParser(int module, int cmd) {
        command = new Command(module, cmd);
    }

    @Override
    public Command getCommand() {
        return command;
    }

    protected int readInt(byte[] packet, int start) {
        return ByteUtils2.toInt(packet[start], packet[start + 1]);
    }

    /**
     * The two-byte value at offset 2 is the exclusive end index, not a length. An end of 9 yields
     * bytes 6 to 8, and any end below 6 yields an empty array.
     */
    protected byte[] getPayload(byte[] packet) {
        int end = readInt(packet, 2);
        return Arrays.copyOfRange(packet, 6, Math.max(end, 6));
    }
}
