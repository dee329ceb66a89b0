/*
 * Handles module 2 command 0x50 by building the device version from image byte 6, major byte 7,
 * minor byte 8 and a two-byte patch at 9, then storing it and reporting it as an analytics event.
 */
package app.touch;

import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.umeng.analytics.MobclickAgent;

public class VersionParser extends BaseParser {

    public VersionParser() {
        super(2, 0x50);
    }
    
    @Override
    public void handle(byte[] packet, HjUsbConnection context) {
        byte img = packet[6];
        byte major = packet[7];
        byte minor = packet[8];
        int patch = readInt(packet, 9);
        DeviceVersionBean version = new DeviceVersionBean(major, minor, patch);
        version.setImg(img);
        context.getHjDevice().setDeviceVersion(version);
        MobclickAgent.onEvent(HjApp.getInstance(), "D5Version", version.toString());
        // The version is stored before notifyConnected runs, so anything it triggers can read
        // getDeviceVersion.
        context.notifyConnected();
    }
}
