/*
 * Draws a circle outline with a plus sign centred in the view, using one stroke paint whose colour
 * and width come from XML attributes. onSizeChanged computes the centre, radius and two line
 * segments whenever the size changes, and onDraw only replays those cached values.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

public class HjAddView0612 extends View {
    /**
     * The cross arms are inset by this fixed 16dp on each side, whatever the view's own padding
     * is.
     */
    private final int padding = DensityUtils.dp2px(16.0F);
    private int strokeColor;
    private int strokeWidth;
    private Paint paint;
    private int centerX, centerY;
    private int radius;

    /**
     * The eight values form two segments, each as x0, y0, x1, y1, which is the layout drawLines
     * expects.
     */
    private float[] lineCoords;

    public HjAddView0612(Context context) {
        this(context, null);
    }

    public HjAddView0612(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjAddView0612(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is the stroke colour, default blue, and index 1 is the stroke width, default
        // 1.5dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HjAddView0612, defStyleAttr, 0);
        strokeColor = typedArray.getColor(0, Color.BLUE);
        strokeWidth = typedArray.getDimensionPixelOffset(1, DensityUtils.dp2px(1.5f));
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);

        lineCoords = new float[8];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.drawLines(lineCoords, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = (int) (getWidth() / 2.0f);
        centerY = (int) (getHeight() / 2.0f);

        // The radius is cut by 1.5 strokes so the outline stays inside the view. For a 100x80 view
        // with a 3px stroke, the centre is (50, 40) and the radius is 40 - 4 = 36.
        radius = Math.min(centerX, centerY) - (int) (strokeWidth * 1.5f);
        // horizontal line, then vertical line
        lineCoords[0] = padding;
        // The horizontal arm runs at centre height from the left inset to the right inset.
        lineCoords[1] = centerY;
        lineCoords[2] = getWidth() - padding;
        lineCoords[3] = centerY;
        // The vertical arm runs at centre width from the top inset to the bottom inset.
        lineCoords[4] = centerX;
        lineCoords[5] = padding;
        lineCoords[6] = centerX;
        lineCoords[7] = getHeight() - padding;
    }

}
