/*
 * Keeps the base channel setup, but its delayed initDevice only calls device.connect(), and
 * connect-type requests are logged as errors instead of being sent.
 */
package app.touch;

import android.util.Log;

import com.melvivan.utman.hjdevice.DeviceConnection;

public class HyPadStrategy extends BaseStrategy {
    public HyPadStrategy(DeviceConnection device) {
        super(device);
    }

    @Override
    public void initDevice() {
        device.connect();
    }

    @Override
    public void requestConnectType(int s) {
        Log.e("HYpadStrategy","requestConnectType: not supported");
    }
}
