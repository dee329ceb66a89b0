package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 request that ends the setup sequence of BaseStrategy.initDevice.
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class ClosePacket extends Packet {

    public ClosePacket() {
        super(0, 0);
        computeChecksum();
    }
}
