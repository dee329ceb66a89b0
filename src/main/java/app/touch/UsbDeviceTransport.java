/*
 * Runs the transport over a USB device in host mode. claimDevice picks the interface whose class,
 * subclass and protocol match fixed values, claims it, sorts its endpoints into one in and one
 * out, then starts the threads. Reads and writes are bulk transfers on those endpoints, with
 * K5ConnectionStrategy handling the data.
 */
package app.touch;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import com.melvivan.base.utils.MelvivanLog;

import java.io.IOException;

public class UsbDeviceTransport extends UsbTransport {
    static private final String TAG = "afv";

    private UsbDeviceConnection deviceConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;

    /**
     * Reused for every read; onReceived copies the bytes out before the next transfer overwrites
     * them.
     */
    private byte[] readBuffer = new byte[256];


    public UsbDeviceTransport(Context context, UsbDevice device, HjUsbConnection connection) {
        super(context, connection);
        // On failure, running stays false, so startReading is skipped and the owner sees isRunning
        // false and reports a disconnect.
        boolean connect = claimDevice(device);
        if (connect) {
            startReading();
        } else {
            onError("could not connect");
        }

    }

    @Override
    protected void readLoop() {
        int ret = 0;
        try {
            // With a 10 ms timeout, an idle endpoint returns zero or less, which ends this loop;
            // ReaderThread then calls readLoop again, so the device is polled about every 10 ms
            // while running.
            for (ret = deviceConnection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 10); (this.inEndpoint != null) && (ret > 0) && this.running; ret = deviceConnection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 10)) {
                onReceived(readBuffer, ret);
            }
        } catch (Exception e) {
            onError("USB Receive Failed " + e.toString() + "\n");
            e.printStackTrace();
            close();
        }
    }

    @Override
    protected void writeBytes(byte[] packet) throws IOException {
        // A negative return value from bulkTransfer raises an IOException, which reports the error
        // and closes the transport.
        int ret = deviceConnection.bulkTransfer(outEndpoint, packet, packet.length, 500);
        if (ret < 0) {
            throw new IOException("bulkTransfer returned " + ret);
        }
    }


    private boolean claimDevice(UsbDevice device) {
        // Created first, so onError in the constructor can use it even when no interface matches.
        dataHandler = new K5ConnectionStrategy(owner);
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface1 = device.getInterface(i);
            int class1 = usbInterface1.getInterfaceClass();
            int subClass = usbInterface1.getInterfaceSubclass();
            int protocol = usbInterface1.getInterfaceProtocol();
            Log.e(TAG, "openPort: class:" + class1 + " subClass:" + subClass + " protocol:" + protocol);
            boolean class2 = class1 == 0xff;
            boolean subClass1 = subClass == 0xf1;
            boolean protocol1 = protocol == 0x01;
            // Every interface is checked, and the last one that matches all three values wins.
            if (class2 & subClass1 & protocol1) {
                usbInterface = usbInterface1;
            }
        }
        if (usbInterface == null) {
            return false;
        }
        deviceConnection = usbManager.openDevice(device);
        if (deviceConnection == null) {
            return false;
        }
        // With force set to true, Android detaches any kernel driver bound to the interface before
        // claiming it.
        boolean claimInterface = deviceConnection.claimInterface(usbInterface, true);
        if (claimInterface) {
            MelvivanLog.warn("找到 USB 设备接口");
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                // Any endpoint that is not IN is taken as OUT, and when there are several of one
                // direction the last one is kept.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
            running = true;
            startSenderThread();
            return true;
        } else {
            deviceConnection.close();
            MelvivanLog.warn("没有找到 USB 设备接口");
            return false;
        }
    }

    @Override
    public void close() {
        MelvivanLog.info("close");
        if (!stopSender()) {
            return;
        }
        // Runs only when stopSender cleared running, so the interface is released and the
        // connection closed at most once.
        deviceConnection.releaseInterface(usbInterface);
        deviceConnection.close();

        stopReading();
    }

}
