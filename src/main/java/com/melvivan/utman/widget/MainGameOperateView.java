/*
 * Clips a LinearLayout's children to a shape: a rectangle starting triangleHeight below the top,
 * with a triangular tab rising to the top edge over an anchor view. dispatchDraw rebuilds the path
 * on every frame from the measured size, the anchor position and width, and triangleHeight, then
 * draws the children inside it. setAnchorView records the anchor's screen x and width.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

public class MainGameOperateView extends LinearLayout {

    private Path path;

    /**
     * Filled by getLocationOnScreen; only the x value is used, as a local x offset in the path.
     */
    private int[] anchorPosition = new int[]{0, 0};

    /**
     * 0 means unset; updatePath then uses a quarter of this view's measured width.
     */
    private int anchorWidth = 0;

    private int triangleHeight;

    public MainGameOperateView(Context context) {
        this(context, null);
    }

    public MainGameOperateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainGameOperateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainGameOperateView, defStyleAttr, 0);
        triangleHeight = array.getDimensionPixelOffset(R.styleable.MainGameOperateView_mgopValueTh, DensityUtils.dp2px(7.0f));
        array.recycle();
        MelvivanLog.info("MainGameOperateView", "mTriangleHeight:%s", triangleHeight);
        setWillNotDraw(false);
        updatePath();
    }

    private void updatePath() {
        if (path == null) {
            path = new Path();
        }

        if (anchorWidth == 0) {
            anchorWidth = getMeasuredWidth() / 4;
        }
        path.reset();
        // For example, triangleHeight 14 gives 14 * 0.577 ≈ 8.08, truncated to 8, so the tab base
        // is 16px wide.
        int halfTriangle = (int) Math.abs(triangleHeight * 0.577f);
        MelvivanLog.info("MainGameOperateView", "mAnchorViewWidth:%s,halfTriangle:%s,mAnchorPosition[0]:%s", anchorWidth, halfTriangle, anchorPosition[0]);
        // Traces the outline clockwise from (0, triangleHeight): right to the tab's left foot, up
        // to the apex at y 0, down to the right foot, across to the right edge, down, back to x 0,
        // then closed. With an anchor x of 100 and width 40, the apex is at 120 and the feet are
        // at 112 and 128.
        path.rMoveTo(0, triangleHeight);
        path.rLineTo(anchorPosition[0] + anchorWidth / 2 - halfTriangle, 0);
        path.rLineTo(halfTriangle, -triangleHeight);
        path.rLineTo(halfTriangle, triangleHeight);
        path.lineTo(getMeasuredWidth(), triangleHeight);
        path.rLineTo(0, getMeasuredHeight());
        path.rLineTo(-getMeasuredWidth(), 0);
        path.close();

    }

    /**
     * The anchor must already be measured; a width of 0 brings back the quarter-width fallback in
     * updatePath.
     */
    public void setAnchorView(View view) {
        view.getLocationOnScreen(anchorPosition);
        anchorWidth = view.getMeasuredWidth();
        invalidate();
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    /**
     * invalidate is enough because dispatchDraw rebuilds the path.
     */
    public void setTriangleHeight(int triangleHeight) {
        this.triangleHeight = triangleHeight;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        updatePath();
        // save and restore keep the clip limited to the children's drawing.
        canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
