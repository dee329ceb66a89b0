package app.touch;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * This object extends LuminanceSource around an array of YUV data, with the option
 * to crop to a rectangle within the full data.
 */
public final class YuvCropSource extends LuminanceSource {

    private final byte[] luminances;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    /**
     * The crop is left/top plus width/height inside a dataWidth x dataHeight luminance plane. The
     * array is stored, not copied, so later writes to it show through here.
     */
    public YuvCropSource(byte[] yuvData, int dataWidth, int dataHeight,
                         int left, int top, int width, int height){
        super(width, height);

        // The crop must end inside the data. For example, left 100 with width 540 needs a
        // dataWidth of at least 640.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException(
                    "Crop rectangle does not fit within image data.");
        }

        this.luminances = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException(
                    "Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused only if it holds a whole row; otherwise a new one is made,
        // so callers must use the returned array.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts y + top rows down and left columns in. For example, top 10, left 20,
        // dataWidth 640 and y 0 give 10 * 640 + 20 = 6420.
        int offset = (y + this.top) * this.dataWidth + this.left;
        System.arraycopy(this.luminances, offset, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // If the caller asks for the entire underlying image, save the copy and give them the
        // original data.
        if (width == this.dataWidth && height == this.dataHeight) {
            // Callers share this array, so writing into it changes this source's data.
            return this.luminances;
        }

        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = this.top * this.dataWidth + this.left;

        // If the width matches the full width of the underlying data, perform a
        // single copy.
        if (width == this.dataWidth) {
            // A full-width crop is one contiguous run of width * height bytes starting at the top
            // row.
            System.arraycopy(this.luminances, inputOffset, matrix, 0, area);
            return matrix;
        }

        // Otherwise copy one cropped row at a time.
        byte[] yuv = this.luminances;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
            // Advance a whole data row per output row, keeping only width bytes of each.
            inputOffset += this.dataWidth;
        }
        return matrix;
    }


    public Bitmap toBitmap() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        byte[] yuv = this.luminances;
        int inputOffset = this.top * this.dataWidth + this.left;

        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // Masking turns the signed byte into 0..255. Multiplying by 0x010101 copies the
                // grey into R, G and B, so 0x80 becomes opaque 0xFF808080.
                int grey = yuv[inputOffset + x] & 0xff;
                pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
            }
            inputOffset += this.dataWidth;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


}
