/*
 * Encodes a list of motions into one byte stream. Each motion gets one record, plus an optional
 * record for its lock_run key; every record is counted in a PacketBuffer, which receives the
 * written bytes and is returned.
 */
package app.touch;

import com.melvivan.utman.hjdevice.KeyCodeTable;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.PointBean;

import java.util.ArrayList;

public class MotionPacketBuilder {

    private ArrayList<MotionBean> motions;
    private PacketBuffer packets;
    private KeyCodeTable keyCodeMapper;

    public MotionPacketBuilder(ArrayList<MotionBean> motions) {
        this.motions = motions;
        this.packets = new PacketBuffer();
        this.keyCodeMapper = new KeyCodeTable();
    }

    public PacketBuffer build() {
        ByteBuffer2 buffer = new ByteBuffer2(280);
        for (MotionBean mBean : motions) {
            // motionId 1 gives opcode 0x82 and any other id gives 0x86, followed by the converted
            // centre and the transformed radius.
            buffer.putByte(mBean.getMotionId() == 1 ? 0x82 : 0x86);
            PointBean point = BaseBean.devicePointTransform(
                    new PointBean(mBean.getOriginCenterX(), mBean.getOriginCenterY()));
            buffer.putWord(point.getX());
            buffer.putWord(point.getY());
            buffer.putWord(BaseBean.transformRForDirection(mBean.getR()));
            packets.increment();
            // A positive lock_run adds a second counted record, so two motions with one lock_run
            // give a count of 3.
            if (mBean.getAttribute().getLock_run() > 0) {
                //lock_run
                buffer.putByte(0x84);
                buffer.putByte(keyCodeMapper.getMappedValue(mBean.getAttribute().getLock_run()));
                buffer.putByte(0x82);
                packets.increment();
            }
        }
        packets.setData(buffer.copyRange(0, buffer.size()));
        return packets;
    }
}
