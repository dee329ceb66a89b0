package app.touch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Fixed-capacity byte buffer for building and reading device frames. Writes append at the
 * position; shorts and words are two bytes, low byte first, as the devices expect.
 */
public class ByteBuffer2 {

    private final byte[] data;
    private int position;

    public ByteBuffer2(int capacity) {
        this.data = new byte[capacity];
    }

    /**
     * Wraps a received frame; the whole array counts as written.
     */
    public ByteBuffer2(byte[] bytes) {
        this.data = bytes;
        this.position = bytes.length;
    }

    public void putByte(int value) {
        data[position++] = (byte) value;
    }

    public void put(int value) {
        putByte(value);
    }

    public void put(byte[] bytes) {
        putBytes(bytes);
    }

    public void putBytes(byte[] bytes) {
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
    }

    public void putShort(int value) {
        putByte(value & 0xFF);
        putByte((value >> 8) & 0xFF);
    }

    public void putWord(int value) {
        putShort(value);
    }

    public byte get(int index) {
        return data[index];
    }

    public byte byteAt(int index) {
        return data[index];
    }

    public short getShort(int index) {
        return (short) getUnsignedShort(index);
    }

    public int getUnsignedShort(int index) {
        return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8);
    }

    /**
     * Copies length bytes starting at offset.
     */
    public byte[] getBytes(int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * Copies the bytes from start inclusive to end exclusive.
     */
    public byte[] copyRange(int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * Fills the buffer from the stream, up to its capacity or the end of the stream.
     */
    public void readFrom(InputStream stream) throws IOException {
        int read;
        while (position < data.length && (read = stream.read(data, position, data.length - position)) > 0) {
            position += read;
        }
    }

    public int size() {
        return position;
    }

    public int position() {
        return position;
    }

    public void clear() {
        position = 0;
    }
}
