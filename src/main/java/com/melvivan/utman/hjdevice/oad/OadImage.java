/*
 * Reads a firmware image from a stream into memory. It exposes the fields sent as identify data
 * (page size, block total in 4-byte units, 4 header bytes) and writes 16-byte blocks out on
 * request. Type 0 takes these fields from the image bytes; any other type uses a fixed layout.
 */
package com.melvivan.utman.hjdevice.oad;

import java.io.IOException;
import java.io.InputStream;

import app.touch.ByteBuffer2;

/**
 * OAD Image data object.
 */
public class OadImage {

    /**
     * Image length in bytes.
     */
    protected int length;

    /**
     * Binary file image data.
     */
    protected ByteBuffer2 data;

    public OadImage(InputStream stream, int imageType) throws IOException {
        length = stream.available();

        // Any non-zero type uses a fixed 45056-byte length, an 8192-byte page and blockTotal 45056
        // / 4 = 11264, and reads the stream into a buffer of that size.
        if (imageType != 0) {
            // Fixed layout: length 0xb000
            length = 45056;
            pageSize = 8192; // 0x2000;
            blockTotal = length / 4;
            imageHeader = new byte[]{(byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41}; // 0x41 0x41 0x41 0x41
            data = new ByteBuffer2(length);
            data.readFrom(stream);
        } else {
            data = new ByteBuffer2(length);
            data.readFrom(stream);
            // Type 0 reads page size at offset 4, block total as unsigned at offset 6 and 4 header
            // bytes at offset 8.
            pageSize = data.getShort(4);
            blockTotal = data.getUnsignedShort(6);
            imageHeader = data.getBytes(8, 4);
        }
    }

    short pageSize;

    int blockTotal;

    byte[] imageHeader;

    public int getLength() {
        return length;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getBlockTotal() {
        return blockTotal;
    }

    public byte[] getImageHeader() {
        return imageHeader;
    }

    /**
     * Writes the 2-byte index, then the 16 bytes starting at block * 16; for example block 3 takes
     * bytes 48 to 63.
     */
    public void writeBlockTo(ByteBuffer2 buffer, int block) {
        buffer.putShort(block);
        buffer.put(data.getBytes(block * 16, 16));
    }
}
