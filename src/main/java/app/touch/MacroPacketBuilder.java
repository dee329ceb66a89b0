/*
 * Serializes a MacroUtmanBean into the byte program that CommandSender sends. Each action becomes
 * a press, an optional move and a closing 0x03, with waits in 15 ms units. setMacro must be called
 * before buildPacket. The macro id travels alongside these bytes and is never written into them.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.touchservice.entity.BaseBean;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.entity.PointBean;

import java.util.ArrayList;

/**
 * <p>描述：宏指令构造类</p>
 *
 */
public class MacroPacketBuilder {

    private int macroId;
    private MacroUtmanBean macro;

    public int getMacroId(){
        return this.macroId;
    }

    public void setMacroId(int macroId) {
        this.macroId = macroId;
    }

    public void setMacro(MacroUtmanBean macro) {
        this.macro = macro;
    }

    /**
     * Keeps the actions whose cancelRepeat flag is false, in their original order; these make up
     * the looping tail.
     */
    private ArrayList<MacroKeyBean> filterRepeatable(ArrayList<MacroKeyBean> actions) {
        ArrayList<MacroKeyBean> list = new ArrayList<>();
        for(MacroKeyBean bean : actions){
            if (!bean.getCancelRepeat()){
                list.add(bean);
            }
        }

        return list;
    }

    public byte[] buildPacket() {
        ByteBuffer2 buffer = new ByteBuffer2(500);

        final ArrayList<MacroKeyBean> actions = macro.getActions();
        ArrayList<MacroKeyBean> loopList = filterRepeatable(actions);

        // Every action is written once in full before any loop section.
        writeActions(buffer, actions);

        // In run mode 2, lcmd is the byte offset where the repeated actions start, and it is
        // written after 0x22. For example, if the first pass takes 40 bytes, the loop section ends
        // with 0x22 0x28.
        if (macro.getRunMode() == 2 && loopList.size()>0) {
            int lcmd = buffer.size();
            writeActions(buffer, loopList);
            buffer.putByte(0x22);
            buffer.putByte(lcmd);
            MelvivanLog.debug("push 22 " + lcmd);
        }

        // An empty action list gives an empty array with no 0x00 terminator.
        if (actions.size()>0){
            buffer.putByte(0x00); // 0 is eof
        }

        byte[] data = buffer.getBytes(0, buffer.size());
        MelvivanLog.debug(BytesFormatter.toHexString(data));
        return data;
    }

    protected void writeActions(ByteBuffer2 buffer, ArrayList<MacroKeyBean> actions){
        PointBean tmp;
        for (MacroKeyBean key : actions){

            PointBean last = BaseBean.devicePointTransform(new PointBean(key.getOriginStartX(),
                    key.getOriginStartY()));

            // Waits are stored as 15 ms ticks using integer division, so 100 becomes 6 and any
            // value under 15 becomes 0.
            if (key.getDelay()>0) {
                buffer.putByte(0x20); //INT ITEM
                buffer.putByte(key.getDelay() / 15);
            }

            buffer.putByte(0x01); //PRESS

            buffer.putShort(last.getX());
            buffer.putShort(last.getY());

            // Type 101 holds at the start point. Type 102 waits, moves to the end point and waits
            // again. Any other type writes only the press and the closing 0x03.
            switch (key.getType() ){
                case 101:
                    if (key.getDuration()>0) {
                        buffer.putByte(0x20); //INT ITEM
                        buffer.putByte(key.getDuration() / 15);
                    }
                    break;
                case 102:
                    if (key.getStartDuration()>0) {
                        buffer.putByte(0x20); //INT ITEM
                        buffer.putByte(key.getStartDuration() / 15);
                    }

                    tmp = new PointBean(key.getOriginEndX(), key.getOriginEndY());

                    tmp = BaseBean.devicePointTransform(tmp);

                    buffer.putByte(0x02);  //MOVE

                    // The distance is Euclidean in device coordinates, truncated to an int.
                    int distance = (int)Math.sqrt(Math.pow(tmp.getX()-last.getX(), 2) + Math.pow(tmp.getY() - last.getY(), 2));

                    // Pixels per 15 ms step: a distance of 300 with a slide duration of 100 gives
                    // 300*15/100 = 45. A slide duration of 0 counts as 1 ms.
                    buffer.putByte(distance*15/Math.max(key.getSlideDuration(), 1));

                    buffer.putShort(tmp.getX());
                    buffer.putShort(tmp.getY());

                    if (key.getEndDuration()>0) {
                        buffer.putByte(0x20); //INT ITEM
                        buffer.putByte(key.getEndDuration() / 15);
                    }
                    break;
            }
            // 0x03 closes every action, whatever its type.
            buffer.putByte(0x03);
        }
    }
}
