/*
 * Runs the transport over an Android USB accessory. The constructor opens the accessory's file
 * descriptor through UsbManager, wraps it in one input and one output stream, marks the transport
 * running and starts the sender and reader threads. readLoop feeds received chunks to the
 * strategy, and writeBytes writes frames to the output stream.
 */
package app.touch;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.os.ParcelFileDescriptor;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.exception.UsbConnectionException;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbAccessoryConnection extends UsbTransport {
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private ParcelFileDescriptor fileDescriptorHolder;

    public UsbAccessoryConnection(Context context, UsbAccessory accessory, HjUsbConnection connection) {
        super(context, connection);
        setupAccessory(accessory);
    }

    private void setupAccessory(UsbAccessory accessory) {
        accessory.getModel();
        // The strategy is created before opening, so that onError below can log through it when
        // opening fails.
        dataHandler = new UsbConnectionStrategy(owner);
        fileDescriptorHolder = usbManager.openAccessory(accessory);
        if (fileDescriptorHolder != null) {
            FileDescriptor fd = fileDescriptorHolder.getFileDescriptor();
            inputStream = new FileInputStream(fd);
            outputStream = new FileOutputStream(fd);
            running = true;
            startSenderThread();
            startReading();
        } else {
            // running is still false here, so close returns at stopSender and does not touch the
            // null streams; HjUsbConnection then sees isRunning false.
            onError("could not connect");
            GlobalExceptionHelper.report(new UsbConnectionException("could not connect"));
            close();
        }
    }

    @Override
    protected void writeBytes(byte[] packet) throws IOException {
        outputStream.write(packet);
        MelvivanLog.debug("send packet:" + ByteUtils2.toHexString(packet));
    }

    @Override
    public void close() {
        MelvivanLog.info("close");
        if (!stopSender()) {
            return;
        }
        IoUtils.closeQuietly(inputStream);
        IoUtils.closeQuietly(outputStream);
        IoUtils.closeQuietly(fileDescriptorHolder);

        stopReading();
    }

    @Override
    protected void readLoop() {
        int ret = 0;
        byte[] buffer = new byte[256];
        try {
            // Each pass reads up to 256 bytes; the loop ends on a read of zero or less or once
            // running clears, and ReaderThread calls it again while running stays set.
            for (ret = inputStream.read(buffer); (this.inputStream != null) && (ret > 0) && this.running; ret = inputStream.read(buffer)) {
                onReceived(buffer, ret);
                Thread.sleep(10L);
            }
        } catch (Exception e) {
            onError("USB Receive Failed " + e.toString() + "\n");
            e.printStackTrace();
            GlobalExceptionHelper.report(new UsbConnectionException("USB Receive Failed ", e));
            close();
        }
    }
}
