package app.touch;

import org.greenrobot.eventbus.EventBus;

public class DfuIndexHandler extends BaseParser {

    public DfuIndexHandler() {
        super(3, 84);
    }

    @Override
    public void handle(byte[] bytes, HjUsbConnection connection) {
        // Bytes 6 and 7 are the first two after the 6-byte packet header, low then high, the order
        // OadCommand writes its index in. Replies shorter than 8 bytes throw.
        DfuIndexEvent event = new DfuIndexEvent(bytes[6], bytes[7]);
        EventBus.getDefault().post(event);
    }
}
