/*
 * Handles module 1 command 0x06 by reading the first payload byte as an unsigned interval from 0
 * to 255 and posting it as IntervalEvent type 1.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import org.greenrobot.eventbus.EventBus;

public class MouseIntervalParser extends BaseParser {
    public MouseIntervalParser() {
        super(1, 0x06);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection receiver) {
        int value = 0xff & getPayload(frame)[0];
        MelvivanLog.info("MouseWorkInterval:"+ value);
        EventBus.getDefault().post(new IntervalEvent(1,value));
    }
}
