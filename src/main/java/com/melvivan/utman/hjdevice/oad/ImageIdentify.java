/*
 * Packs the image's page size, block total and header bytes, in that order, as identify data sent
 * to the device before blocks.
 */
package com.melvivan.utman.hjdevice.oad;

import app.touch.ByteBuffer2;

public class ImageIdentify {
    ByteBuffer2 identifyBuffer = new ByteBuffer2(4 + 2 + 2 + 4);

    public ImageIdentify(OadImage image) {
        identifyBuffer.putShort(image.getPageSize());
        identifyBuffer.putShort(image.getBlockTotal());
        identifyBuffer.put(image.getImageHeader());
    }

    public byte[] getBytes() {
        return identifyBuffer.getBytes(0, identifyBuffer.size());
    }
}
