package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 request that sets the connect type.
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class ConnectTypePacket extends Packet {

    public ConnectTypePacket(int connectType) {
        super(0, 1);
        buffer.put(connectType);
        computeChecksum();
    }
}
