package com.melvivan.utman.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The loading screen's animation: a pac-man crosses the view from left to right, opening and
 * closing its mouth and eating the row of beans ahead of it, over and over.
 */
public class EatBeansView extends BaseView {
    private static final int BEAN_COUNT = 5;
    private static final float MAX_MOUTH_DEGREES = 40f;

    private Paint paint;
    private final RectF body = new RectF();
    private float progress;

    public EatBeansView(Context context) {
        super(context);
    }

    public EatBeansView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EatBeansView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Runs one crossing in duration ms, repeated until the view is stopped. */
    public void startAnim(int duration) {
        start(duration);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float radius = Math.min(h / 2f, w / 8f);
        float cy = getPaddingTop() + h / 2f;
        float startX = getPaddingLeft() + radius;
        float cx = startX + progress * (w - 2 * radius);
        float beanRadius = radius / 4f;
        float spacing = (w - 2 * radius) / BEAN_COUNT;
        for (int i = 1; i <= BEAN_COUNT; i++) {
            float beanX = startX + i * spacing;
            if (beanX > cx + radius / 2f) {
                canvas.drawCircle(beanX, cy, beanRadius, paint);
            }
        }
        float mouth = MAX_MOUTH_DEGREES * Math.abs((float) Math.sin(progress * Math.PI * 2 * BEAN_COUNT));
        body.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(body, mouth, 360f - 2 * mouth, true, paint);
    }

    @Override
    protected void onBeforeStart() {
        progress = 0f;
    }

    @Override
    protected int getRepeatTimes() {
        return ValueAnimator.INFINITE;
    }

    @Override
    protected int getRepeatMode() {
        return ValueAnimator.RESTART;
    }

    @Override
    protected int getRepeatCount() {
        return ValueAnimator.INFINITE;
    }

    @Override
    protected void onAnimationUpdate2(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onAnimationRepeat2(Animator animation) {
    }
}
