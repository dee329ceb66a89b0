/*
 * Forwards one camera preview frame to the handler given to setHandler, as a message whose width
 * and height are the configured camera resolution. It then drops the handler, so each setHandler
 * call delivers at most one frame. Frames that arrive with no handler are logged and discarded.
 */
package app.touch;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Passes camera preview frames to the registered handler for decoding.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback{

    private static final String TAG = "xz";

    private final CameraConfiguration configManager;
    private final boolean oneShot;
    private Handler handler;
    private int messageId;

    PreviewFrameCallback(CameraConfiguration configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        // When oneShot is false, the callback unregisters itself from the camera after this frame.
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }
}
