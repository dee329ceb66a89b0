package app.touch;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDevice;

/**
 * V2 protocol of the D3 family: also parses the two reads of requestInitInfo, the remaining space
 * (channel F) and the pressure-gun parameters (the ack channel, where they are also written).
 */
public class V2D3Protocol extends V2Protocol {

    public V2D3Protocol(HJDevice device) {
        super(device);
    }

    @Override
    protected void registerHandlers() {
        handlers.put(BleUuids.oadCharacteristic2103, new SpaceReadParser());
        handlers.put(BleUuids.oadCharacteristic2010, new PressureParamParser());
    }
}
