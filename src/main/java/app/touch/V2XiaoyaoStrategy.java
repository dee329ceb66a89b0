/*
 * Binds GATT characteristics to channels once services are discovered. HID-service characteristics
 * go into the base-class fields, and OAD control-service characteristics go into this class's
 * write channels; notifications are enabled after a delay. writeBytes, writeParams and
 * writeParamsFallback send a payload as fixed-size chunks, the first two preceded by a header
 * packet. After each packet they block on responseQueue until onCharacteristicWrite offers a
 * status for one of the listed channels. Whether the ROM write channel exists decides chunkSize,
 * the chunk layout and which write path writeParams takes. Failed parameter writes are reported as
 * RAM or ROM exceptions.
 */
package app.touch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.exception.UnableWriteParamsException;
import com.melvivan.utman.exception.UnableWriteRAM;
import com.melvivan.utman.exception.UnableWriteROM;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.BleUuids;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class V2XiaoyaoStrategy extends V2DeviceStrategy implements GattEventListener{
    protected BluetoothGattCharacteristic writeChannelA;
    protected BluetoothGattCharacteristic writeChannelB;
    protected BluetoothGattCharacteristic writeChannelC;
    protected BluetoothGattCharacteristic writeChannelD;
    protected BluetoothGattCharacteristic romWriteChannel;
    protected BluetoothGattCharacteristic writeChannelE;
    protected BluetoothGattCharacteristic writeChannelF;
    protected BluetoothGattCharacteristic paramChannel;
    protected BluetoothGattCharacteristic ackChannel;
    protected BluetoothGattCharacteristic readChannel;
    protected BluetoothGattCharacteristic writeBytesChannel;

    /**
     * Channels whose write completions feed responseQueue. It is also the ordered list that
     * writeParamsFallback indexes by chunk number; it holds six entries, or seven with the ROM
     * channel.
     */
    private ArrayList<BluetoothGattCharacteristic> characteristicList;

    /**
     * Only read and written through getMode and setMode here; selectWriteChannel takes its own
     * mode argument instead.
     */
    private int mode = 1;

    /**
     * Payload bytes per chunk. onServicesDiscovered sets it to 16 when the ROM write channel
     * exists and 70 otherwise; it is 16 before discovery.
     */
    private int chunkSize = 16;

    public V2XiaoyaoStrategy(com.melvivan.utman.hjdevice.DeviceConnection connection)
    {
        super(connection);
    }

    /**
     * 特征发现后, 根据 service & characteristic UUID，获取对应的通道
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        /* 获取 V2的连接通道 */
        BluetoothGattService service =
                gatt.getService(BleUuids.hidService);

        if (service != null) {

            MelvivanLog.info("V2XiaoyaoStrategy", "Reading " +
                    "HJDevice channels2");

            this.protocolChannel =
                    service.getCharacteristic(BleUuids.hidReportCharacteristic);
            this.notifyCharacteristic =
                    service.getCharacteristic(BleUuids.hidControlCharacteristic);
            this.connParamCharacteristic =
                    service.getCharacteristic(BleUuids.hidFeatureCharacteristic);
            this.firmwareInfoCharacteristic =
                    service.getCharacteristic(BleUuids.hidOutputCharacteristic);
            this.serialNoCharacteristic =
                    service.getCharacteristic(BleUuids.hidBootCharacteristic);
            this.connectTypeCharacteristic =
                    service.getCharacteristic(BleUuids.hidInputCharacteristic);
            this.phoneTypeCharacteristic =
                    service.getCharacteristic(BleUuids.hidStatusCharacteristic);
            // 延迟一段时间后继续初始化
            handler.postDelayed(() -> {
                    // Runs 1400 ms after discovery, and only when the HID service was found.
                    onServicesReady(gatt);
            }, 1400L);
        }

        // The OAD control service is looked up on its own, so either service can be present
        // without the other.
        service = gatt.getService(BleUuids.oadServiceControl);
        if (service != null) {
            MelvivanLog.info("V2XiaoyaoStrategy", "Reading " +
                    "HJDevice channels3");

            this.paramChannel =
                    service.getCharacteristic(BleUuids.oadServiceData);
            this.writeChannelA =
                    service.getCharacteristic(BleUuids.oadCharacteristic2002);
            this.writeChannelB =
                    service.getCharacteristic(BleUuids.oadCharacteristic2003);
            this.writeChannelC =
                    service.getCharacteristic(BleUuids.oadCharacteristic2004);
            this.writeChannelD =
                    service.getCharacteristic(BleUuids.oadCharacteristic2005);
            this.romWriteChannel =
                    service.getCharacteristic(BleUuids.oadCharacteristic2006);
            this.writeChannelE =
                    service.getCharacteristic(BleUuids.oadCharacteristic2102);
            this.writeChannelF =
                    service.getCharacteristic(BleUuids.oadCharacteristic2103);
            this.ackChannel =
                    service.getCharacteristic(BleUuids.oadCharacteristic2010);
            this.readChannel =
                    service.getCharacteristic(BleUuids.oadCharacteristic2011);
            this.writeBytesChannel =
                    service.getCharacteristic(BleUuids.oadCharacteristic2100);

            // With the ROM channel, each packet carries 16 data bytes behind a 2-byte header.
            // Without it, packets carry up to 70 raw bytes.
            if(this.romWriteChannel != null){
                chunkSize = 16;
            }else {
                chunkSize = 70;
            }

            // The capacity of 4 is only a starting size; the list grows to six or seven entries.
            this.characteristicList = new ArrayList<BluetoothGattCharacteristic>(4);
            this.characteristicList.add(this.writeChannelA);
            this.characteristicList.add(this.writeChannelB);
            this.characteristicList.add(this.writeChannelC);
            this.characteristicList.add(this.writeChannelD);
            if (this.romWriteChannel != null) {
                this.characteristicList.add(this.romWriteChannel);
            }
            // writeChannelF, paramChannel, ackChannel and readChannel are left out, so their write
            // completions never reach responseQueue.
            this.characteristicList.add(this.writeChannelE);
            this.characteristicList.add(this.writeBytesChannel);
        } else {
            MelvivanLog.error("service v3 no found!");
        }
    }

    private void onServicesReady(BluetoothGatt gatt)
    {
        this.enableNotifications(gatt);
    }

    ArrayBlockingQueue<Integer> responseQueue;

    int packetCount;

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Completions on characteristics outside the list are ignored.
        if(this.characteristicList != null && this.characteristicList.contains(characteristic)) {
            // The queue holds one status, so offer drops a new status while an earlier one is
            // still waiting.
            responseQueue.offer(status);
        }
    }

    protected void readPhoneType() {
        MelvivanLog.debug("read PhoneType");
        if (this.phoneTypeCharacteristic != null){
            this.readCharacteristic(this.phoneTypeCharacteristic);
            MelvivanLog.debug("read PhoneType");
        }
    }


    /**
     * Sends the low 8 bits of extendState as a one-byte default-type write on the parameter
     * channel; 258 is sent as 2.
     */
    public void writeSingleByte(int extendState) {
        byte[] packet = new byte[1];
        packet[0] = (byte) extendState;
        this.writeCharacteristic(this.paramChannel, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Mode 1 reads the ROM channel, or writeChannelA when there is none. Any other mode reads
     * writeChannelE, or writeChannelB when that is missing.
     */
    public void selectWriteChannel(int mode) {
        if (mode == 1) {
            this.readCharacteristic(this.romWriteChannel == null ? this.writeChannelA : this.romWriteChannel);
        } else {
            this.readCharacteristic(this.writeChannelE == null ? this.writeChannelB : this.writeChannelE);
        }
    }

    ArrayBlockingQueue<Integer> notifyQueue;
    @Override
    public void onNotifyResult(int data) {
        // Results are dropped while notifyQueue is unset, and nothing in this class creates it.
        if (notifyQueue != null) notifyQueue.offer(data);
    }

    private int remainingSpace;

    @Override
    public void setRemainingSpace(int space) {
        this.remainingSpace = space;
    }



    /**
     * 分包下发数据
     * @param data 数据内容
     * @param timeout 超时时间
     * @param packType 包类型
     * @return 响应的status码
     */
    public int writeBytes(byte[] data, long timeout, byte packType){
        // Returns -4 without the channel, -3 over 250 bytes, -2 on timeout or interrupt, the first
        // non-zero write status, or 0.
        if (this.writeBytesChannel == null) return -4;

        // Chunk count, rounded up: 100 bytes at chunkSize 16 gives 99 / 16 + 1 = 7. An empty array
        // gives -1 / 16 + 1 = 1, because integer division truncates toward zero.
        this.packetCount = (data.length - 1) / chunkSize + 1;
        // With at most 250 bytes, the length still fits the header's single byte when read as
        // unsigned.
        if(data.length > 250){
            return -3;
        }

        if(this.responseQueue == null) {
            this.responseQueue = new ArrayBlockingQueue(1);
        }
        // Drops any status left over from an earlier call, so the first poll waits for this call's
        // header.
        this.responseQueue.clear();

        // i == -1 sends the header, and i from 0 to packetCount - 1 sends the chunks: packetCount
        // + 1 writes in all.
        for(int i = -1; i < this.packetCount; ++i) {
            if(i == -1){ //header
                // Header layout: a -1 marker, the payload length, the chunk count, then packType.
                // The write type 2 has the value of Android's WRITE_TYPE_DEFAULT.
                this.writeCharacteristic(this.writeBytesChannel, new byte[]{-1, (byte)data.length, (byte)this.packetCount, packType}, 2);
            }else {
                this.writeCharacteristic(this.writeBytesChannel, buildChunk(data, i), 2);
            }
            this.device.scheduleNextRequest();

            try {
                // A fixed 50 ms pause comes before each wait, so every packet costs at least 50
                // ms; the timeout covers only the poll.
                Thread.sleep(50L);
                Integer e = this.responseQueue.poll(timeout, TimeUnit.MILLISECONDS);
                if(e == null) {
                    // The timeout is thrown only to reach the shared -2 return in the catch below.
                    throw new TimeoutException("写入超时！");
                }
                // Any non-zero status ends the transfer at once and is returned unchanged; later
                // chunks are not sent.
                if(e != 0) {
                    return e;
                }
            } catch (InterruptedException interrupted) {
                // An interrupt logs, keeps the interrupt flag set and stops the write without
                // this packet's status.
                interrupted.printStackTrace();
                Thread.currentThread().interrupt();
                return -2;
            } catch (TimeoutException timedOut) {
                timedOut.printStackTrace();
                return -2;
            }
        }
        return 0;
    }


    public int writeParams(ParamsPacketBuilder builder, boolean flag, long time){
        byte[] data = builder.buildPacket();
        this.packetCount = (data.length - 1) / chunkSize + 1;

        // Accepts up to 291 bytes, against 250 in writeBytes.
        if(data.length > (291)){
            return -3;
        }

        if(this.responseQueue == null) {
            this.responseQueue = new ArrayBlockingQueue(1);
        }

        this.responseQueue.clear();

        // Without the ROM channel, chunks go one per listed channel, with no header and no ack
        // packet.
        if(this.romWriteChannel == null){
            return this.writeParamsFallback(builder, data, time);
        }

        for(int i = -1; i < this.packetCount; ++i) {
            if(i == -1){ //header
                // The header carries chunkSize times packetCount, the padded length, not
                // data.length: 20 bytes give 16 * 2 = 32.
                this.writeCharacteristic(this.romWriteChannel, new byte[]{-1, (byte)(chunkSize * this.packetCount), (byte)this.packetCount}, 2);
            }else {
                this.writeCharacteristic(this.romWriteChannel, buildChunk(data, i), 2);
            }
            this.device.scheduleNextRequest();

            try {
                Thread.sleep(50L);
                Integer e = this.responseQueue.poll(time, TimeUnit.MILLISECONDS);
                if(e == null) {
                    throw new TimeoutException("写入超时！");
                }
                if(e != 0) {
                    // The chunk index is reported with the status, and -1 stands for the header
                    // packet.
                    reportWriteError(e, i, builder);
                    return e;
                }

                // After the last chunk succeeds, the builder's support bytes go to the ack channel
                // and 0 is returned. That write is not awaited, since ackChannel is not in
                // characteristicList.
                if(this.packetCount - 1 == i) {
                    this.writeCharacteristic(this.ackChannel, builder.getSupportBytes(), 2);
                    this.device.scheduleNextRequest();
                    //sendSupport
                    return e;
                }
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
                Thread.currentThread().interrupt();
                return -2;
            } catch (TimeoutException timedOut) {
                timedOut.printStackTrace();
                // Timeouts are reported as -2; interrupts return -2 without a report.
                reportWriteError(-2,i, builder);
                return -2;
            }
        }
        return 0;
    }

    /**
     * Sends chunk i on characteristicList.get(i). At 70 bytes per chunk the 291-byte limit allows
     * at most 290 / 70 + 1 = 5 chunks, within the six listed channels.
     */
    private int writeParamsFallback(ParamsPacketBuilder builder, byte[] data, long time){
        for(int i = 0; i < this.packetCount; ++i) {
            this.writeCharacteristic(this.characteristicList.get(i), buildChunk(data, i), 2);
            this.device.scheduleNextRequest();

            try {
                // Pauses 100 ms here, against 50 ms in the other write loops.
                Thread.sleep(100L);
                Integer e = this.responseQueue.poll(time, TimeUnit.MILLISECONDS);
                // A timed-out poll returns null, and unboxing it for the comparison throws
                // NullPointerException, which the catch below turns into a -2 report.
                if(e != 0) {
                    reportWriteError(e,i, builder);
                    return e;
                }

                if(this.packetCount - 1 == i) {
                    return e;
                }
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
                Thread.currentThread().interrupt();
                return -2;
            } catch (NullPointerException noResponse){
                reportWriteError(-2,i, builder);
                return -2;
            }
        }

        return 0;
    }


    /**
     * offset is the chunk index, not a byte offset. With the ROM channel each chunk is chunkSize +
     * 2 bytes: -17, the index, then the data, with the tail of a short last chunk left as zeros.
     * For example, 20 bytes give a chunk 1 holding 4 data bytes and 12 zeros. Without the ROM
     * channel, chunks are raw and the last one may be shorter.
     */
    private byte[] buildChunk(byte[] data, int offset){
        int start = chunkSize * offset;
        int end = chunkSize * (offset + 1);
        if(end > data.length){
            end = data.length;
        }
        if(this.romWriteChannel != null){
            byte[] chunk = new byte[chunkSize + 2]; //2 header
            chunk[0] = -17;
            chunk[1] = (byte) offset;
            System.arraycopy(data, start, chunk, 2, end - start);
            return chunk;
        } else {
            byte[] chunk = new byte[end - start];
            System.arraycopy(data, start, chunk, 0, chunk.length);
            return chunk;
        }
    }

    /**
     * Builds a message and passes it to the global exception handler, as UnableWriteRAM when the
     * builder type is 0 and as UnableWriteROM otherwise. Codes -2 and -1 get an extra note, and -1
     * leaves out the sequence number. buildPacket() runs again only to report the length.
     */
    private void reportWriteError(int e, int seq, ParamsPacketBuilder builder){
        StringBuilder builder1 = new StringBuilder("硬件参数写入错误：错误码：");
        builder1.append(e);
        if(e == -2){
            builder1.append("(超时,可能是133)");
        } else if(e == -1){
            builder1.append("(剩余空间不足，写入终止)");
        }
        if(e != -1){
            builder1.append(",参数序号:");
            builder1.append(seq);
        }
        builder1.append(",length：");
        builder1.append(builder.buildPacket().length);
        builder1.append(",position：");
        builder1.append(builder.getType());
        builder1.append(",硬件名称：");
        builder1.append(this.device.getDevice().getDeviceName());
        builder1.append("，硬件版本:");
        builder1.append(this.device.getDevice().getDeviceVersion());
        UnableWriteParamsException e2;
        if(builder.getType() == 0) {
            e2 = new UnableWriteRAM(builder1.toString());
        } else {
            e2 = new UnableWriteROM(builder1.toString());
        }
        GlobalExceptionHelper.getInstance().handleThrowable((Throwable) e2);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
