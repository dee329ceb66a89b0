/*
 * Empty base type for ConfigPacket; it holds no state.
 */
package com.melvivan.utman.hjdevice.packet.v1;

public class PacketBase {
    public PacketBase() {
    }
}
