/*
 * Handles module 1 command 0x15 by copying the first four payload bytes into the connection's
 * keyboard state values, without posting any event.
 */
package app.touch;

public class StatusArrayParser extends BaseParser {
    public StatusArrayParser() {
        super(1, 0x15);
    }

    @Override
    public void handle(byte[] packet, HjUsbConnection context) {
        byte[] data = getPayload(packet);
        context.getKeyboardState().values[0] = data[0];
        context.getKeyboardState().values[1] = data[1];
        context.getKeyboardState().values[2] = data[2];
        context.getKeyboardState().values[3] = data[3];
    }
}
