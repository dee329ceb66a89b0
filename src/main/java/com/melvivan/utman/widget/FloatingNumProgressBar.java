/*
 * Wraps a plain ProgressBar inflated from a layout and draws a downward triangle with a percentage
 * label above it, both following the current progress. onMeasure reserves a band above the bar
 * tall enough for the label, the triangle and 10dp of space, and onLayout places the bar beneath
 * that band. onDraw takes the horizontal position from progress/max and paints both shapes into
 * the band. The progress setters forward to the inner ProgressBar and invalidate only when the
 * value actually changes. While the bar is indeterminate nothing is drawn over it.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.util.Locale;

/**
 * Description: progressbar with floating percent number
 */

public class FloatingNumProgressBar extends FrameLayout {
    private static final String TAG = FloatingNumProgressBar.class.getSimpleName();
    private boolean indeterminate ;
    private boolean floatMode = false;
    private TextPaint textPaint;
    private ProgressBar progressBar;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * This paint fills the triangle marker.
     */
    private Paint fillPaint = new Paint();
    //三角形
    private Path path;

    /**
     * The triangle is arrowSize pixels wide and arrowSize pixels tall.
     */
    private int arrowSize;
    //三角形到progressbar距离
    private int bottomOffset;

    private View container;
    private Rect textBounds;
    /**
     * This is the vertical gap, in pixels, between the triangle's top edge and the label's
     * baseline.
     */
    private int textOffset;


    public FloatingNumProgressBar(Context context) {
        this(context, null);
    }

    public FloatingNumProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FloatingNumProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        path = new Path();
        textBounds = new Rect();

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);

        // The attributes are read by position: 0 fill colour, 1 bottom offset, 2 arrow size, 3
        // text colour, 4 text offset, 5 text size. The dp and sp defaults are converted to pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingNumProgressBar, defStyleAttr, 0);
        fillPaint.setColor(typedArray.getColor(0, Color.RED));
        arrowSize = typedArray.getDimensionPixelOffset(2, DensityUtils.dp2px(10.0F));
        bottomOffset = typedArray.getDimensionPixelOffset(1, DensityUtils.dp2px(3.0F));
        textPaint.setTextSize(typedArray.getDimensionPixelSize(5, DensityUtils.sp2px(10.0F)));
        textPaint.setColor(typedArray.getColor(3, Color.BLACK));
        textOffset = typedArray.getDimensionPixelOffset(4, DensityUtils.dp2px(5.0F));
        typedArray.recycle();

        // A negative offset is clamped to 0, so the triangle never moves up into the label band.
        if (bottomOffset < 0) {
            bottomOffset = 0;
        }

        // The layout is inflated without a parent and added with wrap-content params; onMeasure
        // and onLayout reach it as child 0.
        container = LayoutInflater.from(context).inflate(R.layout.pure_progressbar, null, false);
        progressBar = container.findViewById(R.id.progress_bar);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(container, layoutParams);
        // This is read once at construction; onDraw asks the ProgressBar directly each time.
        indeterminate = progressBar.isIndeterminate();
        // enable onDraw
        setWillNotDraw(false);

    }

    /**
     * Skipping equal values avoids redraws that would change nothing.
     */
    public void setProgress(int progress) {
        if (progress != progressBar.getProgress()) {
            progressBar.setProgress(progress);
            invalidate();
        }
    }

    public void setSecondaryProgress(int progress) {
        if (progress != progressBar.getSecondaryProgress()) {
            progressBar.setSecondaryProgress(progress);
            invalidate();
        }
    }

    /**
     * No invalidate happens here, so the marker moves to its new scale only at the next redraw.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }


    public int getProgress() {
        return progressBar.getProgress() ;
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setIndeterminate(boolean indeterminate) {
        // Turning indeterminate on also resets progress to 0, and onDraw then skips the marker
        // until it is turned off.
        if (indeterminate != progressBar.isIndeterminate()) {
            progressBar.setIndeterminate(indeterminate) ;
            if (indeterminate) {
                setProgress(0);
            }
            invalidate();
        }
    }


    /****************************************************************************
     *
     * TEXT
     *
     * ***************************************************************************
     */

    private void measureText(String text) {
        // For null text the previous bounds are kept.
        if (null != text) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    private void setFloat(boolean b) {
        floatMode = b ;
    }

    /**
     * For progress 37 of 200, float mode gives "18.5%". Integer mode truncates 18.5 to 18 and
     * gives "18%".
     */
    private String getPercent() {
        if (floatMode) {
            return String.format(Locale.getDefault(), "%.1f%%", getProgress() / (float) getMax() * 100);
        } else {
            return String.format(Locale.getDefault(), "%d%%", (int) (getProgress() / (float) getMax() * 100));
        }
    }

    private float getScale() {
        return this.getProgress() / (float) getMax();
    }


    /**
     * The label band height is the text bounds height plus the triangle plus 10dp of space.
     */
    private int measureTextHeight(String text) {
        measureText(text);
        return textBounds.height() + arrowSize + DensityUtils.dp2px(10.0F);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int left = this.getMeasuredWidth();
        // The band is measured with the fixed sample "88.8%" so the view height does not change as
        // the percent changes. For example, bounds 20px, arrow 30px, 10dp as 30px, bar minimum
        // 12px and 1dp as 3px give 95px.
        int h = measureTextHeight("88.8%") + progressBar.getMinimumHeight() + DensityUtils.dp2px(1.0F);
        MelvivanLog.info(TAG, "onMeasure, width:%d, height:%d; progressbar height:%d; spec(%d, %d)", left, h, progressBar.getMinimumHeight(), widthMeasureSpec, heightMeasureSpec);
        // The child is measured with this view's own specs, and the width stays as super measured
        // it.
        getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(left, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        MelvivanLog.debug(TAG, "onLayout(%d,%d,%d,%d), child(%d,%d) padding(%d,%d;%d,%d;%d,%d)...%d"
                , left, top, right, bottom, child.getMeasuredWidth(), child.getMeasuredHeight()
                , getPaddingStart(), getPaddingEnd()
                , getPaddingLeft(), getPaddingRight()
                , getPaddingTop(), getPaddingBottom(), getMeasuredWidth());
        // Despite its name this holds a pixel width: the measured width minus start and end
        // padding.
        int childWidthMeasureSpec = this.getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
        // The bar's top sits right below the label band, at the same sample-based height onMeasure
        // reserved.
        int childTop = measureTextHeight("88.8%");
        child.layout(getPaddingLeft(), childTop, getPaddingLeft() + childWidthMeasureSpec, child.getMeasuredHeight() + childTop + DensityUtils.dp2px(1.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getPercent();
        // The marker x is scale times the inner track width, shifted by the left paddings. For
        // example, width 300, no outer padding and 10px container padding on each side give a
        // 280px track, so 50/100 puts x at 150.
        float x = this.getScale() * (getWidth() - getPaddingLeft() - getPaddingRight() - container.getPaddingStart() - container.getPaddingEnd()) + getPaddingLeft()+container.getPaddingStart();
        // The actual label is measured here, so its height can differ slightly from the "88.8%"
        // sample used for layout.
        float y = measureTextHeight(text);
        if(!progressBar.isIndeterminate()) {
            canvas.save();

            // The origin is moved to the triangle's top-left corner, half an arrow left of x. It
            // sits one arrow height above the band bottom, pushed down by bottomOffset.
            canvas.translate(x - arrowSize / 2.0F, y - arrowSize + bottomOffset);
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(arrowSize, 0);
            // The apex uses integer division, so an arrowSize of 11 puts it at 5 while the width
            // stays 11.
            path.lineTo(arrowSize / 2, arrowSize);
            canvas.drawPath(path, fillPaint);

            measureText(text);
            MelvivanLog.info(TAG, "onDraw, text(%s:%f) rect(%d, %d).", text, y, textBounds.width(), textBounds.height());
            // The origin moves to the triangle's horizontal centre and textOffset above its top,
            // and centre alignment puts the label over the apex.
            canvas.translate(arrowSize / 2.0F, -textOffset);
            canvas.drawText(text, 0, 0, textPaint);
            // Restoring undoes both translations, so later drawing is unaffected.
            canvas.restore();
        }
    }

}
