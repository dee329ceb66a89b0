package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 request for firmware information; the one byte says which part (0, 2 or 4).
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class FirmwareInfoPacket extends Packet {

    public FirmwareInfoPacket(int part) {
        super(0, 1);
        buffer.put(part);
        computeChecksum();
    }
}
