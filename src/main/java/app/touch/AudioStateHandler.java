package app.touch;

import com.melvivan.base.utils.MelvivanLog;

public class AudioStateHandler extends BaseParser {

    public AudioStateHandler() {
        super(4, 118);
    }

    @Override
    public void handle(byte[] bytes, HjUsbConnection connection) {
        byte[] data = getPayload(bytes);
        // The connection's data handler must be a K5ConnectionStrategy or this cast throws.
        // setAudioState also sends a SetAudioCommand, and a data[0] above 127 arrives as a
        // negative value.
        K5ConnectionStrategy myDataHandler = (K5ConnectionStrategy) connection.getDataHandler();
        myDataHandler.setAudioState(data[0]);
        MelvivanLog.info("audio state:" + data[0]);

    }
}
