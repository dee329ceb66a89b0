/*
 * Serves as the base for both USB transports. It owns the running flag, the unbounded send queue
 * and the UsbConnectionStrategy that subclasses create. It runs a reader thread that repeats
 * readLoop and a HandlerThread that drains the queue. A subclass must create dataHandler, set
 * running to true and then call startSenderThread. Received bytes are trimmed and passed to the
 * strategy, and close stops both threads through stopSender before anything is released.
 */
package app.touch;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.app.HjApp;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class UsbTransport {
    private final static String TAG = UsbAccessoryConnection.class.getSimpleName();
    private static int MaxRetry = 20;

    protected Context context;
    protected HjUsbConnection owner;
    protected volatile boolean running;
    protected UsbManager usbManager;

    protected LinkedBlockingQueue<UsbPacket> sendQueue;
    protected HandlerThread senderThread;
    protected Handler sendHandler;
    protected UsbConnectionStrategy dataHandler;

    public UsbTransport(Context context, HjUsbConnection owner) {
        this.context = context;
        this.owner = owner;
        usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        sendQueue = new LinkedBlockingQueue<UsbPacket>();
    }

    public void enqueue(UsbPacket packet) {
        // The queue has no set capacity, so offer fails only when it already holds
        // Integer.MAX_VALUE packets.
        if (!sendQueue.offer(packet)) {
            MelvivanLog.warn("offer packet failed");
            ToastUtil.showShort(HjApp.getInstance(), "提交发送队列出错，请排查");
        }
    }

    protected void onReceived(byte[] buffer, final int ret) {
        // The subclass buffer is reused on the next read, so the first ret bytes are copied out; a
        // 5 byte read into the 256 byte buffer yields a 5 byte array.
        byte[] realData = new byte[ret];
        System.arraycopy(buffer, 0, realData, 0, ret);
        MelvivanLog.debug("receive origin:" + ByteUtils2.toHexString(realData) + " length: " + ret);
        dispatchData(realData, ret);
    }

    public void dispatchData(final byte[] data, int ret) {
        dataHandler.onReceive(data, ret);
    }

    public void onError(String msg) {
        MelvivanLog.warn("onError msg:" + msg);
        ToastUtil.noOpLog("Usb onError:" + msg);
        dataHandler.onLog(msg);
    }

    public void startReading() {
        dataHandler.onOpen();
    }

    public void stopReading() {
        dataHandler.disconnect();
    }

    public void startTransport() {
        dataHandler.sendInitialCommands();
    }


    public UsbConnectionStrategy getDataHandler() {
        return dataHandler;
    }

    public boolean isRunning() {
        return running;
    }

    protected void startSenderThread() {
        // ReaderThread loops only while running is true, so running must be set before this call
        // or the thread exits at once.
        new ReaderThread().start();
        senderThread = new HandlerThread("UsbSender");
        senderThread.start();
        sendHandler = new Handler(senderThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                switch (what) {
                    case 100:
                        try {
                            // take blocks the sender thread until a packet is queued, so each
                            // message 100 sends one frame, and the next message is posted 20 ms
                            // after that write.
                            byte[] packet = sendQueue.take().toFrame();
                            MelvivanLog.debug("sendBytes2Usb:" + BytesFormatter.toHexString(packet, true));
                            writeBytes(packet);
                        } catch (InterruptedException e) {
                            MelvivanLog.info("sender interrupted");
                        } catch (Exception e) {
                            // Any write error, including the IOException from a failed bulk
                            // transfer, closes the whole transport.
                            onError("USB Send Failed " + e.toString());
                            close();
                        }
                        // After close, running is false, so the message is not posted again and
                        // the sender stops.
                        if (UsbTransport.this.isRunning()) {
                            sendHandler.sendEmptyMessageDelayed(100, 20L);
                        }
                        break;
                }
            }
        };
        sendHandler.sendEmptyMessage(100);
    }

    protected abstract void writeBytes(byte[] packet) throws IOException;

    protected class ReaderThread extends Thread {

        @Override
        public void run() {
            while (UsbTransport.this.running) {
                readLoop();
            }
        }
    }


    /**
     * 循环监听数据的方法
     */
    protected abstract void readLoop();

    /**
     * The base close only stops the threads and tells the strategy to disconnect; subclasses
     * override it to also release their USB handles.
     */
    public void close() {
        MelvivanLog.info("close");
        if (!stopSender()) {
            return;
        }
        stopReading();
    }

    /**
     * Clears running and stops the sender, also when it waits in take(). Returns false when
     * another close got here first, so each close releases its handles once.
     */
    protected boolean stopSender() {
        synchronized (this) {
            if (!running) {
                return false;
            }
            running = false;
        }
        if (senderThread != null) {
            senderThread.quit();
            senderThread.interrupt();
        }
        return true;
    }

}
