package com.melvivan.utman.hjdevice;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the USB cable to a K5: bulk transfers on the OUT endpoint are kept for the test
 * to read, and the IN endpoint returns the packets the test queues as the device's replies.
 */
@Implements(UsbDeviceConnection.class)
public class UsbWire extends ShadowUsbDeviceConnection {
    /** The cable of the last K5 opened; links of earlier tests keep their own. */
    private static UsbWire current;
    private final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> fromHost = new LinkedBlockingQueue<>();

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        current = this;
        return super.claimInterface(usbInterface, force);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                fromHost.add(Arrays.copyOf(buffer, length));
                return length;
            }
            byte[] reply = toHost.poll(timeout, TimeUnit.MILLISECONDS);
            if (reply == null) {
                return -1;
            }
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /**
     * Plugs a K5 in and lets the HJDeviceService open it, as its USB start does; the K5 then tells its version.  A
     * Bluetooth pad is linked first.
     */
    public static void connectK5() {
        HJDeviceService service = new DeviceLink("HJ D3       ").service;
        UsbInterface usbInterface = new UsbInterface(0, 0, "k5", 0xff, 0xf1, 0x01);
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "k5", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2345, 0x5, 0, 0, 0, "k5", "K5", "1",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        service.onStartCommand(new Intent("com.melvivan.goplay.connecton_usb"), 0, 1);
        reply(2, 0x50, new byte[]{1, 31, 8, (byte) 0xde, 0x01});
        for (int i = 0; i < 500 && !HJDeviceManager.getInstance().getSelectedHJDevice().isUsbDevice(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Queues a device packet: E3 E3, its length, target and command, then the data. */
    public static void reply(int target, int command, byte[] data) {
        current.toHost.add(standin.Gamepad.packet(target, command, data));
    }

    /**
     * The data of the next packet the app sends with this target and command (what follows its headers);
     * the app's sender sends one frame per 20 ms, so the clock moves on while waiting.
     */
    public static byte[] awaitSent(int target, int command) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            byte[] frame = current.fromHost.poll(10, TimeUnit.MILLISECONDS);
            if (frame != null && frame[8] == (byte) target && frame[9] == (byte) command) {
                return Arrays.copyOfRange(frame, 10, frame.length);
            }
        }
        throw new AssertionError("not sent: " + target + "/" + command);
    }
}
