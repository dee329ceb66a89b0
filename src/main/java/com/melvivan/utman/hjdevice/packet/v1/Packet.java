/*
 * Builds an outgoing frame: start byte 103, total length, command, payload written through the
 * protected buffer, then computeChecksum appends a sum byte.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import app.touch.ByteBuffer2;

public class Packet {
    protected int length;
    protected ByteBuffer2 buffer;

    public Packet(int commond, int property) {
        // Length counts the whole frame; with property 2 it is 6: 3 header bytes, 2 payload bytes
        // and the checksum.
        length = 4 + property;
        buffer = new ByteBuffer2(length);
        this.buffer.put(103);
        this.buffer.put(length);
        this.buffer.put(commond);
    }

    public int getCommand() {
        return buffer.get(2);
    }

    public byte[] getBytes() {
        return buffer.getBytes(0, this.buffer.size());
    }

    /**
     * Sums every byte written so far, wrapping to a byte, and appends it; a frame with 103, 4 and
     * 1 gets 108. Call it once, after the payload.
     */
    public void computeChecksum() {
        byte checksum = 0;

        for (int i = 0; i < buffer.size(); ++i) {
            checksum += buffer.get(i);
        }

        this.buffer.put(checksum);
    }

    public int getType() {
        return getCommand();
    }
}
