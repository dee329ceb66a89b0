/*
 * Claims module 1 command 0x02 frames so they are dispatched and then ignored.
 */
package app.touch;

public class NoopParser extends BaseParser {

    public NoopParser() {
        super(1, 0x02);
    }

    @Override
    public void handle(byte[] packet, HjUsbConnection context) {
    }
}
