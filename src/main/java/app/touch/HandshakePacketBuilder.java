/*
 * Builds the fixed-layout handshake block that ParamsPacketBuilder places first in every parameter
 * upload. It holds a 0x0102 header, then a config type chosen from the selected device's transport
 * and firmware version, then profile, count, slot and a constant 32-byte description.
 */
package app.touch;

import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

/**
 * 握手链接包
 *
 */

public class HandshakePacketBuilder {

    private int profile;
    private int slot;
    private PacketBuffer packet;
    private byte[] description;

    public HandshakePacketBuilder(int profile, int slot){
        packet = new PacketBuffer();
        this.profile = profile;
        this.slot = slot;
        description = new byte[]{0x64,0x65,0x73,0x63,0x72,0x69,0x70,0x74,0x69,0x6F,0x6E,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
    }

    /**
     * 创建包
     */
    public PacketBuffer buildPacket(){
        ByteBuffer2 buffer = new ByteBuffer2(100);
        buffer.putShort(0x0102); // config

        final HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        final DeviceVersionBean usbVersion = new DeviceVersionBean(8, 10).setV_git(10);

        // Type 0x03 goes only to USB devices whose version compares at or above 8.10 with git 10;
        // other devices get 0x02. A device must be selected when this runs.
        if (hjDevice.isUsbDevice() && hjDevice.getDeviceVersion().compareTo(usbVersion) >= 0) {
            buffer.putByte(0x03);//config type
        } else {
            buffer.putByte(0x02);//config type
        }
        buffer.putByte(profile);//config profile
        buffer.putByte(0x02);//config count
        buffer.putByte(slot);//config slot
        buffer.putBytes(description);

        byte[] data = buffer.getBytes(0, buffer.size());
        // The count is never incremented here, so the handshake adds 0 to any record total.
        packet.setData(data);

        return packet;
    }
}
