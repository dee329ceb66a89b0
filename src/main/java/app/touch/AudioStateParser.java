/*
 * Handles module 1 command 0x41 by storing the first payload byte as the audio state on the
 * connection's K5ConnectionStrategy, then logging it.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;

public class AudioStateParser extends BaseParser {

    public AudioStateParser() {
        super(1, 0x41);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        byte[] ar = getPayload(frame);
        K5ConnectionStrategy strategy = (K5ConnectionStrategy) context.getDataHandler();
        strategy.setAudioState(ar[0]);
        MelvivanLog.info("audio state:"+ar[0]);
    }
}
