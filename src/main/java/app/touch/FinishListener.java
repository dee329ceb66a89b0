/*
 * Finishes the given activity when a dialog is cancelled, when any dialog button is clicked, or
 * when it is run directly as a Runnable.
 */
package app.touch;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

    private final Activity activity;

    public FinishListener(Activity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    /**
     * The button index is ignored, so every button finishes the activity.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activity.finish();
    }
}
