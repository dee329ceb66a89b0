// Stand-in for the USB cable between the phone and the gamepad: it shadows the phone's UsbDeviceConnection, handing
// the app's bulk transfers to the attached Gamepad and the pad's replies back to the app's reads.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class UsbCable extends ShadowUsbDeviceConnection {
    /** The pad this connection was opened to, and its port; once it is unplugged, the connection reaches nothing. */
    private final Gamepad opened = Gamepad.plugged;
    private final UsbDevice port = opened == null ? null : opened.port;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        Gamepad pad = opened == Gamepad.plugged && port == opened.port ? opened : null;
        if (pad != null && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            pad.fromPhone(Arrays.copyOf(buffer, length));
            return length;
        }
        try {
            if (pad == null) { // unplugged: nothing comes within the timeout
                Thread.sleep(timeout);
                return -1;
            }
            byte[] reply = pad.toPhone.poll(timeout, TimeUnit.MILLISECONDS);
            if (reply == null) {
                return -1;
            }
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
