/*
 * Handles module 1 command 0x05 by reading the first payload byte as an unsigned interval and
 * posting it as IntervalEvent type 2.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import org.greenrobot.eventbus.EventBus;

public class WorkIntervalParser extends BaseParser {
    public WorkIntervalParser() {
        super(0x01, 0x05);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection receiver) {
        int value = 0xff & getPayload(frame)[0];
        MelvivanLog.info("DeviceWorkInterval:"+ value);
        EventBus.getDefault().post(new IntervalEvent(2,value));
    }
}
