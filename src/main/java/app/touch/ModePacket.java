package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 request that selects a mode (the key map option of the device).
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class ModePacket extends Packet {

    public ModePacket(int mode) {
        super(0, 1);
        buffer.put(mode);
        computeChecksum();
    }
}
