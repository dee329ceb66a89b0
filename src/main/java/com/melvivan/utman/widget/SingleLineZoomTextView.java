/*
 * Shrinks the text size after each draw until the text fits on one line within the view's width,
 * minus padding and compound drawables. The starting size is read back from the view on each pass,
 * so repeated passes can only keep or lower it.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class SingleLineZoomTextView extends AppCompatTextView {
    private Paint paint;
    private float originalTextSize;

    public SingleLineZoomTextView(Context context) {
        super(context);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Steps down 1 px at a time and stops at 1 px or once the text fits. A width of zero or less,
     * as before layout, skips the work. For example, width 300, padding 10 + 10, drawable padding
     * 8 and one 32 px drawable leave a limit of 240.
     */
    private void shrinkTextToFit(String text, int width) {
        if (width > 0) {
            originalTextSize = getTextSize();
            // Measures with a copy so the search does not resize the paint the view draws with.
            paint = new Paint();
            paint.set(getPaint());

            int totalDrawableWidth = 0;
            Drawable[] drawables = getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    totalDrawableWidth += drawables[i].getBounds().width();
                }
            }

            int widthLimit = width - getPaddingLeft() - getPaddingRight() - getCompoundDrawablePadding() - totalDrawableWidth;
            float textWidth = measureWidthAtSize(originalTextSize, text);
            while (textWidth > widthLimit && originalTextSize > 1) {
                originalTextSize--;
                paint.setTextSize(originalTextSize);
                textWidth = measureWidthAtSize(originalTextSize, text);
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }
    }

    private float measureWidthAtSize(float textSize, String text) {
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Resizing follows the normal draw; setTextSize then triggers a new layout and redraw, and on
     * that pass the text fits and the size stays.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        shrinkTextToFit(getText().toString(), getWidth());
    }
}
