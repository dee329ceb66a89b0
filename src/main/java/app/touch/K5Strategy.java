package app.touch;

import android.content.Context;

import com.melvivan.utman.hjdevice.HJDevice;

/**
 * Strategy of mode 3, a mode-0 device on USB (the K5): ConfigTransfer sends its key map over the
 * USB connection.
 */
public class K5Strategy extends UtmanStrategy {

    public K5Strategy(Context context, HJDevice device, String packageName) {
        super(context, device, packageName);
    }

    @Override
    public int getMode() {
        return 3;
    }
}
