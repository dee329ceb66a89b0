// A small stand-in for BubbleSeekBar (com.xw.repo, kept here in the app's namespace), which the registry does not serve.
package com.melvivan.utman.drag.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A horizontal seek bar from min to max (whole numbers, or tenths with floatType) that shows the
 * value in a bubble above the thumb while it is dragged. Listeners hear every change, the value at
 * finger-up, and the final value; plus/minus buttons can be bound to step it.
 */
public class BubbleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 8 * density;
    private float min = 0f;
    private float max = 100f;
    private float progress = 0f;
    private boolean floatType;
    private int sectionCount;
    private OnProgressChangedListener listener;
    private PopupWindow bubble;
    private TextView bubbleText;

    public BubbleSeekBar(Context context) {
        super(context);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A builder holding the current settings; build() applies its changes to this bar. */
    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    void config(BubbleConfigBuilder builder) {
        min = builder.min;
        max = builder.max;
        floatType = builder.floatType;
        sectionCount = builder.sectionCount;
        progress = clamp(builder.progress);
        invalidate();
    }

    public float getMin() {
        return min;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return Math.round(progress * 10f) / 10f;
    }

    /** Moves the thumb and reports the new value to the listener as a change and as final. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(getProgress(), getProgressFloat());
            listener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /** Each click on the view moves the value one step down. */
    public void bindMinusButton(View minus) {
        minus.setOnClickListener(v -> step(-1));
    }

    /** Each click on the view moves the value one step up. */
    public void bindPlusButton(View plus) {
        plus.setOnClickListener(v -> step(1));
    }

    private void step(int direction) {
        progress = clamp(progress + direction * (floatType ? 0.1f : 1f));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(getProgress(), getProgressFloat());
            listener.getProgressOnActionUp(getProgress(), getProgressFloat());
            listener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
    }

    /** Keeps the bubble over the thumb when a scrolling container moves this bar. */
    public void onContainerScrolled() {
        if (bubble != null && bubble.isShowing()) {
            int[] xy = bubblePosition();
            bubble.update(xy[0], xy[1], -1, -1);
        }
    }

    private float clamp(float value) {
        float v = Math.max(min, Math.min(max, value));
        return floatType ? Math.round(v * 10f) / 10f : Math.round(v);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float thumbX() {
        float range = max - min;
        return trackLeft() + (range <= 0 ? 0 : (progress - min) / range) * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = thumbX();
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, cy, trackRight(), cy, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        for (int i = 0; i <= sectionCount && sectionCount > 0; i++) {
            float mx = trackLeft() + i * (trackRight() - trackLeft()) / sectionCount;
            canvas.drawCircle(mx, cy, 2 * density, paint);
        }
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTo(event.getX());
                showBubble();
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                onContainerScrolled();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (bubble != null) {
                    bubble.dismiss();
                }
                if (listener != null) {
                    listener.getProgressOnActionUp(getProgress(), getProgressFloat());
                    listener.getProgressOnFinally(getProgress(), getProgressFloat());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        float value = clamp(min + fraction * (max - min));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(getProgress(), getProgressFloat());
            }
        }
        if (bubbleText != null) {
            bubbleText.setText(floatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
        }
    }

    private void showBubble() {
        if (bubble == null) {
            bubbleText = new TextView(getContext());
            bubbleText.setTextColor(Color.WHITE);
            bubbleText.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            bubbleText.setGravity(Gravity.CENTER);
            int pad = (int) (4 * density);
            bubbleText.setPadding(pad * 2, pad, pad * 2, pad);
            bubble = new PopupWindow(bubbleText, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bubbleText.setText(floatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
        if (getWindowToken() != null) {
            int[] xy = bubblePosition();
            bubble.showAtLocation(this, Gravity.NO_GRAVITY, xy[0], xy[1]);
        }
    }

    private int[] bubblePosition() {
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        bubbleText.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        xy[0] += (int) thumbX() - bubbleText.getMeasuredWidth() / 2;
        xy[1] -= bubbleText.getMeasuredHeight();
        return xy;
    }

    /** Settings of a BubbleSeekBar, changed in a chain and applied by build(). */
    public static class BubbleConfigBuilder {
        private final BubbleSeekBar seekBar;
        float min;
        float max;
        float progress;
        boolean floatType;
        int sectionCount;

        BubbleConfigBuilder(BubbleSeekBar seekBar) {
            this.seekBar = seekBar;
            min = seekBar.min;
            max = seekBar.max;
            progress = seekBar.progress;
            floatType = seekBar.floatType;
            sectionCount = seekBar.sectionCount;
        }

        public BubbleConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public BubbleConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public BubbleConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        /** Values go in tenths instead of whole numbers. */
        public BubbleConfigBuilder floatType() {
            this.floatType = true;
            return this;
        }

        /** Number of equal sections the track is marked into. */
        public BubbleConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public void build() {
            seekBar.config(this);
        }
    }

    /** Told of every change, of the value when the finger lifts, and of the final value. */
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    /** An OnProgressChangedListener that ignores every call its subclass does not override. */
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(int progress, float progressFloat) {
        }
    }
}
