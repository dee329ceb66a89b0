package app.touch;

public class K5GunConfigCommand extends UsbPacket {
    public K5GunConfigCommand(GunConfig config) {
        super(1, 17, config.index, config.isSupport, config.isRepeat, config.power0, config.power1, config.power2);
    }
}
