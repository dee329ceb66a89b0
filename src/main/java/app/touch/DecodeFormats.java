/*
 * Builds fixed lists of ZXing barcode formats once, in a static initializer, for use as decode
 * hints. DecodeThread combines the 1D, QR and Data Matrix lists when it is given no formats.
 */
package app.touch;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Convenience lists of barcode formats used for decoding.
 */
final class DecodeFormats {

    /**
     * The retail product formats UPC-A, UPC-E, EAN-13 and EAN-8; ONE_D_FORMATS starts with these.
     */
    static final Vector<BarcodeFormat> ONE_D_PRODUCT_FORMATS;
    static final Vector<BarcodeFormat> ONE_D_FORMATS;
    static final Vector<BarcodeFormat> QR_FORMATS;
    static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    static {
        ONE_D_PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);

        ONE_D_PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
        ONE_D_PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
        ONE_D_PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
        ONE_D_PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);

        // Sized for the product formats plus the four 1D formats added below, eight in all.
        ONE_D_FORMATS = new Vector<BarcodeFormat>(ONE_D_PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(ONE_D_PRODUCT_FORMATS);
        // Plus some functional formats
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);

        QR_FORMATS = new Vector<BarcodeFormat>(1);
        QR_FORMATS.add(BarcodeFormat.QR_CODE);

        DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
        DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
    }
}
