// A small stand-in for SuperTextView (com.coorchice.library), which the registry does not serve.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that paints a rounded solid fill and an optional drawable
 * (centred, or stretched as a background) beneath its text.
 */
public class SuperTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float corner;
    private int solid;
    private Drawable drawable;
    private boolean drawableAsBackground;
    private boolean showState = true;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Radius of the corners of the solid fill, in pixels. */
    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        invalidate();
        return this;
    }

    /** Colour of the fill painted behind the text. */
    public SuperTextView setSolid(int solid) {
        this.solid = solid;
        invalidate();
        return this;
    }

    /** Colour the text is filled with. */
    public SuperTextView setTextFillColor(int color) {
        setTextColor(color);
        return this;
    }

    public SuperTextView setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
        return this;
    }

    public SuperTextView setDrawable(int drawableRes) {
        return setDrawable(drawableRes == 0 ? null : ContextCompat.getDrawable(getContext(), drawableRes));
    }

    /** When true the drawable fills the whole view instead of sitting in its centre. */
    public SuperTextView setDrawableAsBackground(boolean drawableAsBackground) {
        this.drawableAsBackground = drawableAsBackground;
        invalidate();
        return this;
    }

    /** Whether the drawable is painted at all. */
    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (solid != 0) {
            rect.set(0, 0, getWidth(), getHeight());
            paint.setColor(solid);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
        if (drawable != null && showState) {
            if (drawableAsBackground) {
                drawable.setBounds(0, 0, getWidth(), getHeight());
            } else {
                int w = Math.min(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth(), getWidth());
                int h = Math.min(drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight(), getHeight());
                int left = (getWidth() - w) / 2;
                int top = (getHeight() - h) / 2;
                drawable.setBounds(left, top, left + w, top + h);
            }
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
