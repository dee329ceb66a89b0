/*
 * A V2D3Strategy variant whose only change is to build a LegacyProtocol on the connection's device
 * when the protocol is created.
 */
package app.touch;

public class LegacyProtocolStrategy extends V2D3Strategy {
    public LegacyProtocolStrategy(com.melvivan.utman.hjdevice.DeviceConnection connection) {
        super(connection);
    }

    @Override
    protected void createProtocol(com.melvivan.utman.hjdevice.DeviceConnection connection) {
        protocol = new LegacyProtocol(connection.getDevice());
    }
}
