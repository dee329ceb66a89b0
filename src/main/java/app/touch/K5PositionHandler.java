package app.touch;

import com.melvivan.base.utils.MelvivanLog;

public class K5PositionHandler extends BaseParser {
    public K5PositionHandler() {
        super(1, 30);
    }

    @Override
    public void handle(byte[] bytes, HjUsbConnection connection) {
        // The payload needs at least five bytes: X from bytes 0 and 1, Y from 2 and 3, rotation at
        // 4.
        byte[] data = getPayload(bytes);
        int posX = ByteUtils2.toInt(data[0], data[1]);
        int posY = ByteUtils2.toInt(data[2], data[3]);
        MelvivanLog.debug("K5X:" + posX + ",K5Y:" + posY);
        CursorManager.getInstance().showCursor(posX, posY);
        byte rotation = data[4];
        // Any nonzero rotation byte is passed on as 1.
        CursorManager.getInstance().setRotation(rotation == 0 ? 0 : 1);
    }
}
