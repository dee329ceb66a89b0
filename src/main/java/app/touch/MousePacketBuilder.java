/*
 * Encodes a single mouse binding: a 0x81 record with the converted centre and move speed, followed
 * on devices other than K5 by a fixed four-byte record. The packet count rises by two on every
 * device, including K5, where the second record is not written.
 */
package app.touch;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.PointBean;

public class MousePacketBuilder {
    private MouseBean mouseBean;
    private PacketBuffer packets;

    public MousePacketBuilder(MouseBean mouseBean) {
        this.mouseBean = mouseBean;
        this.packets = new PacketBuffer();
    }

    public PacketBuffer build() {
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        ByteBuffer2 buffer = new ByteBuffer2(280);
        buffer.putByte(0x81);
        buffer.putByte(0);
        buffer.putByte(1);
        PointBean point = BaseBean.devicePointTransform(
                new PointBean(mouseBean.getOriginCenterX(), mouseBean.getOriginCenterY()));
        buffer.putWord(point.getX());
        buffer.putWord(point.getY());
        buffer.putWord(mouseBean.getMoveSpeed());
        packets.increment();
        if (!device.isK5()) {
            buffer.putByte(0x81);
            buffer.putByte(1);
            buffer.putByte(3);
            buffer.putByte(0x81);
        }
        // Counted whether or not the tail above was written.
        packets.increment();
        packets.setData(buffer.copyRange(0, buffer.size()));
        return packets;
    }

}
