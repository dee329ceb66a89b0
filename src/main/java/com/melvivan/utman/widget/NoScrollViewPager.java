/*
 * ViewPager whose paging can be switched off, and which passes vertical drags to its children.
 * While paging is off, touches reaching the pager are consumed without moving pages. Interception
 * ignores that switch and depends only on the vertical distance from the last down event.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled = true;
    private int downX;
    private int downY;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, the event is consumed so nothing else handles it, but the pager does
        // not move.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            // A move is intercepted only when its truncated vertical distance is 0; for example
            // 0.7px still counts as 0. Any move of one pixel or more goes to the child, and super
            // is never asked for moves.
            case MotionEvent.ACTION_MOVE:
                int disY = Math.abs((int) (ev.getY() - downY));// y轴滑动距离
                // 竖直滑动事件不做处理
                return disY <= 0;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @param enabled 是否可滑动
     */
    public void setScrollble(boolean enabled) {
        // Affects only onTouchEvent; onInterceptTouchEvent still takes moves with no vertical
        // change.
        this.scrollEnabled = enabled;
    }
}
