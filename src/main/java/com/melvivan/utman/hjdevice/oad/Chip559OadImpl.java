/*
 * Runs a firmware upload over one GATT service that has two characteristics. prepareDevice looks
 * up the characteristics, then performDfu drives the upload while ChipGattCallback updates shared
 * fields from device notifications and write results. performDfu enables notifications and then
 * takes one of two paths. With no image it only sends start frames. With an image it enters IAP,
 * sends identify data until the device requests a block, writes each requested 18-byte block, and
 * finally sends reboot frames. The device decides the order: each two-byte notification sets
 * currentBlock and blockReady, and each successful block write advances writtenBlock. The callback
 * calls wakeWaiters after every notification and write result.
 */
package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.beans.EventMessage;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDevice;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import app.touch.BytesFormatter;
import app.touch.ByteBuffer2;
import app.touch.ByteUtils3;

/**
 * OAD implementation for Chip-559.
 */
public class Chip559OadImpl extends AbstractOad {

    /**
     * Service UUID to scan OAD devices.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("F000FFD0-0451-4000-B000-000000000000");

    /**
     * Characteristic that receives the start and reboot frames; its notifications are only logged
     * and wake waiters.
     */
    private static final UUID IDENTIFY_UUID = UUID.fromString("F000FFD1-0451-4000-B000-000000000000");

    /**
     * Characteristic that carries IAP commands, identify data and block data, and whose
     * notifications bring status replies and block requests.
     */
    public static final UUID BLOCK_UUID = UUID.fromString("F000FFD2-0451-4000-B000-000000000000");

    /**
     * Holds one block write: a 2-byte index plus 16 data bytes from OadImage.writeBlockTo. The
     * buffer is reused and cleared before each block.
     */
    private ByteBuffer2 blockBuffer = new ByteBuffer2(18);

    /**
     * Set by prepareDevice, which must succeed before performDfu runs.
     */
    private BluetoothGattService oadService;

    /**
     * The callback matches notifications against these by reference, so they must be the instances
     * taken from the connected gatt.
     */
    private BluetoothGattCharacteristic identifyCharacteristic, blockCharacteristic;

    /**
     * Iap status, default 0 (1: in iap, 2: ready for blocks).
     */
    private int iapStatus = 0;

    /**
     * Block index last requested by the device.
     */
    private int currentBlock = -1;

    /**
     * Last request block index, to detect repeated block requests.
     */
    private int lastRequestedBlock = -1;

    /**
     * Index following the last successfully written block.
     */
    private int writtenBlock = -1;

    /**
     * True once the device has requested a new block index.
     */
    private boolean blockReady;

    /**
     * Retry count to write one same block, MUST BE RESET TO 0 BEFORE EACH WRITING.
     */
    private int retryCount;

    /**
     * Blocks, unit equal to 16 bytes per block.
     */
    private int blockCount = -1;

    /**
     * OAD command frames.
     */
    private OadFrames commands;

    /**
     * Set when the device skipped blocks; the next write sends a reset frame instead of data.
     */
    private boolean needsReset = false;

    /**
     * Set while a reset frame write awaits its callback, so it does not count as a block.
     */
    private boolean resetInFlight = false;

    /**
     * Builds the command frame set that every send method in this class reads.
     */
    public Chip559OadImpl(OadBaseService oadBaseService) {
        super(oadBaseService);
        if (commands == null) {
            commands = new OadFrames();
        }
    }

    /**
     * Acts only on the start-program path, where there is no image and blockCount is 0. Setting
     * blockCount to -2 makes later notifications in the same run skip it. It posts the current
     * iapStatus on EventBus and returns true. In every other case it changes nothing and returns
     * false.
     */
    private boolean startTimeout() {
        if (imageHeader == null && blockCount == 0) {
            blockCount = -2;
            LogUtil.i("Chip559OADImpl", "jdoe, ---- notify iap status");
            EventBus.getDefault().post(new EventMessage("com.melvivan.chip559_iap_status", iapStatus));
            wakeWaiters();
            return true;
        }
        return false;
    }

    /**
     * Returns the single ChipGattCallback instance created with this object.
     */
    @Override
    public OadProcess.OadCallbackAdapter getGattCallback() {
        return gattCallback;
    }

    /**
     * Returns false when the service or either characteristic is missing.
     */
    @Override
    public boolean prepareDevice(Intent intent, BluetoothGatt gatt) {
        oadService = gatt.getService(SERVICE_UUID);
        if (oadService == null) {
            LogUtil.w("Chip559OADImpl", "no service by %s found", SERVICE_UUID);
            return false;
        }
        identifyCharacteristic = oadService.getCharacteristic(IDENTIFY_UUID);
        blockCharacteristic = oadService.getCharacteristic(BLOCK_UUID);
        return identifyCharacteristic != null && blockCharacteristic != null;
    }

    @Override
    public void performDfu(Intent intent) throws DeviceDisconnectedException, OADException, UploadAbortedException {

        // Marks secondary progress with -2 before any block is sent; the no-image path leaves it
        // unchanged.
        if (imageHeader != null) {
            progress.setSecondaryPercent(-2);
        }

        // Enable notifications
        enableNotifications(identifyCharacteristic);
        // Both characteristics must notify before any frame is sent, because every device reply
        // arrives as a notification.
        enableNotifications(blockCharacteristic);

        // Example: a fixed-layout image has blockTotal 11264, so 11264 * 4 / 16 = 2816 blocks of
        // 16 bytes, which covers its 45056 bytes.
        blockCount = imageHeader != null ? computeBlockCount() : 0;
        LogUtil.i("Chip559OADImpl", "perfromDfu, block count:%d.", blockCount);

        // No image: only send the start program frames
        if (blockCount == 0) {
            // Sends the frames and returns without waiting. When the device later answers with a
            // recognised frame or a two-byte reply, startTimeout posts the IAP status.
            sendStartProgram();
            return;
        }

        // Enter IAP -> identify -> send blocks -> reboot
        enterIapProcedure();

        // Resends identify data until the device's first block request replaces -1 in
        // currentBlock; no count limit applies here.
        while (currentBlock == -1) {
            sendIdentifyData();
        }
        logger.waitMillis(100);
        logger.sendLog(5, "> written identify success");

        // Write loop
        while (currentBlock != -1 && currentBlock < blockCount) {
            // A 20 ms pause between block writes.
            logger.waitMillis(20);
            writeBlock();
            // retryCount reaches 10 only after ten writeBlock calls in a row with no new block
            // request, and that aborts the upload.
            if (retryCount >= 10) {
                throw new OADException("Cannot writeLine success, after many retries", -1);
            }
            // At the last index the block gets a second writeBlock call. Example: blockCount 2816
            // and currentBlock 2815; once that write succeeds, writtenBlock becomes 2816 and the
            // loop breaks. Otherwise the loop goes on, because currentBlock stays below
            // blockCount.
            if (currentBlock == blockCount - 1) {
                LogUtil.i("Chip559OADImpl", "last writeLine, index:%d.", currentBlock);
                writeBlock();
                if (writtenBlock >= blockCount) {
                    break;
                }
            }
        }

        // Send reboot frames
        sendIdentifyRepeat();

        // Waits 1.5 s after the reboot frames, then sets secondary progress to -6.
        logger.waitMillis(1500);
        LogUtil.i("Chip559OADImpl", String.format(Locale.getDefault(), "send block finished: %d/%d", progress.getSentBytes(), progress.getTotal()));
        progress.setSecondaryPercent(-6);
    }

    private int computeBlockCount() {
        // blockTotal counts 4-byte words, so multiplying by 4 gives bytes and dividing by 16 gives
        // blocks. Integer division drops a partial last block: blockTotal 10 gives 40 bytes and 2
        // blocks, and the last 8 bytes are not covered.
        return imageHeader.getBlockTotal() * 4 / 16;
    }

    /**
     * Sends the reboot frame three times, one second apart.
     */
    private void sendIdentifyRepeat() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        // The reboot frame goes to the identify characteristic, with a 1 s wait before each of the
        // three writes.
        for (int i = 0; i < 3; i++) {
            logger.waitMillis(1000);
            writeOpCode(identifyCharacteristic, commands.getRebootFrame(), 0, false);
        }
    }

    private void sendStartProgram() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        // The start frame goes to the identify characteristic and, 1 s later, the identify frame
        // goes to the block characteristic.
        writeOpCode(identifyCharacteristic, commands.getStartFrame(), 0, false);
        logger.waitMillis(1000);
        writeOpCode(blockCharacteristic, commands.getIdentifyFrame(), 0, false);
    }

    private void enterIapProcedure() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        // Each round waits 2 s, sends the identify frame and waits 1 s. It then sends the end
        // frame if the loader has already answered (iapStatus 1), or the enable frame otherwise.
        // Any status of 1 or above ends this loop.
        while (iapStatus < 1) {
            logger.waitMillis(2000);
            writeOpCode(blockCharacteristic, commands.getIdentifyFrame(), 0, false);
            logger.waitMillis(1000);
            if (iapStatus == 1) {
                writeOpCode(blockCharacteristic, commands.getEndFrame(), 0, false);
            } else {
                writeOpCode(blockCharacteristic, commands.getEnableFrame(), 0, false);
            }
        }
        // Sleep 60 ms between cmds.
        logger.waitMillis(60);
        // Then sends the end frame every 60 ms until a two-byte reply or an end frame sets
        // iapStatus to 2.
        while (iapStatus != 2) {
            LogUtil.w("Chip559OADImpl", "not in iap procedure, and CANNOT continue:%d.", iapStatus);
            writeOpCode(blockCharacteristic, commands.getEndFrame(), 0, false);
            logger.waitMillis(60);
        }
    }

    /**
     * The identify data is rebuilt from imageHeader on every call, so each resend carries the same
     * bytes.
     */
    private void sendIdentifyData() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        ImageIdentify identify = new ImageIdentify(imageHeader);
        logger.sendLog(5, "identify data: " + ByteUtils3.toHexString(identify.getBytes()));
        writeOpCode(blockCharacteristic, identify.getBytes(), 0, false);
    }

    /**
     * On a fresh request, clears the request flag and the retry count and builds 18 bytes.
     * Normally these are the block index plus its 16 data bytes, written with write type 1. If the
     * device skipped ahead, all 18 bytes are 0xFF and the write uses type 2.
     */
    private void writeBlock() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        // With no new request, the call is skipped if the current block is already written.
        // retryCount increases on every call without a new request, and the tenth such miss also
        // skips.
        if (!blockReady && (++retryCount >= 10 || writtenBlock > currentBlock)) {
            LogUtil.w("Chip559OADImpl", "writeBlock, block index(%d) not updated, can NOT continue!", currentBlock);
            logger.waitMillis(40); // sleep 40ms
            return;
        }

        // After this, further calls count as retries until the callback reports a new request.
        blockReady = false; // Reset ready status.
        retryCount = 0; // Reset retry count.

        blockBuffer.clear();
        if (!needsReset) {
            imageHeader.writeBlockTo(blockBuffer, currentBlock);
            // A repeated index is only logged; the same data is written again and
            // lastRequestedBlock keeps the earlier index.
            if (currentBlock == lastRequestedBlock) {
                LogUtil.w("Chip559OADImpl", "dev require identical block(%d) :: %s.", currentBlock, BytesFormatter.format(blockBuffer.getBytes(0, blockBuffer.position()), true));
                logger.sendLog(15, "re-requre block:" + currentBlock);
            } else {
                lastRequestedBlock = currentBlock;
            }
            writeOpCode(blockCharacteristic, blockBuffer.getBytes(0, blockBuffer.position()), 1, false);
        } else {
            // Clears the flag so that only one reset frame goes out per detected gap.
            // resetInFlight tells the write callback not to advance writtenBlock for this write.
            needsReset = false;
            byte[] resetValues = new byte[18];
            Arrays.fill(resetValues, (byte) -1);
            resetInFlight = true;
            writeOpCode(blockCharacteristic, resetValues, 2, false);
        }
    }

    /**
     * Turns write results and notifications into updates of the shared upload fields.
     */
    protected class ChipGattCallback extends AbstractOad.GattCallback {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i("Chip559OADImpl", "onCharWrite:%s; status:%d; value:%s.", characteristic.getUuid(), status, BytesFormatter.format(characteristic.getValue(), true));
            // A reset write result is consumed first, whatever its status. Any successful write on
            // the block characteristic sets writtenBlock to currentBlock + 1; this includes
            // identify data and IAP frames, so while currentBlock is -1 writtenBlock becomes 0.
            // Example: after block 9 succeeds, writtenBlock is 10 and 160 sent bytes are reported.
            if (blockCharacteristic == characteristic && resetInFlight) {
                resetInFlight = false;
            } else if (status == BluetoothGatt.GATT_SUCCESS && blockCharacteristic == characteristic) {
                writtenBlock = currentBlock + 1;
                progress.setSentBytes(writtenBlock * 16);
            }
            // Every write result, on any characteristic and with any status, cancels the timeout,
            // flags a response and wakes waiters.
            cancelTimeout();
            responseReceived = true;
            wakeWaiters();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (identifyCharacteristic == characteristic) {
                LogUtil.w("Chip559OADImpl", "identify back: " + BytesFormatter.format(characteristic.getValue(), true));
                wakeWaiters();
            } else if (blockCharacteristic == characteristic) {
                LogUtil.w("Chip559OADImpl", "block back: " + BytesFormatter.format(characteristic.getValue(), true));

                // A two-byte value is checked first, so it is always treated as a block request.
                // It sets iapStatus to 2. On the start-program path startTimeout fires and the
                // method returns; otherwise the value goes on to index parsing.
                if (characteristic.getValue().length == 2) {
                    iapStatus = 2;
                    if (startTimeout()) {
                        wakeWaiters();
                        return;
                    }
                } else if (OadFrames.isIapLoader(characteristic.getValue())) {
                    iapStatus = 1;
                    startTimeout();
                    wakeWaiters();
                    return;
                } else if (OadFrames.isEndFrame(characteristic.getValue())) {
                    iapStatus = 2;
                    startTimeout();
                    wakeWaiters();
                    return;
                } else if (OadFrames.isStartFrame(characteristic.getValue())) {
                    // 记录版本号
                    final HJDevice dev = HJDeviceManager.getInstance().getSelectedHJDevice();
                    if (dev != null) {
                        dev.setCompatFwVer(new DeviceVersionBean(characteristic.getValue()[3], characteristic.getValue()[4]));
                    }
                    startTimeout();
                    wakeWaiters();
                    return;
                }

                // Unrecognised values of any length other than two are logged as errors, so only
                // two-byte values reach index parsing.
                if (characteristic.getValue().length != 2) {
                    LogUtil.e("Chip559OADImpl", "Error block response: " + toHex(characteristic));
                    wakeWaiters();
                    return;
                }

                // FORMAT_UINT16 reads bytes 0 and 1 as a little-endian unsigned value; for example
                // 0x05 0x00 gives 5.
                currentBlock = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                // A gap of more than one block makes the next write a reset frame. With
                // writtenBlock 5, a request for 7 gives a gap of 2 and triggers a reset, while 6
                // or any repeated lower index does not.
                if (currentBlock - writtenBlock > 1) {
                    needsReset = true;
                }

                // Secondary progress is the requested index times 16 bytes; for example a request
                // for 7 reports 112.
                blockReady = true;
                progress.setSecondarySentBytes(currentBlock * 16);
                wakeWaiters();
            } else {
                LogUtil.i("Chip559OADImpl", "notify from " + characteristic.getUuid() + ", 0x: " + toHex(characteristic));
            }
        }
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void finish() {

    }

    /**
     * Gatt callback implements.
     */
    protected ChipGattCallback gattCallback = new ChipGattCallback();
}
