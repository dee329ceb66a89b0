/*
 * A popup background that paints a rectangle with a pointer on its top, bottom or left edge.
 * Attributes set the color, the pointer's position as a fraction of the edge, its direction and
 * its height, and setters change them later. onDraw has drawBubble build one closed path. It fills
 * that path in bgColor or, when stroked, fills it white and outlines it in bgColor.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

public class WindowBgView extends View {

    /**
     * Any other direction value leaves the path empty, so nothing is drawn.
     */
    public static final int ARROW_TOP = 1;
    public static final int ARROW_BOTTOM = 2;
    public static final int ARROW_LEFT = 3;

    /**
     * Pointer position as a fraction of the edge length, with 0.5 as the middle. arrowBiasOffset,
     * when nonzero, replaces it with a pixel distance.
     */
    private float arrowBias;
    private int arrowDirection, arrowBiasOffset, arrowHeight;
    private int strokeWidth, bgColor;

    private Paint paint;
    private Path path;
    private boolean stroked;

    public WindowBgView(Context context) {
        this(context, null);
    }

    public WindowBgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowBiasOffset = 0;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WindowBgView, defStyleAttr, 0);
        bgColor = array.getColor(R.styleable.WindowBgView_window_bg_color, Color.WHITE);
        arrowBias = array.getFloat(R.styleable.WindowBgView_arrow_bias, 0.5f);
        arrowDirection = array.getInt(R.styleable.WindowBgView_arrow_direction, ARROW_TOP);
        arrowHeight = array.getDimensionPixelOffset(R.styleable.WindowBgView_arrow_height, DensityUtils.dp(15));
        array.recycle();
        strokeWidth = DensityUtils.dp(1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(bgColor);
        path = new Path();
    }

    public void setArrowDirection(int direction) {
        if (arrowDirection != direction) {
            arrowDirection = direction;
            invalidate();
        }
    }

    public void setArrowBias(float arrowBias) {
        if (this.arrowBias != arrowBias) {
            this.arrowBias = arrowBias;
            invalidate();
        }
    }

    public void setArrowBiasOffset(int offset) {
        // Unlike setArrowDirection and setArrowBias, this setter, setArrowHeight and setStroked do
        // not invalidate; their change shows on the next redraw.
        arrowBiasOffset = offset;
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style is reset to FILL on every draw because the stroked branch leaves the shared paint
        // in STROKE.
        paint.setStyle(Paint.Style.FILL);
        if (stroked) {
            paint.setColor(Color.WHITE);
            drawBubble(canvas);
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.STROKE);
            drawBubble(canvas);
        } else {
            paint.setColor(bgColor);
            drawBubble(canvas);
        }
    }

    private float getArrowHalfBase() {
        // Half the pointer's base where its straight sides end: the side length times tan 30°.
        // With arrowHeight 30 the length is 18.54 and the half base is about 10.70.
        return getArrowLength() * (float) Math.tan((float) (Math.PI / 6));
    }

    private float getArrowLength() {
        return arrowHeight * 0.618f;
    }

    private float getArrowControlOffset() {
        // Distance of the quadratic control point from the tip along the edge; for height 30 it is
        // about 17.32.
        return arrowHeight * (float) Math.tan((float) (Math.PI / 6));
    }

    private float getQuadOffset() {
        // Extra distance past the control point where the curve meets the body. Height 30 gives
        // 18, so the pointer's foot reaches about 17.32 + 18 = 35.32 on each side of the tip.
        return arrowHeight * 0.6f;
    }

    private void drawBubble(Canvas canvas) {
        float arrowMid;
        path.reset();
        if (arrowDirection == ARROW_TOP) {
            // Any nonzero bias offset pins the tip that many pixels from the start edge instead of
            // at bias*width.
            if (arrowBiasOffset != 0) {
                arrowMid = arrowBiasOffset;
            } else {
                arrowMid = arrowBias * this.getWidth();
            }
            // The tip touches the top edge, inset by strokeWidth. The body's top edge is one
            // arrowHeight lower, and every corner is inset by strokeWidth so the outline stays
            // inside the view.
            path.moveTo(arrowMid, strokeWidth);
            // The path runs from the tip down the left flank and curves onto the body top. It then
            // goes round the left, bottom and right edges, returns along the top, curves back to
            // the right flank, and close() joins it to the tip.
            path.lineTo(arrowMid - getArrowHalfBase(), strokeWidth + getArrowLength());
            path.quadTo(arrowMid - getArrowControlOffset(), strokeWidth + arrowHeight, arrowMid - getArrowControlOffset() - getQuadOffset(), strokeWidth + arrowHeight);
            path.lineTo(strokeWidth, strokeWidth + arrowHeight);
            path.lineTo(strokeWidth, getHeight() - strokeWidth);
            path.lineTo(getWidth() - strokeWidth, getHeight() - strokeWidth);
            path.lineTo(getWidth() - strokeWidth, strokeWidth + arrowHeight);
            path.lineTo(arrowMid + getArrowControlOffset() + getQuadOffset(), strokeWidth + arrowHeight);
            path.quadTo(arrowMid + getArrowControlOffset(), strokeWidth + arrowHeight, arrowMid + getArrowHalfBase(), strokeWidth + getArrowLength());
            path.close();
        } else if (arrowDirection == ARROW_BOTTOM) {
            // Same offset override as the top case.
            if (arrowBiasOffset != 0) {
                arrowMid = arrowBiasOffset;
            } else {
                arrowMid = arrowBias * this.getWidth();
            }
            // Mirror of the top case: the tip is on the bottom edge and the body ends arrowHeight
            // above it.
            path.moveTo(arrowMid, getHeight() - strokeWidth);
            path.lineTo(arrowMid - getArrowHalfBase(), getHeight() - strokeWidth - getArrowLength());
            path.quadTo(arrowMid - getArrowControlOffset(), getHeight() - strokeWidth - arrowHeight, arrowMid - getArrowControlOffset() - getQuadOffset(), getHeight() - strokeWidth - arrowHeight);
            path.lineTo(strokeWidth, getHeight() - strokeWidth - arrowHeight);
            path.lineTo(strokeWidth, strokeWidth);
            path.lineTo(getWidth() - strokeWidth, strokeWidth);
            path.lineTo(getWidth() - strokeWidth, getHeight() - strokeWidth - arrowHeight);
            path.lineTo(arrowMid + getArrowControlOffset() + getQuadOffset(), getHeight() - strokeWidth - arrowHeight);
            path.quadTo(arrowMid + getArrowControlOffset(), getHeight() - strokeWidth - arrowHeight, arrowMid + getArrowHalfBase(), getHeight() - strokeWidth - getArrowLength());
            path.close();
        } else if (arrowDirection == ARROW_LEFT) {
            if (arrowBiasOffset != 0) {
                // Here the offset and the bias are measured along the height, from the top edge.
                arrowMid = arrowBiasOffset;
            } else {
                arrowMid = arrowBias * this.getHeight();
            }
            // The tip is on the left edge, and the body's left side is at strokeWidth +
            // arrowHeight.
            path.moveTo(strokeWidth, arrowMid);
            path.lineTo(strokeWidth + getArrowLength(), arrowMid - getArrowHalfBase());
            path.quadTo(strokeWidth + arrowHeight, arrowMid - getArrowControlOffset(), strokeWidth + arrowHeight, arrowMid - getArrowControlOffset() - getQuadOffset());
            path.lineTo(strokeWidth + arrowHeight, strokeWidth);
            path.lineTo(getWidth() - strokeWidth, strokeWidth);
            path.lineTo(getWidth() - strokeWidth, getHeight() - strokeWidth);
            path.lineTo(strokeWidth + arrowHeight, getHeight() - strokeWidth);
            path.lineTo(strokeWidth + arrowHeight, arrowMid + getArrowControlOffset() + getQuadOffset());
            path.quadTo(strokeWidth + arrowHeight, arrowMid + getArrowControlOffset(), strokeWidth + getArrowLength(), arrowMid + getArrowHalfBase());
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
