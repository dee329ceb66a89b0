// Stand-in for the phone's screen projection: it shadows MediaProjectionManager, so a granted capture gives a
// projection whose virtual display (the host's) is shown into the surface the app hands it, and the image reader
// behind that surface hands out the screen's content, which show() sets, once per change, scaled to its size (null
// when nothing changed, as on a phone: Robolectric's native reader would wait instead).
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

@Implements(MediaProjectionManager.class)
public class ScreenProjection {
    /** The display the last projection created; the screen's content, and whether it changed since it was read. */
    static volatile VirtualDisplay display;
    private static volatile Bitmap screen;
    private static volatile boolean changed;

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent grant) {
        if (resultCode != Activity.RESULT_OK || grant == null) {
            return null;
        }
        // the system's side of the projection takes its calls and answers nothing
        IMediaProjection system = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> null);
        return new MediaProjection(RuntimeEnvironment.getApplication(), system);
    }

    /** Puts frame on the phone's screen. */
    public static void show(Bitmap frame) {
        screen = frame.copy(Bitmap.Config.ARGB_8888, false);
        changed = true;
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            changed = screen != null; // a new display shows what is on the screen
            return display = displays.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        }
    }

    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class Reader extends ShadowNativeImageReader {
        @Implementation
        protected Image acquireLatestImage() {
            ImageReader reader = ReflectionHelpers.getField(this, "realImageReader");
            if (display == null || display.getSurface() != reader.getSurface() || !changed) {
                return null;
            }
            changed = false;
            Bitmap frame = Bitmap.createScaledBitmap(screen, reader.getWidth(), reader.getHeight(), true);
            ByteBuffer pixels = ByteBuffer.allocateDirect(frame.getByteCount());
            frame.copyPixelsToBuffer(pixels);
            pixels.rewind();
            return new Frame(frame.getWidth(), frame.getHeight(), pixels);
        }
    }

    /** One RGBA_8888 frame of the display. */
    static class Frame extends Image {
        private final int width, height;
        private final Plane plane;

        Frame(int width, int height, ByteBuffer pixels) {
            this.width = width;
            this.height = height;
            plane = new Plane() {
                public int getRowStride() {
                    return width * 4;
                }

                public int getPixelStride() {
                    return 4;
                }

                public ByteBuffer getBuffer() {
                    return pixels;
                }
            };
        }

        public int getFormat() {
            return android.graphics.PixelFormat.RGBA_8888;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getTimestamp() {
            return System.nanoTime();
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        public void close() {
        }
    }
}
