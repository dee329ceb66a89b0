/*
 * Carries one encoded byte block plus a record counter that the builders increment and
 * ParamsPacketBuilder sums into its header.
 */
package app.touch;

/**
 * <p>描述：数据缓冲类</p>
 *
 */
public class PacketBuffer {

    private int count = 0;
    private byte[] data;

    public int getCount() {
        return count;
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
