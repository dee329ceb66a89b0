/*
 * Converts an Android Bitmap into a ZXing luminance plane once, in the constructor. getRow and
 * getMatrix then return slices of that stored array without converting again.
 */
package app.touch;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 将bitmap的像素信息转换到亮度阵列中
 */

public final class BitmapLuminanceSource extends LuminanceSource {

    /**
     * One grey byte per pixel, width*height long, in row-major order, so row y starts at index
     * y*width.
     */
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Grey pixels keep their channel value as is. Other pixels use (r + 2g + b)/4; for
                // example r=200, g=100, b=0 gives 400>>2 = 100.
                if (r == g && g == b) {
                    luminances[offset + x] = (byte) r;
                } else {
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
    }
    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A null or too-short buffer is replaced; a longer one is reused, and only its first width
        // bytes are written.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }


    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, so a caller that writes to it changes this source.
        return luminances;
    }
}
