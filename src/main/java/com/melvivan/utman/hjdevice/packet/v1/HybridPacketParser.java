package com.melvivan.utman.hjdevice.packet.v1;

/**
 * Packet parser of the hybrid pad (device type 5); it handles the same commands as PacketParser.
 */
public class HybridPacketParser extends PacketParser {
}
