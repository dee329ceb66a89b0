package app.touch;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.melvivan.utman.devcdkey.google.zxing.activity.CaptureActivity;
import com.melvivan.utman.devcdkey.google.zxing.view.ViewfinderPointCallback;
import com.melvivan.utman.devcdkey.google.zxing.view.ViewfinderView;
import com.sta.mz.R;

/**
 * Runs the scanning loop of CaptureActivity on the main thread: it hands preview frames to the
 * DecodeThread, asks again after a failed decode, keeps the camera focusing, and passes a decoded
 * result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final ViewfinderView viewfinderView;
    private final DecodeThread decodeThread;
    private boolean previewing;

    public CaptureActivityHandler(CaptureActivity activity, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.viewfinderView = viewfinderView;
        decodeThread = new DecodeThread(activity, null, null, new ViewfinderPointCallback(viewfinderView));
        decodeThread.start();
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus is asked again after each focus result, as long as the preview runs.
            if (previewing) {
                CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            previewing = false;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * Stops the preview and waits for the decode thread to end.
     */
    public void quitSynchronously() {
        previewing = false;
        CameraManager.getInstance().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        previewing = true;
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
        viewfinderView.drawViewfinder();
    }
}
