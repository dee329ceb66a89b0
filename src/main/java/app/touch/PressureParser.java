/*
 * Handles module 1 command 0x23 pressure readbacks by posting payload byte 1 as a ValueHolder2,
 * unless it matches the value last set with setPendingValue.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import org.greenrobot.eventbus.EventBus;

public class PressureParser extends BaseParser {

    /**
     * -1 means nothing is pending, and it never equals an unsigned byte. volatile makes a value
     * set from another thread visible to handle.
     */
    private volatile int pendingValue = -1;

    public PressureParser() {
        super(1, 0x23);
    }

    public void setPendingValue(int value) {
        pendingValue = value;
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        byte[] ba = getPayload(frame);
        byte actual = ba[1];
        MelvivanLog.info("K5读取到的压枪值：" + actual + ",向K5写入的值:" + pendingValue);
        // The comparison is unsigned, so a pending 200 matches a byte of -56 and that frame posts
        // nothing. Either way, the pending value is cleared after one frame.
        if (pendingValue == (actual & 0xFF)) {
            pendingValue = -1;
            return;
        }
        pendingValue = -1;
        ValueHolder2 event = new ValueHolder2();
        event.value = actual;
        EventBus.getDefault().post(event);
    }
}
