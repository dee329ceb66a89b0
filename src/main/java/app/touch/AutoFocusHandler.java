/*
 * Forwards the camera's autofocus result, as a Boolean inside a message, to the Handler registered
 * through setHandler, and each registration delivers at most one result.
 */
package app.touch;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

  private static final String TAG = "xu";

  private Handler handler;
  private int what;

  void setHandler(Handler handler, int message) {
    this.handler = handler;
    what = message;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      Message message = handler.obtainMessage(what, success);
      // Hand the focus result back to the handler after a 1.5 second delay
      handler.sendMessageDelayed(message, 1500L);
      // Clearing the target means a later callback that arrives without a new setHandler call is
      // only logged.
      handler = null;
    } else {
      Log.d(TAG, "Got drag_key_normal-focus callback, but no handler for it");
    }
  }

}
