/*
 * Holds a red, 10-pixel, round-capped stroke path that onDraw paints onto this layout before its
 * own drawing, so the path sits beneath the child views. moveTo starts a new contour at the given
 * point and records that point; it does not call invalidate, so the path only appears on screen at
 * the next redraw.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melvivan.base.utils.MelvivanLog;

/**
 * 绘制轨迹的界面
 */
public class TrajectoryRelativeLayout extends RelativeLayout {
    private static final String logTag = TrajectoryRelativeLayout.class.getSimpleName();

    private Paint paint;
    private Path path;

    private float lastX;
    private float lastY;

    public TrajectoryRelativeLayout(Context context) {
        this(context, null);
    }

    public TrajectoryRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrajectoryRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips onDraw by default; clearing this flag is what makes the path get
        // painted.
        setWillNotDraw(false);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    public void moveTo(float x, float y) {
        // Only begins a new contour, so nothing visible is added until a later segment joins this
        // point.
        path.moveTo(x, y);
        MelvivanLog.error(logTag, "moveTo x:"+x+" y:"+y);
        lastX = x;
        lastY = y;
    }
}
