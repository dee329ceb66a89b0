package common;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.DeviceConnection;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

import app.touch.ByteBuffer2;
import app.touch.ByteUtils3;

/**
 * Base of the v1 command handlers whose frame content the tree does not describe: the frame is
 * logged and nothing else is done with it.
 */
public class LoggingCommandHandler implements PacketHandler {
    private final int command;

    protected LoggingCommandHandler(int command) {
        this.command = command;
    }

    @Override
    public int getCommand() {
        return command;
    }

    @Override
    public void parse(ByteBuffer2 buffer, DeviceConnection connection) {
        MelvivanLog.info("PacketParser", "command %d: %s", command, ByteUtils3.toHexString(buffer.getBytes(0, buffer.size())));
    }

    @Override
    public String getDescription() {
        return "command " + command;
    }
}
