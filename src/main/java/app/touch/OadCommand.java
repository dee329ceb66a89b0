package app.touch;

import com.melvivan.base.utils.MelvivanLog;

public class OadCommand extends UsbPacket {
    public OadCommand(int index, byte[] bytes) {
        super(3, 84, buildOadPayload(index, bytes));
    }

    /**
     * The payload is the index low byte, the high byte, two zeros, then the data. A 16-byte block
     * gives a 20-byte payload and a 26-byte packet.
     */
    private static byte[] buildOadPayload(int index, byte[] bytes) {
        byte[] payload = new byte[bytes.length + 4];
        payload[0] = lowByte(index);
        payload[1] = highByte(index);
        payload[2] = 0;
        payload[3] = 0;
        System.arraycopy(bytes, 0, payload, 4, bytes.length);
        MelvivanLog.info("sendOad:" + ByteUtils2.toHexString(payload));
        return payload;
    }

}
