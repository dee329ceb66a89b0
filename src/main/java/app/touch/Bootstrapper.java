package app.touch;

import android.content.Context;

import com.melvivan.utman.hjdevice.HJDeviceManager;

/**
 * Starts the USB connection of the device service when a USB accessory or device is attached.
 */
public class Bootstrapper {

    public void initialize(Context context) {
        if (UsbUtils.findAccessory(context) != null || UsbUtils.findDevice(context) != null) {
            HJDeviceManager.getInstance().startUsbConnection(context);
        }
    }
}
