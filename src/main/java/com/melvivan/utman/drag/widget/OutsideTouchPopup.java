/*
 * Popup window that dismisses itself when a touch lands outside it, with a drop-down animation
 * style and an empty background.
 */
package com.melvivan.utman.drag.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melvivan.utman.R;

public class OutsideTouchPopup extends PopupWindow {
    private static final String TAG = "a";

    public OutsideTouchPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);

        // A BitmapDrawable with no bitmap gives the window a non-null background that draws
        // nothing.
        setBackgroundDrawable(new BitmapDrawable(contentView.getContext().getResources(), (Bitmap) null));

        setTouchable(true);
        setOutsideTouchable(true);
        //设置视图出现动画
        setAnimationStyle(R.style.PopDownMenuCenter);
        //拦截事件接收，点击外部时关闭
        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // ACTION_OUTSIDE arrives because outside touches are enabled above; consuming it
                // closes the popup, while any other event returns false and follows normal
                // dispatch.
                if (action == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
