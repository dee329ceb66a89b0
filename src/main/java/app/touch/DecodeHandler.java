/*
 * Handles messages on the decode thread's looper. A decode message carries a preview frame, with
 * its width in arg1 and height in arg2. The frame is rotated a quarter turn, cropped by
 * CameraManager into a luminance source, and decoded with one reused MultiFormatReader. The
 * outcome goes back to the activity's handler as decode_succeeded (with the result and a greyscale
 * bitmap) or as decode_failed; a quit message stops the looper.
 */
package app.touch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;
import com.sta.mz.R;

import java.util.Hashtable;

/**
 * Decodes camera preview frames on the decode thread.
 */
final class DecodeHandler extends Handler {

    private static final String TAG = "yc";

    private final CaptureActivity activity;
    /**
     * The hints set in the constructor (formats, character set, point callback) apply to every
     * frame.
     */
    private final MultiFormatReader reader;

    DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int messageId = message.what;
        if (messageId == R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (messageId == R.id.quit) {
            // Stops this thread's looper, which returns control from Looper.loop in
            // DecodeThread.run.
            Looper.myLooper().quit();
        }
    }

    /**
     * Rotate the frame, decode it, and time how long it took. The same reader is reused
     * from one decode to the next.
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        // Source pixel (x,y) moves to row x, column height-1-y of an image height pixels wide, a
        // clockwise quarter turn. For example, with width 4 and height 3, pixel (0,0) lands at
        // index 2. Only the first width*height bytes are filled.
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++){
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are swapped because the rotated image is height wide and width tall.
        YuvCropSource source = CameraManager.getInstance().buildLuminanceSource(rotatedData, height, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        // A frame with no barcode throws ReaderException and ends as decode_failed. reset in
        // finally clears reader state before the next frame.
        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            reader.reset();
        }
        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
            Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // source.toBitmap renders the cropped region, so the activity receives the greyscale
            // image that was decoded.
            bundle.putParcelable("barcode_bitmap", source.toBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }
}
