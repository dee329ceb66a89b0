/*
 * Fills an image view with a vertical gradient whose lower edge is a downward curve, with a thin
 * band in a second color showing just below that curve, then draws the image over it. Colors and
 * the lift height come from XML attributes with resource defaults. The set methods redraw at once,
 * while the apply methods can defer the redraw. The gradient shader is cached, cleared when a
 * color or the view size changes, and rebuilt during onDraw by updateGradient. One Path is reused
 * for both shapes on each draw.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

/**
 * DeviceImageView liftHeight use for top lift Path height
 */
public class DeviceImageView extends AppCompatImageView {

    private Paint gradientPaint;
    private Paint arcPaint;

    private int startColor;
    private int endColor;
    private int liftHeight;

    private Shader gradient;

    private Path path;
    /**
     * Pixel depth, 5 dp, by which the gradient's curve stops short of the arc's curve at its
     * middle; set in initPaints.
     */
    private int curveInset = 0;

    public DeviceImageView(Context context) {
        this(context, null);
    }

    public DeviceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DeviceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeviceImageView,
                defStyleAttr, 0);

        startColor = a.getColor(R.styleable.DeviceImageView_titleGradientStart, getResources().getColor(R.color.colorPrimary));
        endColor = a.getColor(R.styleable.DeviceImageView_titleGradientEnd, getResources().getColor(R.color.colorPrimaryDark));
        // The default lift is the app's action bar size resource, in pixels.
        liftHeight = a.getDimensionPixelOffset(R.styleable.DeviceImageView_liftHeight, getResources().getDimensionPixelOffset(R.dimen.actionBarSize));
        a.recycle();

        initPaints();
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }


    public void setLiftHeight(int liftHeight) {
        applyLiftHeight(liftHeight, true);
    }

    public void applyLiftHeight(int liftHeight, boolean invalidate) {
        this.liftHeight = liftHeight;
        if (invalidate)
            invalidate();
    }

    public int getLiftHeight() {
        return liftHeight;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        applyStartColor(startColor, true);
    }

    public void applyStartColor(int startColor, boolean invalidate) {
        this.startColor = startColor;
        // With invalidate false the cached shader is kept, so the new color shows only after the
        // cache is next cleared by a size change or by a call with invalidate true.
        if (invalidate) {
            gradient = null;  //reset flag bit
            invalidate();
        }
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        applyEndColor(endColor, true);
    }

    public void applyEndColor(int endColor, boolean invalidate) {
        this.endColor = endColor;
        if (invalidate) {
            gradient = null;  //reset flag bit
            invalidate();
        }
    }

    private void updateGradient() {
        if (gradient == null) {
            // Captures the size at build time. A later resize clears the cache in onSizeChanged,
            // so the span is rebuilt on the next draw.
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Runs down the horizontal center, from startColor at the top edge to endColor at the
            // bottom, and is clamped beyond that span.
            gradient = new LinearGradient(width / 2, 0, width / 2, height,
                    startColor, endColor, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradient);
        }
    }

    private void initPaints() {
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setDither(true);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setDither(true);
        arcPaint.setColor(Color.GREEN);
        arcPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0F));
        path = new Path();
        curveInset = DensityUtils.dp2px(getContext(), 5.0F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces the shader to be rebuilt for the new size on the next draw.
        gradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();


        path.reset();
        // The arc path runs from (0, height - liftHeight) to the same height at the right edge,
        // with its control point 2 * liftHeight lower, so the curve's middle reaches exactly
        // height. arcPaint has no style set, so its default fill paints the region between the
        // chord and the curve.
        path.rMoveTo(0, height - liftHeight);
        path.rQuadTo(width / 2, 2 * liftHeight, width, 0);
        path.close();
        canvas.drawPath(path, arcPaint);

        // Makes the gradient's curve shallower by curveInset. With height 300, liftHeight 56 and a
        // 15 px inset, the arc's middle reaches 300 and the gradient's reaches 285, leaving a 15
        // px arc-colored band at the center that thins to nothing at the edges. Clamping at 0
        // turns a lift smaller than the inset into a straight edge instead of an upward bulge.
        int ih = liftHeight - curveInset;
        if (ih < 0)
            ih = 0;

        updateGradient();
        path.reset();
        // Starts at the top-left corner and goes down to the start of the curve, so the gradient
        // covers everything above the curve.
        path.rLineTo(0, height - liftHeight);
        path.rQuadTo(width / 2, 2 * ih, width, 0);
        path.rLineTo(width, -(height - liftHeight));
        path.close();
        canvas.drawPath(path, gradientPaint);
        //draw bottom line
        if(liftHeight == 0)
            canvas.drawLine(0, height, width, height, arcPaint);

        // Called last so the image is drawn over the background, band and gradient.
        super.onDraw(canvas);
    }
}
