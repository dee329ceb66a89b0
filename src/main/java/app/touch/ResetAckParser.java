/*
 * Handles module 1 command 0x1F by resetting the shared CursorManager cursor when the first
 * payload byte is 0.
 */
package app.touch;

public class ResetAckParser extends BaseParser {
    public ResetAckParser() {
        super(1, 0x1F);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection receiver) {
        byte[] value = getPayload(frame);
        if (value[0] == 0) {
            CursorManager.getInstance().resetCursor();
        }
    }
}
