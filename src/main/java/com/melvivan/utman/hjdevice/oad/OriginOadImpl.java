/*
 * Uploads a firmware image to a device over a GATT service that has an identify characteristic and
 * a block characteristic, with the device choosing which block it wants next. prepareDevice looks
 * up the service and both characteristics and must succeed before performDfu, because only it sets
 * those fields. performDfu enables notifications on both characteristics, writes a start frame and
 * the image identify, then loops sending whichever block the device last asked for. The inner
 * GattCallback shares requiredBlock, sentBlock and status with that loop: write completions and
 * the identify and block notifications update them and wake the waiting writer so the loop can go
 * on.
 */
package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.util.Locale;
import java.util.UUID;

import app.touch.ByteBuffer2;
import app.touch.ByteUtils3;
import app.touch.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;

/**
 * 原版 OAD
 */
public class OriginOadImpl extends AbstractOad {

    /**
     * The service and its two characteristics, looked up by prepareDevice.
     */
    private static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID IDENTIFY_CHAR_UUID = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID BLOCK_CHAR_UUID = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private BluetoothGattService service;
    private BluetoothGattCharacteristic identifyCharacteristic, blockCharacteristic;
    //下一个要发送的block
    private ByteBuffer2 blockBuffer = new ByteBuffer2(18);
    /**
     * Block index from the latest block notification; it stays -1 until the device asks for a
     * block, and while it is -1 the upload loop does not run.
     */
    private int requiredBlock = -1;
    /**
     * Last index seen by sendNextBlock, so a request for the same block twice in a row is logged
     * rather than stored again.
     */
    private int lastRequiredBlock = -1;
    /**
     * Set from write completions to requiredBlock + 1; the upload loop ends once it reaches
     * totalBlocks after the final block.
     */
    private int sentBlock = -1;
    private int totalBlocks = -1;
    protected GattCallback callback = new GattCallback();

    public OriginOadImpl(OadBaseService baseService) {
        super(baseService);
    }

    @Override
    public OadProcess.OadCallbackAdapter getGattCallback() {
        return callback;
    }

    /**
     * Returns false when the service or either characteristic is missing, leaving the upload
     * unable to start.
     */
    @Override
    public boolean prepareDevice(Intent intent, BluetoothGatt gatt) {
        // identify 以及 block 传送
        service = gatt.getService(OAD_SERVICE_UUID);
        if (service == null)
            return false;
        identifyCharacteristic = service.getCharacteristic(IDENTIFY_CHAR_UUID);
        blockCharacteristic = service.getCharacteristic(BLOCK_CHAR_UUID);
        return identifyCharacteristic != null && blockCharacteristic != null;
    }

    /**
     * Totals are fixed before the loop, so the loop bound and the callback's log share one value.
     * For example, with 25 blocks, a request for block 24 is written twice, and once a write
     * completion for block 24 has set sentBlock to 25 the check after the repeat ends the loop.
     */
    @Override
    public void performDfu(Intent intent) throws DeviceDisconnectedException, OADException, UploadAbortedException {
        progress.setSecondaryPercent(-2);
        enableNotifications(identifyCharacteristic);
        enableNotifications(blockCharacteristic);
        startTimeout();
        logger.waitMillis(880);
        // write image identify
        totalBlocks = sendBlockCount();
        writeIdentify();
        logger.sendLog(5,"> written identify success");

        // send the blocks requested by the target; the last one is sent twice
        while (requiredBlock != -1 && requiredBlock < totalBlocks) {
            sendNextBlock();
            if (requiredBlock == totalBlocks - 1) {
                sendNextBlock();
                if (sentBlock >= totalBlocks)
                    break;
            }
        }

        logger.waitMillis(1500);
        MelvivanLog.info("OriginOADImpl", String.format(Locale.getDefault(), "send block finished: %d/%d",
                        progress.getSentBytes(),
                        progress.getTotal()));
        progress.setSecondaryPercent(-6);
    }

    @Override
    public void finish() {

    }

    /**
     * Writes an 8-byte frame without response; each int goes low byte first, so 8 becomes 0x08
     * 0x00 and 12 becomes 0x0C 0x00.
     */
    private void startTimeout() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        byte[] buff = {lowByte(8), highByte(8),
                lowByte(12), highByte(12),
                0, 0, lowByte(0), highByte(0)};
        writeOpCode(blockCharacteristic, buff, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, false);
    }

    /**
     * Integer division truncates; a header block total of 100 gives 25, and 3 gives 0.
     */
    private int sendBlockCount() {
        return imageHeader.getBlockTotal() * 4 / 16;
    }

    /**
     * The same identify bytes are logged twice and then written with write type 0.
     */
    private void writeIdentify() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        final ImageIdentify id = new ImageIdentify(imageHeader);
        logger.sendLog(10, "identify data: " + ByteUtils3.toHexString(id.getBytes()));
        MelvivanLog.warn("OriginOADImpl", "writeIdentify:%s.", ByteUtils3.toHexString(id.getBytes()));
        writeOpCode(identifyCharacteristic, id.getBytes(), 0, false);
    }


    /**
     * Reads requiredBlock at call time, so a block notification arriving between calls changes
     * which block the next call sends.
     */
    private void sendNextBlock() throws DeviceDisconnectedException, OADException, UploadAbortedException {
        blockBuffer.clear();
        // The required block is the block we must send
        imageHeader.writeBlockTo(blockBuffer, requiredBlock);
        if (requiredBlock == lastRequiredBlock) {
            MelvivanLog.warn("OriginOADImpl", "dev require identical block(%d) repeatedly:%s.",
                    requiredBlock, blockBuffer.getBytes(0, blockBuffer.size()));
            logger.sendLog(15, "re-requre block:" + requiredBlock);
        } else {
            lastRequiredBlock = requiredBlock;
        }
        writeOpCode(blockCharacteristic, blockBuffer.getBytes(0, blockBuffer.size()), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, false);
    }

    /**
     * Keeps bits 0 to 7, so 0x1234 gives 0x34.
     */
    public static byte lowByte(int src) {
        return (byte) ((short) ((short) src & 255));
    }

    /**
     * Narrows to short, then shifts right arithmetically; 0x1234 gives 0x12, and 0x8000 (short
     * -32768) gives 0x80.
     */
    public static byte highByte(int src) {
        return (byte) ((short) ((short) src >> 8));
    }

    protected class GattCallback extends AbstractOad.GattCallback {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            MelvivanLog.info("OriginOADImpl", "onCharWrite:%s; status:%d; value:%s.",
                    characteristic.getUuid(), status, BytesFormatter.format(characteristic.getValue(), true));

            // Characteristics are compared by reference, and only successful block writes count;
            // if requiredBlock is 9, sentBlock becomes 10 and progress shows 160 bytes.
            if (status == BluetoothGatt.GATT_SUCCESS && blockCharacteristic == characteristic) {
                sentBlock = requiredBlock + 1;
                progress.setSentBytes(sentBlock * 16);
            }
            // Failed writes still cancel the timeout, mark a response and wake waiters, so the
            // blocked writer returns either way.
            cancelTimeout();
            responseReceived = true;
            wakeWaiters();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (identifyCharacteristic == characteristic) {
                MelvivanLog.warn("OriginOADImpl", "check identify back: " + toHex(characteristic));
                // A missing identify reply or one shorter than 3 bytes sets status 4104; waiters
                // are woken in both cases.
                if (characteristic.getValue() == null || characteristic.getValue().length < 3) {
                    status = 4104;
                }
                wakeWaiters();
            } else if (blockCharacteristic == characteristic) {
                // A block request must be exactly 2 bytes; anything else sets status 4104 and
                // leaves requiredBlock unchanged.
                if (characteristic.getValue() == null || characteristic.getValue().length != 2) {
                    MelvivanLog.error("OriginOADImpl", "Error block response: " + toHex(characteristic));
                    status = 4104;
                    wakeWaiters();
                    return;
                }
                // FORMAT_UINT16 reads little-endian, so bytes 0x05 0x01 give block 261 and a
                // secondary progress of 4176 bytes.
                requiredBlock = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                progress.setSecondarySentBytes(requiredBlock * 16);
                MelvivanLog.info("OriginOADImpl", "char changed, require block index:%d; total:%d; sent:%d(%d).",
                        requiredBlock,
                        totalBlocks,
                        sentBlock,
                        progress.getSentBytes());
                wakeWaiters();
            } else {
                // Notifications from other characteristics are only logged and wake no one.
                MelvivanLog.info("OriginOADImpl", "notify from " + characteristic.getUuid() + ", 0x: " + toHex(characteristic));
            }
        }
    }
}
