/*
 * A ScrollView that passes each scroll change to one optional ScrollListener and tells every
 * BubbleSeekBar nested under its first child that the container scrolled. On each scroll change
 * the bars are found by a recursive, depth-first walk of the view tree. The vertical scrollbar is
 * turned on in every constructor.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melvivan.utman.drag.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.List;

public class HjScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private List<BubbleSeekBar> bubbleSeekBars;

    public HjScrollView(Context context) {
        super(context);
        initScrollBar();
    }

    public HjScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollBar();
    }

    public HjScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollBar();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HjScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollBar();
    }

    private void initScrollBar() {
        setVerticalScrollBarEnabled(true);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null)  scrollListener.onScrolled(l, t, oldl, oldt);

        int childCount = getChildCount();
        // The list is cleared first so that bars found on an earlier scroll are not notified again
        // when the first child is missing or is not a ViewGroup.
        bubbleSeekBars = null;
        if (childCount > 0 && getChildAt(0) instanceof ViewGroup) {
            // Seek bars are searched only when the first child is a ViewGroup. The seek bar list
            // is collected again on every scroll, so bars added or removed later are picked up.
            ViewGroup view = (ViewGroup) getChildAt(0);
            bubbleSeekBars = collectSeekBars(view);
        }
        if (bubbleSeekBars != null) {
            for (BubbleSeekBar seekBar:
                    bubbleSeekBars) {
                seekBar.onContainerScrolled();
            }
        }
    }

    /**
     * Depth-first search that keeps child order. A view that is both a ViewGroup and a
     * BubbleSeekBar is searched into, not added itself. The method returns an empty list, never
     * null, when it finds nothing.
     */
    private List<BubbleSeekBar> collectSeekBars(ViewGroup viewGroup) {
        List<BubbleSeekBar> list = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                List<BubbleSeekBar> childSeekbars = collectSeekBars((ViewGroup) child);
                if (childSeekbars != null && childSeekbars.size() > 0)
                    list.addAll(childSeekbars);
            } else if (child instanceof BubbleSeekBar) {
                list.add((BubbleSeekBar) child);
            }
        }
        return list;
    }

    /**
     * Receives the new and old horizontal and vertical scroll offsets, after the ScrollView's own
     * handling.
     */
    public interface ScrollListener{
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
