/*
 * Handles module 2 command 0x51 by reading an int from the start of the payload as the flash log
 * length. It stores that length as the strategy's sub level and posts it in a FlashLogEvent on the
 * default EventBus.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import org.greenrobot.eventbus.EventBus;

public class FlashLengthParser extends BaseParser {

    public FlashLengthParser() {
        super(2, 0x51);
    }
    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        byte[] ba = getPayload(frame);
        K5ConnectionStrategy strategy = (K5ConnectionStrategy) context.getDataHandler();
        int length = ByteUtils3.readInt(ba,0);
        MelvivanLog.info("flashLength:"+length);
        strategy.setSubLevel(length);
        FlashLogEvent event = new FlashLogEvent();
        event.setLength(length);
        EventBus.getDefault().post(event);
    }
}
