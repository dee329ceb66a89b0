package com.melvivan.utman.hjdevice.packet.v1;

/**
 * Encoder of outgoing v1 packets held by each DeviceConnection. Packets frame and checksum
 * themselves (see Packet), so it has no work of its own yet.
 */
public class PacketEncoder {
}
