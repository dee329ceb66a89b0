package com.melvivan.utman.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that dims its activity to a background alpha while it shows; built with
 * PopupHelperBuilder.
 */
public class PopupHelper {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final float backgroundAlpha;

    private PopupHelper(PopupHelperBuilder builder) {
        activity = builder.activity;
        backgroundAlpha = builder.backgroundAlpha;
        popupWindow = new PopupWindow(builder.view, builder.width, builder.height, builder.focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> setWindowAlpha(1.0f));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        setWindowAlpha(backgroundAlpha);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static class PopupHelperBuilder {
        private final Activity activity;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean focusable;
        private float backgroundAlpha = 1.0f;

        public PopupHelperBuilder(Activity activity) {
            this.activity = activity;
        }

        public PopupHelperBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupHelperBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupHelperBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupHelperBuilder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public PopupHelper build() {
            return new PopupHelper(this);
        }
    }
}
