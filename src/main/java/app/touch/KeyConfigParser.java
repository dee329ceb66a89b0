/*
 * Handles module 1 command 0x15 by building a GunConfig from the payload, putting it into the
 * strategy's config array and posting it on the default EventBus.
 */
package app.touch;

import org.greenrobot.eventbus.EventBus;

public class KeyConfigParser extends BaseParser {

    public KeyConfigParser() {
        super(1, 0x15);
    }

    @Override
    public void handle(byte[] frame, HjUsbConnection context) {
        byte[] ar = getPayload(frame);
        K5ConnectionStrategy strategy = (K5ConnectionStrategy) context.getDataHandler();
        // Payload layout is slot index, support flag, repeat flag, then three unsigned power
        // levels. For example, {2, 1, 0, -56, 0, 0} fills slot 2 with power0 200.
        if (ar.length < 6) {
            return;
        }
        GunConfig[] configs = strategy.getGunConfigs();
        // Frames are dropped when there is no config array or when the index falls outside it.
        if (configs == null || ar[0] < 0 || ar[0] >= configs.length) {
            return;
        }
        GunConfig gun = new GunConfig();
        gun.isSupport = ar[1];
        gun.isRepeat = ar[2];
        gun.power0 = ar[3] & 0xFF;
        gun.power1 = ar[4] & 0xFF;
        gun.power2 = ar[5] & 0xFF;
        configs[ar[0]] = gun;
        gun.index = ar[0];
        EventBus.getDefault().post(gun);
    }
}
