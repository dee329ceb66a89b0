/*
 * Encodes a DirectionBean into a PacketBuffer. It writes one 0x83 record with the four direction
 * keys mapped through KeyCodeTable, the center converted to device coordinates and the radius. A
 * 0x84 walk-key record may follow. ParamsPacketBuilder adds the PacketBuffer's count to its
 * overall record count.
 */
package app.touch;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.KeyCodeTable;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.PointBean;

/**
 * 方向数据构建
 *
 */

public class DirectionPacketBuilder {

    private KeyCodeTable encoder;
    private PacketBuffer packet;
    private DirectionBean direction;

    /**
     * Each builder owns one PacketBuffer, so calling buildPacket twice on the same instance keeps
     * adding to the same count.
     */
    public DirectionPacketBuilder(DirectionBean direction) {
        this.direction = direction;
        packet = new PacketBuffer();
        encoder = new KeyCodeTable();
    }

    public PacketBuffer buildPacket() {
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();

        ByteBuffer2 buffer = new ByteBuffer2(280);
        buffer.putByte(0x83);
        // Keys go out clockwise from up: up, right, down, left.
        buffer.putByte(encoder.getMappedValue(direction.getUp()));
        buffer.putByte(encoder.getMappedValue(direction.getRight()));
        buffer.putByte(encoder.getMappedValue(direction.getDown()));
        buffer.putByte(encoder.getMappedValue(direction.getLeft()));
        buffer.putByte(2);
        //设置方向盘的位置和半径
        PointBean directionCenter = BaseBean.devicePointTransform(new PointBean(direction.getOriginCenterX(), direction.getOriginCenterY()));
        buffer.putShort(directionCenter.getX());
        buffer.putShort(directionCenter.getY());

        // The radius is scaled by transformRForDirection, separately from the center's
        // devicePointTransform.
        buffer.putShort(BaseBean.transformRForDirection(direction.getR()));
        packet.increment();

        // The walk record is written only for a positive walk key code, and hjDevice is read only
        // on this branch.
        if (direction.getKeycode_walk() > 0){
            buffer.putByte(0x84);
            buffer.putByte(encoder.getMappedValue(direction.getKeycode_walk()));
            buffer.putByte(0x82);
            // 设备类型 387 需要再写一次 0x82
            if(hjDevice.getDeviceType() == 387){
                buffer.putByte(0x82);
            }

            packet.increment();
        }

        byte[] data = buffer.getBytes(0, buffer.size());

        packet.setData(data);
        // This last increment means a fresh builder ends with a count of 2 without a walk key and
        // 3 with one.
        packet.increment();

        return packet;
    }
}
