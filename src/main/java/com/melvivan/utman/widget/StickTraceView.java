/*
 * Shows a stick position inside a bordered box or circle with a centre cross, a line through the
 * accepted positions since the last clearTrace, and a dot at the current one. updatePointer scales
 * stick input to pixels and appends it to the trace. onMeasure recomputes the border, the cross
 * and a centred pointer from the measured size. onDraw paints border, cross, trace and pointer in
 * that order with one shared Paint.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.util.ArrayList;
import java.util.List;

public class StickTraceView extends View {
    private final static String TAG = StickTraceView.class.getSimpleName();

    private Paint paint;
    private RectF bounds;
    private int borderColor;
    private int traceColor;
    private int cornerRadius;
    private int pointRadius;
    private int roundType;
    private int pointType;
    private Path tracePath;
    private int pointerX;
    private int pointerY;
    /**
     * The input magnitude that reaches the edge; it is 127 unless setMaxRadius changes it.
     */
    private int maxRadius;
    /**
     * Holds two segments as x0, y0, x1, y1: a vertical and a horizontal line through the centre,
     * inset by the point radius.
     */
    private float[] crossLines;
    private final int crossCoordCount = 8;
    private final int defaultStrokeWidth = 3;
    private List<TracePoint> tracePoints;

    public StickTraceView(Context context) {
        this(context, null);
    }

    public StickTraceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickTraceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        tracePath = new Path();

        // Reads attributes by position in R.styleable.StickTraceView, and each getter's second
        // argument is the fallback when an attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StickTraceView, defStyleAttr, 0);
        traceColor = array.getColor(2, ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
        borderColor = array.getColor(5, ContextCompat.getColor(getContext(), R.color.black));
        MelvivanLog.info(TAG, "颜色"+borderColor);
        pointRadius = array.getDimensionPixelOffset(3, DensityUtils.dpToPx(5));
        cornerRadius = array.getDimensionPixelSize(0, DensityUtils.dpToPx(8));
        roundType = array.getInteger(4, 1);
        pointType = array.getInteger(1, 1);
        array.recycle();

        bounds = new RectF();
        crossLines = new float[crossCoordCount];
        pointerX = -1;
        pointerY = -1;
        maxRadius = 127;
        tracePoints = new ArrayList<>();
    }

    /**
     * The last raw input. Both start at 0, so an initial call with (0, 0) is skipped as a repeat.
     */
    int lastX;
    int lastY;
    /**
     * Maps input in -maxRadius..maxRadius linearly to pixels with the dot kept inside the view.
     * With width 200, pointRadius 10 and maxRadius 127, x = 127 gives 190, x = 0 gives 100 and x =
     * -127 gives 10. Each accepted call adds one trace point.
     */
    public void updatePointer(int x, int y) {

        if (x == lastX && y == lastY) {
            return;
        }
        lastX = x;
        lastY = y;

        pointerX = (int) (getWidth()/2f  + x/(float) maxRadius * (getWidth()/2f - pointRadius));
        pointerY = (int) (getHeight()/2f + y/(float) maxRadius * (getHeight()/2f - pointRadius));

        if (tracePoints == null) {
            tracePoints = new ArrayList<>();
        }
        tracePoints.add(new TracePoint(pointerX, pointerY));
        invalidate();
    }

    public void setMaxRadius(int r) {
        maxRadius = r;
    }

    public void clearTrace() {
        if (this.tracePoints != null && tracePoints.size() > 0) {
            tracePoints.clear();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int i;
        TracePoint point;
        MelvivanLog.info(TAG, "onDraw > pointer(%d, %d, %d), trace color:0x%x.", pointerX, pointerY, pointRadius, borderColor);
        // Colour, width and style are reset on each pass because the pointer step at the end
        // leaves the paint filled.
        paint.setColor(borderColor);
        paint.setStrokeWidth(DensityUtils.dpToPx(2));
        paint.setStyle(Paint.Style.STROKE);
        /// 绘制边框
        if (roundType == 2) {
            // roundType 2 draws a circle whose radius is half the bounds' height, around the
            // bounds' centre.
            canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), this.bounds.height() / 2f, paint);
        } else {
            // Any other roundType draws a rounded rectangle, or a plain one below API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, paint);
            }
            else {
                canvas.drawRect(this.bounds, paint);
            }
        }


        // 绘制十字线
        canvas.drawLines(this.crossLines, paint);

        paint.setColor(traceColor);
        paint.setStrokeWidth(DensityUtils.dpToPx(1));

        // Rebuilt from the point list on every draw: the first point starts the path and each
        // later point adds a straight segment.
        tracePath.reset();
        if (tracePoints.size() > 0) {
            for(i = 0; i<tracePoints.size(); i++) {
                point = tracePoints.get(i);
                if (i == 0) {
                    tracePath.moveTo(point.x, point.y);
                }  else {
                    tracePath.lineTo(point.x, point.y);
                }
            }
        }
        // 绘制轨迹
        canvas.drawPath(tracePath, paint);

        // 绘制指针
        if (pointType == 2) {
            // pointType 2 draws a translucent 10 dp white disc under an opaque 7 dp one.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x88FFFFFF);
            canvas.drawCircle(pointerX, pointerY, DensityUtils.dpToPx(10), paint);
            paint.setColor(0xffffffff);
            canvas.drawCircle(pointerX, pointerY, DensityUtils.dpToPx(7), paint);
        } else {
            // Any other pointType draws a filled dot of pointRadius in the trace colour.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawCircle(pointerX, pointerY, pointRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are inset by pointRadius on every side so the border and the dot at full
        // deflection stay inside the view.
        bounds.set(this.pointRadius, this.pointRadius, this.getMeasuredWidth() - this.pointRadius, this.getMeasuredHeight() - this.pointRadius);
        this.crossLines[0] = this.getMeasuredWidth() / 2f; this.crossLines[1] = this.pointRadius + 0f;
        this.crossLines[2] = this.getMeasuredWidth() / 2f; this.crossLines[3] = this.getMeasuredHeight() - this.pointRadius;
        this.crossLines[4] = this.pointRadius + 0f; this.crossLines[5] = this.getMeasuredHeight() / 2f;
        this.crossLines[6] = this.getMeasuredWidth() - this.pointRadius; this.crossLines[7] = this.getMeasuredHeight() / 2f;
        // Each measure pass moves the pointer back to the centre but keeps the trace points.
        this.pointerX = (int) (getMeasuredWidth() / 2f);
        this.pointerY = (int) (getMeasuredHeight() / 2f);
        MelvivanLog.info(TAG, "onMeasure > (w:%d; h:%d)(mw:%d, mh:%d)", getMeasuredWidth(), getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public int getRound_type() {
        return roundType;
    }

    public void setRound_type(int round_type) {
        this.roundType = round_type;
        invalidate();
    }

    public int getPoint_type() {
        return pointType;
    }

    public void setPoint_type(int point_type) {
        this.pointType = point_type;
        invalidate();
    }

    class TracePoint {
        private int x;
        private int y;

        public TracePoint(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
