/*
 * Draws a thin ring over the image of an image view. The ring is switched on by show(), and
 * switched off by hide() or by a hide message arriving on an RxBus. The bus subscription opens
 * when the view is attached to a window and is disposed on detach. Messages are handled on the
 * main thread because the handler changes the paint and calls invalidate. A show message only
 * recolors a ring that is already showing and never turns it on.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CircularRingImageView extends AppCompatImageView {

    private static final String TAG = "CircularRingImageView";
    private Paint ringPaint; //画笔
    private Disposable busDisposable;//观察者
    /**
     * Read by onDraw; set only by show(), cleared by hide(), including through any bus message
     * whose type is not TYPE_SHOW.
     */
    private boolean showing = false;//控制圆弧显示的开关
    private int strokeWidth; //stroke width

    public CircularRingImageView(Context context) {
        this(context, null);
    }

    public CircularRingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true); //消除锯齿
        ringPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔头
        ringPaint.setDither(true);
        ringPaint.setColor(Color.GREEN);  //设置画笔颜色
        // One dp converted to pixels so the ring looks equally thin at every density; kept in a
        // field because onDraw also insets the radius by it.
        strokeWidth = DensityUtils.dp2px(getContext(), 1.0F);
        ringPaint.setStrokeWidth(strokeWidth); //画笔宽度
        ringPaint.setStyle(Paint.Style.STROKE);  //画笔风格，空心
    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setCircularRingColor(int color) {
        // Does not invalidate, so the new color appears on the next redraw; onBusExtra requests
        // that redraw itself.
        ringPaint.setColor(color);
    }

    /**
     * 可见
     */
    public void show() {
        showing = true;
        invalidate();
    }

    /**
     * 不可见
     */
    public void hide() {
        // Redraws only when the ring was actually showing, so repeated hide messages cost nothing.
        if (showing) {
            showing = false;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        busDisposable = RxBus.getInstance()
                .observe(BusExtra.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBusExtra);
    }

    private void onBusExtra(BusExtra bex) {
        MelvivanLog.info(TAG, "extra:%s", bex);
        // Any type other than TYPE_SHOW hides, including the default 0 of a BusExtra built with
        // the no-argument constructor.
        if (bex.type == BusExtra.TYPE_SHOW) {
            if (showing) {
                MelvivanLog.info(TAG, "showing.....");
                setCircularRingColor(bex.color);
                invalidate();
            }
        } else {
            hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Covers a detach with no earlier attach, when no subscription exists yet.
        if (busDisposable != null)
            busDisposable.dispose();
    }

    /**
     * 画圈
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the ring lands on top of it.
        super.onDraw(canvas);
        if (showing) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            // The radius comes from the width alone: for a 100 px wide view with a 3 px stroke,
            // the circle is centered at x 50 with radius 47, and the stroke straddling that radius
            // reaches 48.5.
            int raduis = getWidth() / 2 - strokeWidth;
            canvas.drawCircle(cx, cy, raduis, ringPaint);
        }
    }

    /**
     * Message posted on the RxBus to drive every attached ring; color is read only on the show
     * path.
     */
    public static class BusExtra {
        public static int TYPE_SHOW = 0X252;
        public static int TYPE_HIDE = 0X253;

        public int type = 0;
        public int color;

        public BusExtra() {
        }

        public BusExtra(int type, int color) {
            this.type = type;
            this.color = color;
        }

        @Override
        public String toString() {
            return "BusExtra{" +
                    "type=" + type +
                    ", color=" + color +
                    '}';
        }
    }

    public static BusExtra makeShowExtra(int color) {
        return new BusExtra(BusExtra.TYPE_SHOW, color);
    }

    public static BusExtra makeHideExtra() {
        return new BusExtra(BusExtra.TYPE_HIDE, -1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        MelvivanLog.info(TAG, "hasWindowFocus:%s", hasWindowFocus);
    }
}
