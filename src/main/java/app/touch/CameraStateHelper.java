package app.touch;

import com.melvivan.base.utils.MelvivanLog;

/**
 * Notes in the log when the scan camera opens and closes.
 */
public class CameraStateHelper {
    private static final String TAG = "CameraStateHelper";

    public static void onCameraOpened() {
        MelvivanLog.info(TAG, "camera opened");
    }

    public static void onCameraClosed() {
        MelvivanLog.info(TAG, "camera closed");
    }
}
