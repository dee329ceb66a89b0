/*
 * A popup window that closes itself on outside touches. The constructor sets the background, touch
 * flags and animation style, then installs an interceptor that does the dismissing, so callers
 * only create and show it.
 */
package com.melvivan.utman.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melvivan.utman.R;

public class PopDownMenuWindow extends PopupWindow {

    private static final String TAG = "b";

    public PopDownMenuWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // A BitmapDrawable with no bitmap gives the window a non-null but empty background.
        this.setBackgroundDrawable(new BitmapDrawable(contentView.getContext().getResources(), (Bitmap) null));
        this.setTouchable(true);// PopupWindow可点击
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.PopDownMenuCenter);
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Only outside touches are consumed; returning false for every other event leaves
                // it to normal dispatch.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
