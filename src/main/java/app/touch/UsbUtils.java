package app.touch;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class UsbUtils {
    /**
     * Returns the first attached accessory, or null when the service is missing or the list is
     * null or empty.
     */
    public static UsbAccessory findAccessory(Context context) {
        UsbManager manager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        UsbAccessory[] accessories = manager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            return null;
        }

        return accessories[0];

    }

    /**
     * HashMap has no defined order, so with several devices any one of them may be returned;
     * returns null when there are none.
     */
    public static UsbDevice findDevice(Context context) {
        UsbManager manager = getUsbManager(context);
        if (manager == null) {
            return null;
        }
        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        if (devices == null || devices.size() == 0) {
            return null;
        }
        return devices.get(devices.keySet().toArray()[0]);
    }

    public static UsbManager getUsbManager(Context context) {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
