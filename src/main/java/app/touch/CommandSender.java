/*
 * Routes a built macro to the selected device. USB devices get it through the stub binder's USB
 * connection data handler, and K3-family devices get it through their V2XiaoyaoStrategy touch
 * connection; any other case yields an error code. Each call looks up the selected device again
 * from HJDeviceManager.
 */
package app.touch;

import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;

public class CommandSender {

    /**
     * 获取当前 K3 系列设备的触控连接
     */
    public V2XiaoyaoStrategy getConnection() {
        // Returns null unless a K3-family device is selected and its touch strategy is a
        // V2XiaoyaoStrategy.
        HJDevice hjDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (hjDevice != null && DeviceNameUtils.isK3FamilyName(hjDevice.getDeviceName())) {
            BaseStrategy touchStrategy = HJDeviceManager.getInstance().getStubBinder().getDeviceConnection(hjDevice).getStrategy();
            if (touchStrategy instanceof V2XiaoyaoStrategy) {
                return (V2XiaoyaoStrategy) touchStrategy;
            }
        }

        return null;
    }
  
    /**
     * 发送宏指令
     */
    public int sendCommand(MacroPacketBuilder macroPacketBuilder) {
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        // The USB path returns 0 even when getUsbConnection gives null and nothing is sent; the
        // macro id goes as the first argument to sendRaw.
        if (device != null && device.isUsbDevice()) {
            final HjUsbConnection connection = HJDeviceManager.getInstance().getStubBinder().getUsbConnection();
            if (connection != null) {
                connection.getDataHandler().sendRaw((byte) macroPacketBuilder.getMacroId(), macroPacketBuilder.buildPacket());
            }
            return 0;
        }

        // getConnection resolves the device and strategy again for the write; writeBytes gets the
        // packet, the 5000 and the macro id, and its return value becomes the result.
        if(getConnection() != null){
            return getConnection().writeBytes(macroPacketBuilder.buildPacket(), 5000, (byte)macroPacketBuilder.getMacroId());
        }
        
        // -97 means there is neither a USB device nor a K3 touch strategy, which includes the case
        // where no device is selected.
        return -97;
    }
  
}
