/*
 * Base for over-the-air image upload that turns asynchronous Android BLE GATT operations into
 * blocking calls made from an upload thread. Each blocking method clears the shared fields, starts
 * one GATT operation, then waits on lock. The wait ends when GattCallback or the IAP and progress
 * callbacks change a flag and call wakeWaiters. Afterwards the method turns status, connected and
 * aborted into exceptions. prepareWithImage must run first because it sets gatt, the main-thread
 * handler and the progress totals. An 8-second CountDownTimer guards the waits.
 */
package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import app.touch.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.BleUuids;

/**
 * The simplified DFU implementation.
 * <p>
 * This class wraps BLE operation in synchronous, blocking methods that is done outside of DFU service in order to clean up service class.
 */
public abstract class AbstractOad implements OadProcedure {
    private static final String TAG = "OADImpl";

    /**
     * Single monitor for every wait in this class; every state change from a callback is followed
     * by notifyAll on it.
     */
    protected final Object lock = new Object();
    protected Handler handler;
    protected OadBaseService logger;
    protected BluetoothGatt gatt;
    protected OadProgressTracker progress;
    /**
     * connected starts true and only GattCallback.onReady clears it. aborted is set by
     * onIapFailed. paused holds every wait loop open regardless of other flags.
     */
    protected boolean connected, aborted, paused;
    /**
     * status is GATT_SUCCESS or a failure code ORed with 0x4000. imageId holds the image length
     * used as the progress total.
     */
    protected int status, imageId;
    protected CountDownTimer timer;
    protected boolean responseReceived;
    protected OadImage imageHeader;   //image定义头
    /**
     * Value of the last successful characteristic read; cleared before each operation so a stale
     * value is never mistaken for a new reply.
     */
    protected byte[] lastValue = null;
    /**
     * Only grows, to MTU minus 3 in onMtuChanged; a smaller MTU never shrinks it.
     */
    protected byte[] mtuBuffer = new byte[20];//默认20
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public AbstractOad(final OadBaseService logger) {
        this.logger = logger;
        this.progress = logger.uploadProgress;
        this.connected = true;
    }

    @Override
    public void onProgress(int current) {
        // Any progress report counts as the response writeOpCode is waiting for.
        responseReceived = true;
        wakeWaiters();
    }

    @Override
    public void onIapStarted() {
        // While paused, the wait loops keep waiting even if a response, error or disconnect has
        // arrived, until onIapFinished or onIapFailed clears it.
        paused = true;
    }

    @Override
    public void onIapFinished() {
        paused = false;
        wakeWaiters();
    }

    @Override
    public void onIapFailed() {
        paused = false;
        // Setting aborted makes the woken writeOpCode throw UploadAbortedException.
        aborted = true;
        wakeWaiters();
    }

    @Override
    public void onBondStateChanged(int bondState) {
        // The waiting upload thread checks its state again after a bond change.
        logger.sendLog(5, "Bond state changed: " + bondState);
        wakeWaiters();
    }

    @Override
    public boolean prepareWithImage(Intent intent, BluetoothGatt gatt, OadImage img) {
        this.gatt = gatt;
        handler = new Handler(Looper.getMainLooper());
        imageHeader = img;

        if(imageHeader != null) {
            // The image length becomes both imageId and the total that progress and isNearBlockEnd
            // measure against.
            imageId = imageHeader.getLength();
            // Both part extras default to 1, so a single-part upload needs neither.
            int currentPart = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PART_CURRENT", 1);
            int totalParts = intent.getIntExtra("melvivan.android.oad.extra.EXTRA_PARTS_TOTAL", 1);

            progress.reset(imageId, currentPart, totalParts);
            return true;
        }else {
            // With no image, gatt and handler are already set but progress is left untouched.
            return false;
        }
    }

    protected void enableNotifications(final BluetoothGattCharacteristic characteristic) throws DeviceDisconnectedException, OADException, UploadAbortedException {
        // Type 1 selects notifications; any other value passed to enableCccd selects indications.
        enableCccd(characteristic, 1);
    }

    private void startTimeout() {
        // Cancelling first keeps only one timer alive when the wait loops restart it on every
        // pass.
        cancelTimeout();
        // Fires once after 8000 ms; the 500 ms ticks only log.
        timer = new CountDownTimer(8000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                MelvivanLog.info(TAG, "onTick:%d.", millisUntilFinished);
            }

            @Override
            public void onFinish() {
                MelvivanLog.info(TAG, "onFinish");
                //判断是否长连时间超时
                if (!isNearBlockEnd()) {
                    //handle connection error.
                    logger.sendLog(15, "bt callback time out.");
                    logger.disconnectGatt(gatt);
                } else {
                    //操作执行有延时，可能导致接近最后一个块传输时提前断连发生，等同固件顺利升级重启
                    wakeWaiters();
                }
            }
        };
        timer.start();
    }

    /**
     * Returns whether a timer was still pending; onDescriptorWrite reads false as meaning the
     * timeout already fired.
     */
    protected boolean cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            return true;
        } else
            return false;
    }

    protected void enableCccd(final BluetoothGattCharacteristic service, int type) throws DeviceDisconnectedException, OADException, UploadAbortedException {
        final BluetoothGatt gatt = this.gatt;
        final String typeName = type == 1 ? "notifications" : "indications";
        if (!connected)
            throw new DeviceDisconnectedException("Unable to set " + typeName + " state: connection disconnected");
        if (aborted)
            throw new UploadAbortedException();

        lastValue = null;
        status = BluetoothGatt.GATT_SUCCESS;

        boolean success;
        boolean finished;
        BluetoothGattDescriptor cccd = service.getDescriptor(BleUuids.clientConfigDescriptor);

        // check if value in local buffer is equal (use local buffer in order not to do the BLE operation if not needed)
        success = cccd.getValue() != null && cccd.getValue().length == 2 && cccd.getValue()[0] > 0 && cccd.getValue()[1] == 0;
        finished = success;
        if (finished)
            return;

        // if local buffer doesn't contain required value, write to CCCD
        gatt.setCharacteristicNotification(service, true);
        cccd.setValue(type == 1 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        logger.sendLog(10, "Enabling " + typeName + " for " + service.getUuid());
        // Completion arrives through onDescriptorWrite, which wakes the lock 200 ms later from the
        // main-thread handler.
        gatt.writeDescriptor(cccd);

        //then wait for callback set Mutex
        try {
            synchronized (lock) {
                // Waits until the cached descriptor reads as enabled, the link drops or an error
                // status arrives, and always while paused. Each pass restarts the 8 s timer.
                while ((!finished && connected && status == BluetoothGatt.GATT_SUCCESS) || paused) {
                    MelvivanLog.info(TAG, "enableCCCD, wait.");
                    startTimeout();
                    lock.wait();

                    // check if value in local buffer equals to required
                    success = cccd.getValue() != null && cccd.getValue().length == 2 && cccd.getValue()[0] > 0 && cccd.getValue()[1] == 0;
                    finished = success;
                }
            }
        } catch (final InterruptedException e) {
            // An interrupt ends the wait without its own exception; only the status and connection
            // checks below can still throw.
            logErrorWithCause("Sleeping interrupted", e);
        }
        // Status is checked before the connection, so a GATT error is reported even if the link
        // also dropped.
        if (status != BluetoothGatt.GATT_SUCCESS)
            throw new OADException("Unable to set " + typeName + " state", status);
        if (!connected)
            throw new DeviceDisconnectedException("Unable to set " + typeName + " state: connection disconnected");
    }

    protected void wakeWaiters() {
        synchronized (lock) {
            // notifyAll wakes every waiting thread; each one re-evaluates its own loop condition,
            // so spurious wakes are harmless.
            lock.notifyAll();
        }
    }

    /**
     * When skipAbortCheck is true, a failed status or lost connection after the write returns
     * quietly; an abort still throws.
     */
    protected void writeOpCode(final BluetoothGattCharacteristic characteristic, final byte[] value, final int expectedResult, final boolean skipAbortCheck)
            throws DeviceDisconnectedException, OADException, UploadAbortedException {
        if (aborted)
            throw new UploadAbortedException();

        lastValue = null;
        status = BluetoothGatt.GATT_SUCCESS;
        // Cleared so that only a reply arriving after this write ends the wait: progress, a read,
        // a descriptor write or an MTU change.
        responseReceived = false;

        boolean bwrite = false;
        // Default write type asks the peripheral for a write response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        // A write the stack rejects gets no callback, so it fails at once instead of waiting.
        bwrite = gatt.writeCharacteristic(characteristic);
        MelvivanLog.info(TAG, "block char, written:%s.", "<" + BytesFormatter.format(value, true) + "> on " + characteristic.getUuid().toString() + ":" + bwrite);
        if (!bwrite)
            status = BluetoothGatt.GATT_FAILURE | 0x4000;

        try {
            synchronized (lock) {
                while ((!responseReceived && connected && status == BluetoothGatt.GATT_SUCCESS) || paused) {

                    //开始处理超时功能  初步定为8s
                    if (isNearBlockEnd()) {
                        startTimeout();
                    }
                    MelvivanLog.info(TAG, "writeOpCode, wait(%d/%d).", progress.getSentBytes(), progress.getTotal());
                    lock.wait();

                }
            }
        } catch (final InterruptedException e) {
            logErrorWithCause("Sleeping interrupted", e);
        }

        if (aborted)
            throw new UploadAbortedException();
        // With skipAbortCheck the status and connection results are discarded.
        if (!skipAbortCheck) {
            if (status != BluetoothGatt.GATT_SUCCESS)
                throw new OADException("Unable to writeLine Op Code " + value[0], status);
            if (!connected)
                throw new DeviceDisconnectedException("Unable to writeLine Op Code " + value[0] + ": connection disconnected");
        }
    }

    /**
     * 判断是否接近最后一个块传输
     */
    private boolean isNearBlockEnd() {
        int lastBlockLen = 16;
        // True once at most 16 bytes remain to send, or when sent bytes already exceed the total.
        return progress.getSentBytes() + lastBlockLen >= progress.getTotal();
    }

    void logError(final String message) {
        MelvivanLog.error(TAG, message);
    }

    void logErrorWithCause(final String message, final Throwable cause) {
        MelvivanLog.debug(TAG, message, cause);
    }

    void logDebug(final String message) {
        // Debug messages appear only while the service-wide logging flag is on.
        if (OadBaseService.logEnabled)
            MelvivanLog.warn(TAG, message);
    }

    /**
     * GATT callback class handling the common progress of operations.
     */
    protected class GattCallback extends OadCallbackAdapter {

        @Override
        public void onReady() {
            // Clearing connected releases every wait, and the following checks raise
            // DeviceDisconnectedException.
            connected = false;
            wakeWaiters();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.sendLog(5, "Read Response received from " + characteristic.getUuid() + ", value (0x): " + toHex(characteristic));
                lastValue = characteristic.getValue();

                responseReceived = true;
            } else {
                logError("Characteristic read error: " + status);
                // Any non-success status ends the waits and is reported through OADException by
                // the blocking method.
                AbstractOad.this.status = status | 0x4000;
            }
            wakeWaiters();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final UUID uuid = descriptor.getUuid();
                if (BleUuids.clientConfigDescriptor.equals(uuid)) {
                    logger.sendLog(5, "Read Response received from descr." + descriptor.getCharacteristic().getUuid() + ", value (0x): "
                            + toHex(descriptor));

                    // Only a CCCD read on the Service Changed characteristic counts as a response. Reads of
                    // other descriptors just wake the waiters.
                    if (BleUuids.serviceChangedCharacteristic.equals(descriptor.getCharacteristic().getUuid()))
                        responseReceived = true;
                    else
                        logError("Unknown descriptor read");
                }
            } else {
                logError("Descriptor read error: " + status);
                AbstractOad.this.status = status | 0x4000;
            }
            wakeWaiters();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MelvivanLog.info(TAG, "onDescriptorWrite:%s; status:%d; value:%s.", descriptor.getUuid(), status, BytesFormatter.format(descriptor.getValue(), true));

            if (status == BluetoothGatt.GATT_SUCCESS) {
                responseReceived = true;
            } else {
                logError("Descriptor writeLine error: " + status);
                AbstractOad.this.status = status | 0x4000;
            }
            // The wake is deferred 200 ms on the main thread; it cancels the timeout and logs when
            // none was pending, meaning the timer had already fired.
            handler.postDelayed(() -> {
                if (!cancelTimeout()) {
                    logger.sendLog(15, "Lock process takes too much time!");
                }
                wakeWaiters();
            }, 200);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.sendLog(5, "MTU changed to: " + mtu);
                // Three bytes of each packet are header: MTU 23 gives 20 and keeps the buffer,
                // while MTU 185 gives 182 and allocates a larger one.
                int payloadSize = mtu - 3;
                if (payloadSize > mtuBuffer.length)
                    mtuBuffer = new byte[payloadSize];
                logDebug("MTU changed to: " + mtu);
            } else {
                logDebug("Changing MTU failed: " + status + " (mtu: " + mtu + ")");
            }
            // Marked received even on failure, so a refused MTU change does not leave the waiter
            // hanging.
            responseReceived = true;
            wakeWaiters();
        }

        protected String toHex(final BluetoothGattCharacteristic characteristic) {
            return toHex(characteristic.getValue());
        }

        protected String toHex(final BluetoothGattDescriptor descriptor) {
            return toHex(descriptor.getValue());
        }
        private String toHex(final byte[] bytes) {
            if (bytes == null)
                return "";

            final int len = bytes.length;
            if (len == 0)
                return "";

            // Three chars per byte minus the final separator: {0x0A,0xFF,0x01} becomes "0A-FF-01",
            // 8 chars.
            final char[] out = new char[len * 3 - 1];
            for (int j = 0; j < len; j++) {
                final int d = bytes[j] & 0xFF;
                final int i = j * 3;
                out[i] = HEX_DIGITS[d >>> 4];
                out[i + 1] = HEX_DIGITS[d & 0x0F];

                if (j != len - 1)
                    out[i + 2] = '-';
            }
            return new String(out);
        }
    }
}
