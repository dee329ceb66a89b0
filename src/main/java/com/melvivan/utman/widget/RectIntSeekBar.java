/*
 * Draws a seek bar as a flat outlined box with a square block thumb that shows the current value
 * as text, with a coloured bar along the thumb's lower edge, on top of the standard SeekBar
 * drawing. The shown value is the raw progress plus progressOffset. The same offset is added in
 * getCorrectProgress, removed in setCorrectProgress and added to each progress value forwarded to
 * a ProgressListener. onSizeChanged sizes the thumb, padding, text and bar from the view height,
 * and onDraw places everything from that thumb width and the progress-to-max ratio.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import com.melvivan.base.utils.MelvivanLog;

public class RectIntSeekBar extends AppCompatSeekBar {

    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint thumbPaint;
    private Paint bottomBarPaint;
    private Rect textBounds = new Rect();
    /**
     * Starting size in pixels until onSizeChanged replaces it with the view height.
     */
    private int thumbWidth = dpToPx(60);
    private int bottomBarColor = 0xffff0000;
    /**
     * Added to raw progress for display and listener callbacks; raw progress itself keeps its
     * 0..max range.
     */
    private int progressOffset = 0;

    public RectIntSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public RectIntSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(spToPx(15));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#3B3B3B"));
        backgroundPaint.setStrokeWidth(dpToPx(3));
        backgroundPaint.setStyle(Paint.Style.STROKE);

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.parseColor("#3B3B3B"));

        bottomBarPaint = new Paint();
        bottomBarPaint.setColor(bottomBarColor);
        bottomBarPaint.setStrokeWidth(dpToPx(10));

        // Half a thumb of padding on each side lets the underlying track run between the centres
        // of the thumb's two end positions.
        setPadding(thumbWidth / 2, 0, thumbWidth / 2, 0);

        // This forwarder is registered through the superclass overload; registering another plain
        // OnSeekBarChangeListener would replace it and stop the offset-adjusted callbacks.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressListener != null) {
                    progressListener.onProgressChanged2(seekBar, progress + progressOffset, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch2(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch2(seekBar);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        MelvivanLog.info("onSizeChanged:" + h);
        // The thumb becomes a square as tall as the view; for example h = 60 gives 30 px side
        // padding, 30 px text and a 12 px bottom bar stroke.
        thumbWidth = h;
        setPadding(thumbWidth / 2, 0, thumbWidth / 2, 0);
        textPaint.setTextSize(thumbWidth * 0.5f);
        bottomBarPaint.setStrokeWidth(h / 5f);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        // A disabled bar shows only the outline over the standard drawing, with no block thumb or
        // value.
        if (!isEnabled()) return;
        String text = (getProgress() + progressOffset) + "";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float scale = (float) getProgress() / getMax();
        // Together with the next line this equals thumbPosition plus half the spare thumb width,
        // so the text stays centred in the thumb; with width 500, thumb 60, progress 50 of 100 and
        // text 20 px wide, the thumb starts at 220 and the text at 240.
        float textCenterOffset = (thumbWidth - textBounds.width()) / 2 - thumbWidth * scale;
        float textPosition = textCenterOffset + getWidth() * scale;
        // The baseline sits half the text height below the middle, which centres the glyphs
        // vertically.
        float textYPosition = getHeight() / 2f + textBounds.height() / 2f;
        getWidth();
        int thumbShapeWidth = thumbWidth / 2;
        int thumbCenterOffset = thumbWidth;
        // The thumb travels from 0 at scale 0 to width minus thumbWidth at full scale, so it stays
        // inside the view.
        float thumbPosition = (getWidth() - thumbWidth) * scale;
        canvas.drawRect(thumbPosition, 0, thumbPosition + thumbWidth, getHeight(), thumbPaint);
        // The bar's stroke is centred on the bottom edge of the view.
        canvas.drawLine(thumbPosition, getHeight(), thumbPosition + thumbWidth, getHeight(), bottomBarPaint);
        if (scale > 0) {
            canvas.drawText(text, textPosition, textYPosition, textPaint);
            textBounds.offsetTo((int) textPosition, (int) textYPosition);
        } else {
            // At zero progress the text is centred the same way inside a thumb at x = 0.
            canvas.drawText(text, (thumbWidth - textBounds.width()) / 2, textYPosition, textPaint);
        }
    }

    public int dpToPx(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, getResources().getDisplayMetrics());
    }

    private int spToPx(float spValue) {
        int val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, getResources().getDisplayMetrics());
        return val;

    }

    /**
     * Adds a signed step to raw progress and clamps the result to 0..max before setting it; for
     * example progress 98, max 100 and step 5 give 100.
     */
    public void addProgress(int progressDodo) {
        int value = getProgress() + progressDodo;
        if (value > getMax()) {
            value = getMax();
        }
        if (value < 0) {
            value = 0;
        }
        setProgress(value);
    }

    /**
     * This only updates the paint colour, so the new colour appears when the view next draws.
     */
    public void setBottomBarColor(int bottomBarColor) {
        this.bottomBarColor = bottomBarColor;
        bottomBarPaint.setColor(this.bottomBarColor);
    }

    /**
     * Affects only later display and callbacks; no callback fires and no redraw is requested here.
     */
    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    public int getCorrectProgress() {
        return getProgress() + this.progressOffset;
    }

    /**
     * Takes a displayed value; for example offset 10 and value 15 set raw progress 5.
     */
    public void setCorrectProgress(int newProgress) {
        setProgress(newProgress - progressOffset);
    }

    /********************************************************************************************
     * 重写seekbar监听器，解决减去progressOffset的问题
     ***********************************************************************************/

    private ProgressListener progressListener;

    /**
     * Overload that takes the offset-aware listener, which the forwarder installed in initPaints
     * calls.
     */
    public void setOnSeekBarChangeListener(ProgressListener listener) {
        progressListener = listener;
    }

    public interface ProgressListener {
        void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch2(SeekBar seekBar);

        void onStopTrackingTouch2(SeekBar seekBar);
    }
}
