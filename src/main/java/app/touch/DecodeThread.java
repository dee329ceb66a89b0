/*
 * Runs a looper thread that owns the DecodeHandler. The constructor builds the decode hints, and
 * run creates the handler on this thread and then releases a latch. getHandler waits on that
 * latch, so callers never receive the handler before run has created it. start must be called
 * before getHandler returns.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                 String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        handlerInitLatch = new CountDownLatch(1);

        hints = new Hashtable<DecodeHintType, Object>(3);
        // A null or empty format list falls back to all 1D formats plus QR and Data Matrix.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormats.QR_FORMATS);
            decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // ZXing reports possible result points to this callback while it decodes.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If interrupted, the wait ends early and the returned handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // Looper.prepare must come before the Handler is created, because the Handler binds to
        // this thread's looper. countDown follows, so waiters only see a fully built handler.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
