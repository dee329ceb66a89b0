/*
 * A V2XiaoyaoStrategy variant with one change: it uses a hook-based protocol whose handler
 * registration maps the HID report characteristic to a LegacyCommandHandler. Channel discovery and
 * the chunked write paths are inherited unchanged.
 */
package app.touch;

import com.melvivan.utman.hjdevice.BleUuids;

public class LegacyProtocolStrategyExt extends V2XiaoyaoStrategy {

    public LegacyProtocolStrategyExt(com.melvivan.utman.hjdevice.DeviceConnection connection) {
        super(connection);
    }

    /**
     * 创建协议，并为报告通道注册命令处理器
     */
    @Override
    protected void createProtocol(com.melvivan.utman.hjdevice.DeviceConnection connection) {
        protocol = new LegacyProtocolWithHooks(connection.getDevice()) {
            @Override
            protected void registerHandlers() {
                this.handlers.put(BleUuids.hidReportCharacteristic, new LegacyCommandHandler());
            }
        };
    }
}
