// Stand-in for the phone's camera, a device that is not rebuilt: while the app previews (Robolectric's camera), each
// preview frame it asks for shows a picture held up to the lens, its grey levels in the frame's luminance, its middle
// filling the app's framing rect, its shape kept (the frame is landscape; the screen shows it turned upright). The
// phone's display comes with it: it creates the surfaces of a screen that is shown.
package standin;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import app.touch.CameraManager;

import static org.robolectric.Shadows.shadowOf;

public final class HostCamera {
    private static Bitmap picture;
    private static Application display;

    private HostCamera() {
    }

    /** Holds the picture up to the camera (null: takes it away): every half second the app's preview, if one runs, sees it. */
    public static void show(Bitmap shown) {
        picture = shown;
        Handler main = new Handler(Looper.getMainLooper());
        if (display != RuntimeEnvironment.getApplication()) { // the surfaces of a screen are there once it is shown
            display = RuntimeEnvironment.getApplication();
            display.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    main.post(() -> createSurfaces(activity.getWindow().getDecorView()));
                }

                public void onActivityCreated(Activity activity, Bundle state) { }
                public void onActivityStarted(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { }
            });
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (picture == shown) {
                    main.postDelayed(this, 500);
                    frame();
                }
            }
        }, 500);
    }

    private static void frame() {
        Camera camera = CameraManager.getInstance() == null ? null : CameraManager.getInstance().getCamera();
        if (camera == null || picture == null) {
            return;
        }
        Rect crop = CameraManager.getInstance().getFramingRectInPreview();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        float scale = Math.min((float) picture.getWidth() / crop.width(), (float) picture.getHeight() / crop.height()); // held close: its middle fills the rect
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int col = size.height - 1 - y - crop.left, row = x - crop.top;
                int px = (int) ((col - crop.width() / 2f) * scale + picture.getWidth() / 2f), py = (int) ((row - crop.height() / 2f) * scale + picture.getHeight() / 2f);
                boolean inside = col >= 0 && row >= 0 && col < crop.width() && row < crop.height();
                int pixel = inside ? picture.getPixel(px, py) : Color.WHITE;
                frame[x + y * size.width] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
