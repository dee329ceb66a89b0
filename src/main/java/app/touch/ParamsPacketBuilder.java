/*
 * Assembles the full parameter upload for a profile. It writes the handshake block, then a
 * one-byte record count, a two-byte body length and the body. The body joins mouse, direction,
 * motion and key records from their own builders, then global-config shortcut records written
 * here, then a USB marker. Only the sub-builders' records add to the count; the shortcut and
 * marker bytes lengthen the body without counting. setParams must be called before buildPacket,
 * and the selected device in HJDeviceManager decides which optional sections appear.
 */
package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.KeyCodeTable;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.GlobalConfigBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

import java.util.ArrayList;

public class ParamsPacketBuilder {

    /**
     * Passed to the handshake as its profile byte.
     */
    private int type;

    /**
     * The handshake slot byte; it stays 0 unless setSlot is called.
     */
    private int slot;
    private String profileName;
    private ParamsBean params;
    private KeyCodeTable keyMapper = new KeyCodeTable();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public ParamsBean getParams() {
        return params;
    }

    public byte[] buildPacket(){
        int count = 0;
        // IdSet is cleared before any sub-builder runs, so each build starts from an empty set.
        IdSet.clear();
        ByteBuffer2 buffer = new ByteBuffer2(500);
        // handshake packet
        HandshakePacketBuilder builder = new HandshakePacketBuilder(this.type, this.slot);
        PacketBuffer packetBuffer = builder.buildPacket();
        buffer.putBytes(packetBuffer.getData());

        // The body is built in its own buffer so its size is known before the count and length are
        // written after the handshake.
        ByteBuffer2 buffer2 = new ByteBuffer2(500);
        //mouse packet
        if(!DeviceNameUtils.isCurrentTmax() && params.getMouse() != null){
            MouseBean mouse = params.getMouse();
            MousePacketBuilder mPb = new MousePacketBuilder(mouse);
            packetBuffer = mPb.build();
            buffer2.putBytes(packetBuffer.getData());
            count+=packetBuffer.getCount();
        }
        // directions packet
        if(params.getDirection() != null){
            DirectionBean dir = params.getDirection();
            DirectionPacketBuilder dPb = new DirectionPacketBuilder(dir);
            packetBuffer = dPb.buildPacket();
            buffer2.putBytes(packetBuffer.getData());
            count+=packetBuffer.getCount();
        }
        // motion packet
        if(params.getMotions()!=null){
            ArrayList<MotionBean> motions = params.getMotions();
            if(motions.size() > 0){
                MotionPacketBuilder moPb = new MotionPacketBuilder(motions);
                packetBuffer = moPb.build();
                buffer2.putBytes(packetBuffer.getData());
                count+=packetBuffer.getCount();
            }
        }
        // keys packet
        final HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if(params.getKeys() != null){
            ArrayList<KeyBean> keys = params.getKeys();
            if(keys.size() > 0){
                final KeyPacketBuilder kPb = new KeyPacketBuilder(keys, params.getGlobalConfigBean());
                // Motions go to the key builder only when the list is non-empty, matching the
                // motion section above.
                if(params.getMotions()!=null){
                    ArrayList<MotionBean> motions = params.getMotions();
                    if(motions.size() > 0){
                        kPb.setMotions(motions);
                    }
                }
                packetBuffer = kPb.build();
                buffer2.putBytes(packetBuffer.getData());
                count+=packetBuffer.getCount();

                GlobalConfigBean globalConfigBean =  params.getGlobalConfigBean();

                //按键连续点击
                final DeviceVersionBean version_v8_2 = new DeviceVersionBean(8, 2)
                                                    .setV_git(844);
                // The repeat-click shortcut needs firmware at or above 8.2 with git 844. Its
                // record is the key code followed by 0x85, and K5 devices add a trailing 1.
                if(hjDevice.getDeviceVersion().compareTo(version_v8_2) >= 0){
                    int autoClickVal = globalConfigBean.getRepeatClickSwitch();
                    if (autoClickVal>0){
                        writeKeyCode(buffer2, autoClickVal);
                        buffer2.putByte(0x85);
                        if(hjDevice.isK5()) {
                            buffer2.putByte(1);
                        }
                    }
                }

                /**
                 *  K5 配置项
                 */
                if(hjDevice.isK5()) {
                    // In this K5-only section, each shortcut is written only when its key code is
                    // positive. The exceptions are stand, squat and down below, whose keys are
                    // written without that check.
                    int autoLockClickMouse = globalConfigBean.getShowMouseSwitch();
                    if (autoLockClickMouse>0){
                        writeKeyCode(buffer2, autoLockClickMouse);
                        buffer2.putByte(0x81);
                        buffer2.putByte(1); // 需要发送的指令数
                    }

                    //自定义开镜
                    int shootAdvance = globalConfigBean.getShootAdvanceSwitch();
                    if (shootAdvance > 0){
                        writeKeyCode(buffer2, shootAdvance);
                        buffer2.putByte(0x89);
                        buffer2.putByte(1); // 需要发送的指令数
                    }

                    //多段射击
                    if(globalConfigBean.getVolumeShortcut()>0){
                        // All four multi-shot shortcuts use 0x87 and differ by their last byte:
                        // volume 2, repeat 1, interval 4, light 3.
                        writeKeyCode(buffer2, globalConfigBean.getVolumeShortcut());
                        buffer2.putByte(0x87);//多段射击
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(2);
                    }
                    if(globalConfigBean.getRepeatShortcut()>0){
                        writeKeyCode(buffer2, globalConfigBean.getRepeatShortcut());
                        buffer2.putByte(0x87);//多段射击
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(1);
                    }
                    if(globalConfigBean.getIntervalShortcut()>0){
                        writeKeyCode(buffer2, globalConfigBean.getIntervalShortcut());
                        buffer2.putByte(0x87);//多段射击
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(4);
                    }
                    if(globalConfigBean.getLightShortcut()>0){
                        writeKeyCode(buffer2, globalConfigBean.getLightShortcut());
                        buffer2.putByte(0x87);//多段射击
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(3);
                    }

                    //非AI模式时写入站蹲趴
                    if(!HjApp.getInstance().getRuntimeState().isDetecting()) {
                        // Stand, squat and down use 0x88 with selectors 0, 1 and 2, and they are
                        // left out while the runtime state reports detecting.
                        MelvivanLog.debug("非AI模式 写入站蹲趴");
                        writeKeyCode(buffer2, globalConfigBean.getStandKey());
                        buffer2.putByte(0x88);// 站蹲趴快捷键
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(0);

                        writeKeyCode(buffer2, globalConfigBean.getSquatKey());
                        buffer2.putByte(0x88);// 站蹲趴快捷键
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(1);

                        writeKeyCode(buffer2, globalConfigBean.getDownKey());
                        buffer2.putByte(0x88);// 站蹲趴快捷键
                        buffer2.putByte(1); // 需要发送的指令数
                        buffer2.putByte(2);
                    }
                }
            }
        }
        // USB devices get the 0xF0 0 pair at the end of the body, whether or not any other section
        // was written.
        if(hjDevice.isUsbDevice()) {
            //辅助瞄准标识
            buffer2.putByte(0xF0);
            buffer2.putByte(0);
        }

        // The count holds only the sub-builder totals; for example, a direction without a walk key
        // adds 2.
        buffer.putByte(count);
        // The length is the byte size of everything that follows this short.
        buffer.putShort(buffer2.size());
        buffer.putBytes(buffer2.getBytes(0, buffer2.size()));

        return buffer.getBytes(0, buffer.size());
    }

    /**
     * Key codes in mapKeyCode's table become a 0x81 1 <code> triple, so keycode 28 gives 0x81 0x01
     * 0xF0. Any other key becomes 0x84 and its KeyCodeTable value. The caller then appends the
     * record's own opcode.
     */
    private void writeKeyCode(ByteBuffer2 buffer2, int keycode) {
        int mapToValue = mapKeyCode(keycode);
        if (mapToValue > 0) {
            buffer2.putByte(0x81);
            buffer2.putByte(1); // 需要发送的指令数
            buffer2.putByte(mapToValue);
        }else {
            buffer2.putByte(0x84);
            buffer2.putByte(keyMapper.getMappedValue(keycode));
        }
    }

    /**
     * Returns the four support attributes of the first key of type 0x14, each cast to a byte, or
     * four zero bytes if no such key exists. Params must be set and hold a non-null key list.
     */
    public byte[] getSupportBytes(){
        for (KeyBean keyBean: params.getKeys()){
            if (keyBean.getType() == 0x14){
                return new byte[]{(byte)keyBean.getAttribute().getSupport1(),
                        (byte)keyBean.getAttribute().getSupport2(),
                        (byte)keyBean.getAttribute().getSupport3(),
                        (byte)keyBean.getAttribute().getSupport4(),
                };
            }
        }

        return new byte[4];
    }

    /**
     * 快捷键 mapping，未映射时返回 0
     */
    private int mapKeyCode(int ikeycode) {
        // Only the ten listed codes are mapped; 28 and 29 map to 0xF0 and 0xF1 rather than
        // extending the 0x01 to 0x08 run.
        switch (ikeycode) {
            case 25: return 0x01;
            case 26: return 0x02;
            case 27: return 0x03;
            case 28: return 0xF0;
            case 29: return 0xF1;
            case 34: return 0x04;
            case 35: return 0x05;
            case 36: return 0x06;
            case 37: return 0x07;
            case 38: return 0x08;
            default: return  0;
        }
    }
}
