/*
 * Draws a sector of a circle, or a full circle, and lets the user drag it around the screen with
 * one finger or resize it with two. onTouchEvent drives all of this. A press records raw
 * coordinates and time, and each move re-lays the view by the finger delta, clamped to the screen.
 * On release a short tap schedules a delayed click through clickHandler, and a drop near the
 * centre of parentView clears a stored flag and reports a reset. Pinches go through zoomView,
 * which changes the layout size in 10-pixel steps and recomputes precenter and radius, and every
 * outcome is reported through the OnSectorViewDragListener.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;

public class ChildView extends View  {
    private final String className = ChildView.class.getSimpleName();

    /**
     * Centre used for both the x and y of drawing; zoomView sets it to half the layout width, and
     * updateRadius derives radius from it.
     */
    private int precenter;
    private int radius;
    private int startAngle;
    private int cutNum;
    private int fullColor;
    private int strokeColor;
    private int strokeWidth;

    private OnSectorViewDragListener dragListener;

    private ParentView parentView;

    private int downRawX = -1;
    private int downRawY = -1;
    private int lastRawX = -1;
    private int lastRawY = -1;
    /**
     * Both minimum sizes read the same dimension, so the smallest size zoomView allows is a
     * square.
     */
    private int touchViewWidth = getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_width);
    private int touchViewHeight = getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_width);

    private double downTime = 0;
    private double lastClickTime = 0;
    /**
     * A value of -1 means no pinch baseline yet; ACTION_DOWN resets lastDistance to it so each
     * gesture starts fresh.
     */
    private float currentDistance = -1;
    private float lastDistance = -1;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * ACTION_UP posts what 100 with a 200 ms delay after a short tap, and the click listener fires
     * only when that message arrives here.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 100) {
                notifyClick();
            }

            super.dispatchMessage(msg);
        }
    };

    public interface OnSectorViewDragListener {

        public void onPressed(ChildView view);

        public void onClick(ChildView view);

        public void onDragging(ChildView view, int startAngle);

        public void onReleased(ChildView view, int startAngle);

        public void onReset(ChildView view, int startAngle);

        public void onResized(ChildView view);
    }

    public ChildView(Context context) {
        super(context);
    }

    public ChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrecenter(int precenter) {
        this.precenter = precenter;
    }
    public int getPrecenter() {
        return this.precenter;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
    public int getRadius() {
        return radius;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }
    public int getStartAngle() {
        return this.startAngle;
    }

    public void setCutNum(int cutNum) {
        this.cutNum = cutNum;
    }

    public void setFull_color(int Full_color) {
        this.fullColor = Full_color;
    }

    public void setStroke_color(int stroke_color) {
        this.strokeColor = stroke_color;
    }

    public void setStrokewidth(int strokewidth) {
        this.strokeWidth = strokewidth;
    }

    public void setUniteView(ParentView parentView) {
        this.parentView = parentView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division: cutNum 3 gives 120 and cutNum 7 gives 51, so cutNum must be set to a
        // non-zero value before the first draw or this throws ArithmeticException.
        int angle = 360 / this.cutNum;
        int startAngle = this.startAngle;
        drawSector(canvas, angle, startAngle);
    }

    private void drawSector(Canvas canvas, int angle, int startAngle) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(strokeWidth);

        // Square bounds of side 2*radius centred on (precenter, precenter), shared by both arcs.
        RectF rect = new RectF(precenter - radius, precenter - radius, precenter + radius, precenter + radius);
        paint.setColor(fullColor);
        paint.setStyle(Paint.Style.FILL);
        // With cutNum 1 a filled circle is drawn. Otherwise the filled sector is drawn first and
        // then a dashed outline of the rest of the circle. For example, startAngle 0 and cutNum 4
        // fill 0 to 90 degrees and dash 90 to 360.
        if(cutNum == 1){
            canvas.drawCircle(precenter, precenter, radius, paint);
        }else {
            canvas.drawArc(rect, startAngle, angle, true, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // Dashes of 2 pixels on and 8 pixels off, applied only to the remainder outline.
            paint.setPathEffect(new DashPathEffect(new float[]{2, 8}, 0));
            canvas.drawArc(rect, startAngle + angle, 360 - angle, true, paint);
        }

    }

    protected void notifyDragging() {
        if (dragListener != null) {
            dragListener.onDragging(this, startAngle);
        }
    }

    protected void notifyReleased() {
        if (dragListener != null) {
            dragListener.onReleased(this, startAngle);
        }
    }

    protected void notifyReset() {
        if (dragListener != null) {
            dragListener.onReset(this, startAngle);
        }
    }

    protected void notifyClick() {
        if (dragListener != null) {
            dragListener.onClick(this);
        }
    }

    protected void updateRadius() {
        // Keeps the stroke inside the view: a width of 200 gives precenter 100, and a stroke of 4
        // gives radius 96.
        radius = precenter - strokeWidth;
        if (dragListener != null) {
            dragListener.onResized(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int rX = (int) event.getRawX();
        final int rY = (int) event.getRawY();
        FrameLayout.LayoutParams layoutParams;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raises this view above its siblings so it stays visible while dragged.
                bringToFront();
                // Raw screen coordinates are used because the view itself moves during the
                // gesture, which would shift view-local coordinates.
                downRawX = lastRawX = (int) event.getRawX();
                downRawY = lastRawY = (int) event.getRawY();
                MelvivanLog.error(className,"ChildView ACTION_DOWN坐标:" + downRawX + "," + downRawY + ")");
                downTime = System.currentTimeMillis();
                lastDistance = -1;
                if (dragListener != null) {
                    dragListener.onPressed(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release is reported before the tap, drag or reset outcome is decided.
                notifyReleased();
                // Copies the position set by layout() during ACTION_MOVE into the margins, so the
                // next layout pass keeps it. This assumes the parent uses FrameLayout params.
                layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.leftMargin = getLeft();
                layoutParams.topMargin = getTop();
                setLayoutParams(layoutParams);

                //确认是否移动
                int offsetX = rX - downRawX;
                int offsetY = rY - downRawY;
                double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                // Less than 10 pixels between press and release counts as a tap. For example, an
                // offset of (6, 8) gives exactly 10 and is treated as a drag.
                if (distance < 10) {

                    // long press: no click
                    if (System.currentTimeMillis() - downTime >= 1500) {
                        break;
                    }

                    // second tap within 200ms: no click
                    if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime <= 200) {
                        // Clearing lastClickTime means a third quick tap starts a new click
                        // sequence.
                        lastClickTime = 0;
                        break;
                    }

                    lastClickTime = System.currentTimeMillis();
                    clickHandler.sendEmptyMessageDelayed(100, 200);
                } else {
                    // Measures the distance between the centres of parentView and this view. An
                    // offset of (3, 4) gives a stride of 5. Below a quarter of touchViewWidth the
                    // view counts as dropped back on the parent.
                    if (parentView != null) {
                        int pX = parentView.getLeft() + parentView.getMeasuredWidth() / 2;
                        int pY = parentView.getTop() + parentView.getMeasuredHeight() / 2;
                        int cX = getLeft() + getMeasuredWidth() / 2;
                        int cY = getTop() + getMeasuredHeight() / 2;
                        int stride = (int) Math.sqrt(Math.abs(pX - cX) * Math.abs(pX - cX) + Math.abs(pY - cY) * Math.abs(pY - cY));
                        if (stride < touchViewWidth / 4) {
                            MelvivanLog.error(className, "action up, move stride not enough, reset.");
                            //remove click status
                            prefs = this.getContext().getSharedPreferences("clickstatus", Context.MODE_PRIVATE);
                            editor = prefs.edit();
                            editor.putBoolean("" + startAngle, false);
                            editor.commit();

                            notifyReset();
                            break;
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 确认是否移动
                offsetX = rX - downRawX;
                offsetY = rY - downRawY;
                distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                // Dragging needs exactly one pointer and more than 10 pixels from the press point.
                // Each step then moves by the delta since the last processed move, so the first
                // step jumps by the whole distance travelled so far.
                if (event.getPointerCount() == 1 && distance > 10) {

                    int l = getLeft();
                    int r = getRight();
                    int t = getTop();
                    int b = getBottom();

                    int dx = rX - lastRawX;
                    int dy = rY - lastRawY;

                    l += dx;
                    t += dy;
                    r += dx;
                    b += dy;

                    // Each edge that leaves the screen is pinned, and the opposite edge is
                    // recomputed from the measured size, so the view keeps its size while clamped.
                    if (l < 0) {
                        l = 0;
                        r = getMeasuredWidth();
                    }

                    if (r > ScreenUtils2.getScreenWidth(getContext())) {
                        l = ScreenUtils2.getScreenWidth(getContext()) - getMeasuredWidth();
                        r = ScreenUtils2.getScreenWidth(getContext());
                    }

                    if (t < 0) {
                        t = 0;
                        b = getMeasuredHeight();
                    }

                    if (b > ScreenUtils2.getScreenHeight(getContext())) {
                        b = ScreenUtils2.getScreenHeight(getContext());
                        t = ScreenUtils2.getScreenHeight(getContext()) - getMeasuredHeight();
                    }

                    // Moves the view directly; the layout params are only updated on ACTION_UP.
                    layout(l, t, r, b);

                    lastRawX = rX;
                    lastRawY = rY;

                    notifyDragging();
                }

                // A two-finger event never takes the drag branch, which requires exactly one
                // pointer.
                if (event.getPointerCount() == 2) {
                    zoomView(event);
                }

                break;
        }

        // Always consumes the event, so this view receives the rest of the gesture.
        return true;
    }

    public void setOnSectorViewDragListener(OnSectorViewDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * 缩放view
     *
     * @param v
     */
    private void zoomView(MotionEvent v) {
        //获取当两个手指间的距离
        float x = v.getX(0) - v.getX(1);
        float y = v.getY(0) - v.getY(1);
        //函数返回的当前两指间距离
        currentDistance = (float) Math.sqrt(x * x + y * y);
        //初始化最后距离
        if (lastDistance < 0) {
            lastDistance = currentDistance;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (currentDistance > lastDistance) {
                layoutParams.width += 10;
                layoutParams.height += 10;
                precenter = layoutParams.width / 2;
            } else if (currentDistance < lastDistance) {
                layoutParams.width -= 10;
                layoutParams.height -= 10;
                precenter = layoutParams.width / 2;
            }

            // Anything larger than the screen becomes a square of the smaller screen dimension.
            // The minimum check runs afterwards, so it wins if the screen is smaller than
            // touchViewWidth.
            if (layoutParams.width > ScreenUtils2.getScreenWidth(getContext())
                    || layoutParams.height > ScreenUtils2.getScreenHeight(getContext())) {
                layoutParams.width =
                        layoutParams.height = Math.min(ScreenUtils2.getScreenWidth(getContext()), ScreenUtils2.getScreenHeight(getContext()));
            }

            if (layoutParams.width < touchViewWidth || layoutParams.height < touchViewHeight) {
                layoutParams.width = layoutParams.height = touchViewWidth;
            }

            // Recomputed after clamping so that updateRadius sees the final size and fires
            // onResized.
            precenter = layoutParams.width / 2;
            setLayoutParams(layoutParams);
            lastDistance = currentDistance;

            updateRadius();
        }
    }
}
