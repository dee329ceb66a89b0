/*
 * Draws macro keys through an attached MacroManagerUtman and takes all touch input without acting
 * on it. A MacroViewHelper is created before the paint so the stroke width can be converted from
 * dp; nothing is drawn until setManagerUtman supplies a manager.
 */
package com.melvivan.utman.drag.widget.macro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class MacroViewUtman extends View {

    private AtomicBoolean busy = new AtomicBoolean(false);
    private static final String TAG = MacroView.class.getSimpleName();
    private MacroViewHelper macroHelper;
    private Paint paint;
    private MacroManagerUtman manager;


    public MacroViewUtman(Context context) {
        this(context, null);
    }

    public MacroViewUtman(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MacroViewUtman(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper();
        initPaint();
    }


    private void initHelper() {
        macroHelper = new MacroViewHelper(this);
    }

    private void initPaint() {
        if (paint != null) return;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 248, 248,255);
        paint.setStrokeWidth(macroHelper.dpToPx(3));
    }

    public MacroManagerUtman getManagerUtman() {
        return manager;
    }

    public void setManagerUtman(MacroManagerUtman manager) {
        // Does not invalidate, so the keys appear on the next redraw after a manager is set.
        this.manager = manager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MelvivanLog.error("drawdraw");
        // Without a manager onDraw only logs and leaves the view blank.
        if (getManagerUtman() == null) return;
          getManagerUtman().drawMacroKeys(canvas,paint);

    }

    public MacroViewHelper getMacroHelper() {
        return macroHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims every gesture on this view, so touches are not passed on to its
        // parent or views beneath it.
        return true;
    }
}
