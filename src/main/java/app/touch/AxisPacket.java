package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 packet with the eight key-map values of setKeyMappingValues, one byte each.
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class AxisPacket extends Packet {

    public AxisPacket(int leftX, int leftY, int rightX, int rightY, int lt, int rt, int hatX, int hatY) {
        super(0, 8);
        for (int value : new int[]{leftX, leftY, rightX, rightY, lt, rt, hatX, hatY}) {
            buffer.put(value);
        }
        computeChecksum();
    }
}
