/*
 * Feeds every touch to its MacroHelper for recording and has the helper draw the recorded strokes.
 * The helper is created before the paint because the paint's stroke width and corner radius come
 * from helper.dpToPx, which reads this view's display density.
 */
package com.melvivan.utman.drag.widget.macro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class MacroView extends View {

    private AtomicBoolean busy = new AtomicBoolean(false);
    private static final String TAG = MacroView.class.getSimpleName();
    private MacroHelper macroHelper;
    private Paint paint;

    public MacroView(Context context) {
        this(context, null);
    }

    public MacroView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MacroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
        initPaint();
    }


    private void initHelper() {
        macroHelper = new MacroHelper(this);
    }

    /**
     * Round caps and joins plus a corner effect soften the segments draw emits; draw resets the
     * colour per bean.
     */
    private void initPaint() {
        if (paint != null) return;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(255, 13, 187, 197);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(macroHelper.dpToPx(5));
        paint.setStrokeJoin(Paint.Join.ROUND);
        CornerPathEffect effect = new CornerPathEffect(macroHelper.dpToPx(5));

        paint.setPathEffect(effect);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (macroHelper != null) {
            macroHelper.recordEvent(event);
            postInvalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (macroHelper == null) return;
        macroHelper.draw(canvas, paint);

    }

    public MacroHelper getMacroHelper() {
        return macroHelper;
    }
}
