package app.touch;

import com.melvivan.utman.hjdevice.packet.v1.Packet;

/**
 * v1 request for connection parameters: the five values as given, one byte each.
 * The tree names no v1 command byte for it, so it goes out as command 0, which also keeps the
 * request queue from waiting for a reply.
 */
public class ConnParamPacket extends Packet {

    public ConnParamPacket(int minInterval, int maxInterval, int latency, int timeout, int extra) {
        super(0, 5);
        buffer.put(minInterval);
        buffer.put(maxInterval);
        buffer.put(latency);
        buffer.put(timeout);
        buffer.put(extra);
        computeChecksum();
    }
}
