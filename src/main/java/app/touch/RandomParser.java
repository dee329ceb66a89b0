/*
 * Handles module 1 command 0x1D by logging the payload and, when it has at least 14 bytes, setting
 * the strategy's fire level from unsigned byte 10.
 */
package app.touch;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;

public class RandomParser extends BaseParser {

    public RandomParser() {
        super(1, 0x1D);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        byte[] ar = getPayload(frame);
        K5ConnectionStrategy strategy = (K5ConnectionStrategy) context.getDataHandler();
        MelvivanLog.info("random:" + BytesFormatter.toArrayString(ar, true));
        if (ar.length >= 14) {
            int pressLevel = 0xFF & ar[10];
            strategy.setFireLevel(pressLevel);
            int autoPress = 0xFF & ar[13];
            // Unsigned byte 13 turns the switch on at 5 or more, so 7 means on and 4 means off.
            strategy.setSwitchOn(autoPress >= 5);
        }
    }
}
