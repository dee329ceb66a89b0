/*
 * Contract for handlers that PacketParser creates reflectively and looks up by the command code
 * returned from getCommand.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import app.touch.ByteBuffer2;
import com.melvivan.utman.hjdevice.DeviceConnection;

public interface PacketHandler {
    int getCommand();

    /**
     *
     * @param buffer command data
     */
    void parse(ByteBuffer2 buffer,  DeviceConnection connection);

    /**
     * @return 命令解释
     */
    String getDescription();
}
