/*
 * Owns the single process-wide camera: it opens and configures the camera, starts and stops the
 * preview, and routes preview frames and autofocus results to caller Handlers through two shared
 * callback objects. init must run before getInstance returns non-null. openDriver must run before
 * startPreview, requestPreviewFrame, requestAutoFocus or the framing getters do anything. The
 * framing rectangle is a centred square on screen that is cached and then scaled into camera
 * preview coordinates, which buildLuminanceSource uses to crop frames.
 */
package app.touch;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

  private static final String TAG = "xw";

  private static CameraManager instance;

  private final Context context;

  private final boolean useOneShotPreview;
  private final PreviewFrameCallback previewCallback;
  private final AutoFocusHandler autoFocusCallback;

  /**
   * Only the first call creates the instance, and contexts passed to later calls are ignored.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }

  public static CameraManager getInstance(){
    return instance;
  }

  private final CameraConfiguration configManager;

  private CameraManager(Context context) {
    this.context = context;
    this.configManager = new CameraConfiguration(context);
    // Above SDK 3, one-shot callbacks are used, so each requestPreviewFrame yields a single frame.
    useOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > 3;
    previewCallback = new PreviewFrameCallback(configManager, useOneShotPreview);
    autoFocusCallback = new AutoFocusHandler();
  }

  private Camera camera;
  private Rect framingRect;
  private Rect framingRectInPreview;
  private boolean initialized;
  private boolean previewing;

  public void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException();
      }
      camera.setPreviewDisplay(holder);
      // Resolution data is read from the first opened camera only, while the desired parameters
      // are applied on every open.
      if (!initialized) {
        initialized = true;
        configManager.initFromCamera(camera);
      }
      configManager.setDesiredCameraParameters(camera);

      CameraStateHelper.onCameraOpened();
    }
  }

  /**
   * Closes the camera driver.
   */
  public void closeDriver() {
    if (camera != null) {
      CameraStateHelper.onCameraClosed();
      camera.release();
      camera = null;
    }
  }

  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {
    if (camera != null && previewing) {
      if (!useOneShotPreview) {
        camera.setPreviewCallback(null);
      }
      camera.stopPreview();
      // Dropping both handlers means a focus callback that arrives after the stop finds no target
      // and is only logged.
      previewCallback.setHandler(null, 0);
      autoFocusCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  public void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      if (useOneShotPreview) {
        camera.setOneShotPreviewCallback(previewCallback);
      } else {
        // Older SDKs get a continuous callback, which stopPreview removes again.
        camera.setPreviewCallback(previewCallback);
      }
    }
  }

  public void requestAutoFocus(Handler handler, int message) {
    if (camera != null && previewing) {
      // The handler must be set before autoFocus is called, because the first result consumes it.
      autoFocusCallback.setHandler(handler, message);
      camera.autoFocus(autoFocusCallback);
    }
  }

  public Rect getFramingRect() {
    Point screenResolution = configManager.getScreenResolution();
    if (screenResolution == null) {
      // Called early, before init even finished
      return null;
    }

    if (framingRect == null) {
      if (camera == null) {
        return null;
      }

      // Each side is first cut to half the screen, then the smaller half is used for both sides,
      // giving a centred square. For example, 720x1280 gives 360 and 640, so the result is a 360
      // square at left 180 and top 460: (180,460,540,820).
      int width = screenResolution.x*5/ 10;
      int height = screenResolution.y*5/ 10;
      if(height<width){
          width = height;
      }else{
          height = width;
      }
      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
    }
    return framingRect;
  }

  public Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect rect = new Rect(getFramingRect());
      Point cameraResolution = configManager.getCameraResolution();
      Point screenResolution = configManager.getScreenResolution();
      
      // Horizontal edges are scaled by camera height over screen width, and vertical edges by
      // camera width over screen height, so the axes are swapped. For example, with a 720x1280
      // screen and a 1920x1080 camera, (180,460,540,820) becomes (270,690,810,1230). This needs
      // getFramingRect to be non-null, which requires an open camera.
      rect.left = rect.left * cameraResolution.y / screenResolution.x;
      rect.right = rect.right * cameraResolution.y / screenResolution.x;
      rect.top = rect.top * cameraResolution.x / screenResolution.y;
      rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
      framingRectInPreview = rect;
    }
    return framingRectInPreview;
  }

  /**
   * Builds a source for the preview frame, cropped to the framing
   * rectangle in preview coordinates.
   */
  public YuvCropSource buildLuminanceSource(byte[] data, int width, int height) {
    // NV16, NV21 and a format string of yuv420p all crop the same framing area, and any other
    // format falls through to the exception.
    Rect rect = getFramingRectInPreview();
    int previewFormat = configManager.getPreviewFormat();
    String previewFormatString = configManager.getPreviewFormatString();
    switch (previewFormat) {
      // This is the standard Android format which all devices are REQUIRED to support.
      case ImageFormat.NV16:
      case ImageFormat.NV21:
        return new YuvCropSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());

      // yuv420p is handled the same way.
      default:
        if ("yuv420p".equals(previewFormatString)) {
          return new YuvCropSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
        }
    }
    throw new IllegalArgumentException("Unsupported picture format: " +
        previewFormat + '/' + previewFormatString);
  }

  static final int sdkVersion;

  static {
    // If the SDK string does not parse, 10000 is kept, so comparisons treat it as a very high
    // level.
    int sdk = 10000;
    try {
      sdk = Integer.parseInt(Build.VERSION.SDK);
    } catch (NumberFormatException nfe) {
      // Just to be safe
    }
    sdkVersion = sdk;
  }

  public Camera getCamera() {
    return camera;
  }


}
