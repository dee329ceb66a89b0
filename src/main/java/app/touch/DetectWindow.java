/*
 * Shows gun configuration in a centered overlay window built around a DetectDetailContainer. The
 * constructor links that container to the overlay's detect container, so DetectManager2's overlay
 * must already exist. show adds the view once, and it can be added again only after dismiss clears
 * the showing flag.
 */
package app.touch;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.detect.hpjy.DetectDetailContainer;
import com.melvivan.utman.beans.DetectGunConfigBean;

import me.jessyan.autosize.AutoSizeCompat;

public class DetectWindow {

    private Context context;
    private boolean showing;
    private WindowManager.LayoutParams layoutParams;
    private DetectDetailContainer container;

    public DetectWindow(Context context) {
        this.context = context;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowTypeUtils.getOverlayWindowType();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Not focusable and not touch-modal: touches outside the window pass through to what lies
        // beneath it, and the window takes no key focus.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        container = new DetectDetailContainer(context);
        container.setInfoContainer(DetectManager2.getInstance(context).getFloatManager().getDetectContainer());
    }

    public void show(WindowManager windowManager, String[] gunNames, DetectGunConfigBean gunConfig) {
        // A second show while the window is open returns before addView, so the same view is never
        // added twice.
        if (showing) {
            return;
        }
        showing = true;
        // AutoSize's density adaptation is cancelled on these resources before the view is added,
        // so the container is laid out with the system density.
        AutoSizeCompat.cancelAdapt(context.getResources());
        windowManager.addView(container, layoutParams);
        container.showGunConfig(gunNames, gunConfig);
    }

    public void dismiss(WindowManager windowManager) {
        try {
            // The flag is cleared before removeView, so even if removal throws, for example for a
            // view that was never added, a later show can still add it.
            showing = false;
            windowManager.removeView(container);
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

}
