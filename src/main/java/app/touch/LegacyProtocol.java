package app.touch;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDevice;

/**
 * D3 protocol that also takes legacy command frames on the report channel.
 */
public class LegacyProtocol extends V2D3Protocol {

    public LegacyProtocol(HJDevice device) {
        super(device);
    }

    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        handlers.put(BleUuids.hidReportCharacteristic, new LegacyCommandHandler());
    }
}
