/*
 * Handles module 1 command 0x17 by storing the first payload byte as the keyboard state size, then
 * posting that same state object on the default EventBus.
 */
package app.touch;

import org.greenrobot.eventbus.EventBus;

public class StatusParser extends BaseParser {
    public StatusParser() {
        super(1, 0x17);
    }

    @Override
    public void handle(byte[] packet, HjUsbConnection context) {
        byte[] data = getPayload(packet);
        context.getKeyboardState().size = data[0];
        EventBus.getDefault().post(context.getKeyboardState());
    }
}
