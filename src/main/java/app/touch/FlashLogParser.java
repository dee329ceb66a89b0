/*
 * Handles module 2 command 0x52 by turning the payload into text and posting it as a FlashLogEvent
 * log on the default EventBus.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

import org.greenrobot.eventbus.EventBus;

public class FlashLogParser extends BaseParser {
    private String terminator = new String(new byte[]{0x00});
    public FlashLogParser() {
        super(2, 0x52);
    }
    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        // The payload is decoded with the platform default charset, and replace removes every NUL
        // character, not only a trailing one.
        byte[] ba = getPayload(frame);
        //remove the terminator
        String msg = new String(ba).replace(terminator,"");

        MelvivanLog.info("Flashlog:"+msg+ " len:"+ba.length);
        FlashLogEvent event = new FlashLogEvent();
        event.setLog(msg);
        EventBus.getDefault().post(event);
    }
}
