// A small stand-in for PopupLayout (com.codingending.popuplayout), which the registry does not serve.
package com.codingending.popuplayout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a content view as a dimmed popup sliding in at the bottom of the screen or centred on
 * it, and tells a listener when it goes away.
 */
public class PopupLayout {
    public static final int POSITION_BOTTOM = 3;
    public static final int POSITION_CENTER = 4;

    private final Dialog dialog;

    private PopupLayout(Context context, View content) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!(context instanceof Activity)) {
            // Shown from a floating window or a service, the popup needs an overlay window.
            window.setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    public static PopupLayout init(Context context, View content) {
        return new PopupLayout(context, content);
    }

    /** Shows the popup at the bottom. */
    public void show() {
        show(POSITION_BOTTOM);
    }

    /** Shows the popup at POSITION_BOTTOM (full width) or POSITION_CENTER. */
    public void show(int position) {
        Window window = dialog.getWindow();
        if (position == POSITION_BOTTOM) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setDismissListener(DismissListener listener) {
        dialog.setOnDismissListener(listener == null ? null : d -> listener.onDismiss());
    }

    /** Told when the popup has been dismissed, by dismiss() or by the user. */
    public interface DismissListener {
        void onDismiss();
    }
}
