/*
 * Mirrors the screen into an ImageReader through a MediaProjection. capture asks for a projection,
 * then builds a ScreenCapture and sets its size. start creates an RGBA_8888 reader holding up to
 * five images and a public virtual display drawing into the reader's surface; callers receive that
 * reader. When the projection stops, ProjectionCallback releases the display. setSize must come
 * before start, because start reads width and height.
 */
package com.norlario.screenop;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.melvivan.base.utils.LogUtil;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.cvdetect.ImageFinder;

public class ScreenCapture {
    SurfaceProvider surfaceProvider;
    ImageReader imageReader;
    private String tag = ScreenCapture.class.getSimpleName();
    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so a ScreenCapture
     * must be built on a thread that has one; projection callbacks are delivered there.
     */
    private Handler handler = new CallbackHandler();
    private ProjectionCallback projectionCallback = new ProjectionCallback();
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    public int width = 0;
    public int height = 0;
    public int dpi = 1;

    private ScreenCapture(MediaProjection projection) {
        this.projection = projection;
        // Initial size only; capture replaces it through setSize before start.
        width = ImageFinder.getScaledWidth();
        height = ImageFinder.getRefHeight();
        LogUtil.debug(tag, " ***** VD √√√ ******* w = " + width + ", h = " + height);
    }

    public static ScreenCapture of(MediaProjection projection) {
        return new ScreenCapture(projection);
    }


    public ScreenCapture start() {
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888,5);
        surfaceProvider = new ImageReaderSurfaceProvider(imageReader);
        createVirtualDisplay();
        return this;
    }

    @SuppressLint("NewApi")
    private void createVirtualDisplay() {
        // Registered ahead of creating the display so onStop can release it once the projection
        // ends.
        projection.registerCallback(projectionCallback, handler);
        virtualDisplay = projection.createVirtualDisplay(
                tag + "-display",
                width,
                height,
                dpi,

                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surfaceProvider.getSurface(),
                null,
                null
        );
    }

    public ImageReader getImageReader() {
        return imageReader;
    }

    public static Observable<ImageReader> capture(FragmentActivity activity, int w, int h) {
        ScreenUtils2.getScreenSizeArray(activity, true);

        // Each granted projection yields a new ScreenCapture and ImageReader, and a refused or
        // unavailable projection emits nothing; subscribeOn runs the permission request on the
        // main thread, and observeOn delivers the reader there.
        return ScreenCaptureHelper.requestProjection(activity)
                .map(projection -> createRecorder(w,h,projection))
                .map(ScreenCapture::getImageReader)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ScreenCapture createRecorder(int w, int h, MediaProjection projection) {
        return of(projection).setSize(w,h).start();
    }

    public ScreenCapture setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @SuppressLint("NewApi")
    class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            super.onStop();
            // Nulled after release so a second stop does nothing.
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        }
    }

    static class CallbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    class ImageReaderSurfaceProvider implements SurfaceProvider {
        private ImageReader reader;

        public ImageReaderSurfaceProvider(ImageReader imageReader) {
            reader = imageReader;
        }

        @Override
        public Surface getSurface() {
            // The reader's input surface: every frame the virtual display draws becomes an Image
            // that can be taken from the reader.
            return reader.getSurface();
        }
    }

    public interface SurfaceProvider {
        Surface getSurface();
    }
}
