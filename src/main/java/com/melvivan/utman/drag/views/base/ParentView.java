/*
 * Draws a pie of cutNum equal sectors and lets the user drag, pinch-resize and delete it as a
 * child of a FrameLayout. onDraw skips any sector whose start angle is stored as true in the
 * "clickstatus" preferences, so the setters must supply center, radius, cutNum and colors before
 * the first draw. onTouchEvent decides on the first event of each gesture whether the touch began
 * near the view's center. If it did not and a TouchListener is set, every event goes to that
 * listener with a direction from computeDirection. Otherwise one finger drags the view, two
 * fingers call pinchZoom, and release either records a tap or, over deleteView, reports a delete
 * through DragListener.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;

public class ParentView extends View {
    private DragListener sectorListener;
    /**
     * Half the view's side in pixels; used as both x and y of the pie's center, and pinchZoom sets
     * it to half the new width.
     */
    private int center;
    private int radius;
    /**
     * Angle in degrees where the first sector starts; each sector's start angle also serves as its
     * key in the clickstatus preferences.
     */
    private int startAngle;
    /**
     * Number of sectors; onDraw divides 360 by it, so it must be nonzero before the view is drawn.
     */
    private int cutNum;
    private int fullColor;
    private int strokeColor;
    private int strokeWidth;
    private RectF arcBounds;
    private boolean canZoom = false;
    /**
     * Raw screen position at ACTION_DOWN; the drag and tap decisions measure total movement from
     * here.
     */
    private int downRawX = -1, downRawY = -1;
    /**
     * Recomputed on every touch event by computeDirection and passed to the TouchListener.
     */
    private int direction = -90;  //方向默认朝上
    /**
     * Raw position at the last applied drag step; each drag step moves the view by the delta from
     * here.
     */
    private int lastRawX = -1, lastRawY = -1;
    private float pointerDistance = -1;
    /**
     * Pointer distance at the previous pinch step; -1 means no baseline yet, and ACTION_DOWN
     * resets it so each pinch starts fresh.
     */
    private float lastDistance = -1;
    private View deleteView;

    //缩放时允许的最小宽高
    private int minWidth = getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_width);
    private int minHeight = getResources().getDimensionPixelOffset(R.dimen.drag_touch_view_width);

    /**
     * Both hold System.currentTimeMillis values as doubles; a lastClickTime of 0 means no earlier
     * tap is pending.
     */
    private double downTime = 0;
    private double lastClickTime = 0;
    /**
     * Movement in pixels from the down point below which a gesture counts as a tap rather than a
     * drag.
     */
    private int touchSlop = 5;
    private TouchListener touchListener;
    /**
     * Whether the current gesture began within 30 px of the view center; it is decided once, on
     * the first event of a gesture.
     */
    private boolean nearCenter = true;

    /**
     * True when the next touch event starts a new gesture, so nearCenter is decided again.
     */
    private boolean firstEvent = true;
    private SharedPreferences clickPrefs;

    //是否能够删除
    private boolean canDelete = true;

    public ParentView(Context context) {
        super(context);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public ParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setPrecenter(int center) {
        this.center = center;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setCutNum(int cutNum) {
        this.cutNum = cutNum;
    }

    public void setFull_color(int full_color) {
        this.fullColor = full_color;
    }

    public void setStroke_color(int stroke_color) {
        this.strokeColor = stroke_color;
    }

    public void setFirst(boolean first) {
        this.firstEvent = first;
    }

    public void setStrokewidth(int strokewidth) {
        this.strokeWidth = strokewidth;
    }

    public void setDeleteView(View deleteView) {
        this.deleteView = deleteView;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int start = this.startAngle;
        // Integer division, e.g. cutNum 4 gives 90 degrees per sector; a cutNum of 0 throws
        // ArithmeticException.
        int sweep = 360 / cutNum;
        // The bounds are rebuilt on each draw from the current center and radius.
        if (arcBounds == null) {
            arcBounds = new RectF();
        }
        arcBounds.set(center - radius, center - radius, center + radius, center + radius);
        for (int i = 0; i < cutNum; i++) {
            clickPrefs = getContext().getSharedPreferences("clickstatus", Context.MODE_PRIVATE);
            // Keys are the sector's start angle as text: with startAngle -90 and cutNum 4 they are
            // "-90", "0", "90" and "180". A true value hides that sector.
            boolean aBoolean = clickPrefs.getBoolean(start + "", false);
            if (!aBoolean) {
                drawSector(canvas, sweep, start);
            }
            start = start + sweep;
        }
    }

    private Vibrator vibrator;

    /**
     * With cutNum 1 this fills a whole circle. Otherwise it fills the wedge from start over sweep
     * degrees, then outlines the rest of the circle, both radii included, with a dashed stroke in
     * strokeColor.
     */
    private void drawSector(Canvas canvas, int sweep, int start) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(fullColor);
        paint.setStyle(Paint.Style.FILL);
        if (cutNum == 1) {
            canvas.drawCircle(center, center, radius, paint);
        } else {

            canvas.drawArc(arcBounds, start, sweep, true, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            // Dash pattern of 2 px drawn and 8 px left empty along the outline.
            PathEffect effects = new DashPathEffect(new float[]{2, 8}, 0);
            paint.setPathEffect(effects);
            canvas.drawArc(arcBounds, start + sweep, 360 - sweep, true, paint);
        }
    }

    protected void notifyMove() {
        if (sectorListener != null)
            sectorListener.onMove(this);
    }

    protected void notifyRelease() {
        if (sectorListener != null)
            sectorListener.onRelease(this);
    }

    /**
     * Runs after pinchZoom has set center. For example, center 150 and strokeWidth 4 give a radius
     * of 146.
     */
    protected void notifyZoom() {
        //重新定义radius
        radius = center - strokeWidth;
        if (sectorListener != null)
            sectorListener.onZoom(this);
    }

    protected void notifyDelete() {
        if (sectorListener != null)
            sectorListener.onDelete(this);
    }

    protected void notifyPress() {
        if (sectorListener != null)
            sectorListener.onPress(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        // View center in parent coordinates, which is compared below with the raw screen
        // coordinates of the touch.
        int x1 = left + getMeasuredWidth() / 2;
        int y1 = top + getMeasuredHeight() / 2;

        int nowRawX = (int) event.getRawX();
        int nowRawY = (int) event.getRawY();
        direction = computeDirection(x1, y1, nowRawX, nowRawY);
        if (firstEvent) {
            // Squared-distance test against 30 px: a first touch 20 px right of and 25 px below
            // the center gives 400+625=1025 > 900, so nearCenter becomes false.
            if (Math.pow(Math.abs(nowRawX - x1), 2) + Math.pow(Math.abs(nowRawY - y1), 2) > Math.pow(30, 2)) {
                nearCenter = false;
            } else {
                nearCenter = true;
            }
            firstEvent = false;
        }

        //如果触摸的点不是在中心点的话那么就交给下层拖动
        if (!nearCenter && touchListener != null) {
            // This branch returns before the switch, so firstEvent is not reset here. It stays
            // false, and later gestures keep the same nearCenter, until setFirst(true) is called.
            touchListener.onTouch(this, direction, event);
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Raises this view above its siblings so it draws over them while dragged.
                bringToFront();
                downRawX = lastRawX = (int) event.getRawX();
                downRawY = lastRawY = (int) event.getRawY();
                downTime = System.currentTimeMillis();
                // Clears the pinch baseline so the first two-finger move only records a distance.
                lastDistance = -1;
                notifyPress();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                notifyRelease();
                firstEvent = true;
                // Copies the position that layout() set during the drag into the margins, so the
                // parent's next layout pass keeps it. The cast requires a FrameLayout parent.
                FrameLayout.LayoutParams upLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
                upLayoutParam.leftMargin = getLeft();
                upLayoutParam.topMargin = getTop();
                setLayoutParams(upLayoutParam);
                int upDistanceX = nowRawX - downRawX;
                int upDistanceY = nowRawY - downRawY;
                // Moves under touchSlop count as a tap. A tap only updates lastClickTime, and no
                // listener is called. firstEvent is already reset for this path and the delete path.
                if (Math.sqrt(upDistanceX * upDistanceX + upDistanceY * upDistanceY) < touchSlop) {
                    //按下超过1500毫秒不算作点击
                    if (lastClickTime > 0 &&
                            System.currentTimeMillis() - downTime >= 1500) {
                        return true;
                    }
                    // A second tap within 200 ms of the first clears lastClickTime, so a third tap
                    // starts a new pair. Otherwise the tap's time is stored for the next check.
                    if (lastClickTime > 0 &&
                            System.currentTimeMillis() - lastClickTime <= 200) {
                        lastClickTime = 0;
                        return true;
                    }
                    lastClickTime = System.currentTimeMillis();
                    return true;
                } else {
                    // Centers within half the sum of both widths count as overlap: a 100 px view
                    // and a 60 px deleteView overlap when their centers are at most 80 px apart.
                    // onRelease has already run before onDelete.
                    if (deleteView != null && canDelete) {
                        int[] location = new int[2];
                        deleteView.getLocationOnScreen(location);
                        int deleteX = location[0];
                        int deleteY = location[1];
                        int center1X = deleteX + deleteView.getMeasuredWidth() / 2;
                        int center1Y = deleteY + deleteView.getMeasuredHeight() / 2;
                        int center2X = getLeft() + getMeasuredWidth() / 2;
                        int center2Y = getTop() + getMeasuredHeight() / 2;
                        int absX = Math.abs(center1X - center2X);
                        int absY = Math.abs(center1Y - center2Y);
                        double sqrt = Math.sqrt(absX * absX + absY * absY);
                        if (sqrt <= (getMeasuredWidth() + deleteView.getMeasuredWidth()) / 2) {
                            vibrator.vibrate(500);
                            notifyDelete();
                            return true;
                        }
                    }

                }
                firstEvent = true;

                break;
            case MotionEvent.ACTION_MOVE:
                int distanceX = nowRawX - downRawX;
                int distanceY = nowRawY - downRawY;
                // Dragging starts once total movement from the down point exceeds touchSlop.
                // Because lastRawX only advances when a step is applied, the first step covers all
                // movement since ACTION_DOWN.
                if (event.getPointerCount() == 1 && Math.sqrt(distanceX * distanceX + distanceY * distanceY) > touchSlop) {

                    int l1 = nowRawX - lastRawX;
                    int t1 = nowRawY - lastRawY;


                    // The new bounds are the current bounds shifted by the movement since the last
                    // step, e.g. left 200 with l1 of -30 gives 170.
                    left += l1;
                    top += t1;
                    right += l1;
                    bottom += t1;

                    // Clamps to the screen while keeping the size: a left of -12 becomes 0, and
                    // right becomes the measured width.
                    if (left < 0) {
                        left = 0;
                        right = getMeasuredWidth();
                    }
                    if (right > ScreenUtils2.getScreenWidth(getContext())) {
                        left = ScreenUtils2.getScreenWidth(getContext()) - getMeasuredWidth();
                        right = ScreenUtils2.getScreenWidth(getContext());
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = getMeasuredHeight();
                    }
                    if (bottom > ScreenUtils2.getScreenHeight(getContext())) {
                        top = ScreenUtils2.getScreenHeight(getContext()) - getMeasuredHeight();
                        bottom = ScreenUtils2.getScreenHeight(getContext());

                    }
                    // With no TouchListener, a gesture that began away from the center still
                    // reaches here, but the view is not moved; the delete check below still runs.
                    if (nearCenter) {
                        layout(left, top, right, bottom);
                        notifyMove();
                    }
                    if (deleteView != null && canDelete) {
                        //拖到删除区域时震动提示
                        //将坐标转换为绝对尺寸
                        int[] location = new int[2];
                        deleteView.getLocationOnScreen(location);
                        int deleteX = location[0];
                        int deleteY = location[1];
                        int center1X = deleteX + deleteView.getMeasuredWidth() / 2;
                        int center1Y = deleteY + deleteView.getMeasuredHeight() / 2;
                        int center2X = getLeft() + getMeasuredWidth() / 2;
                        int center2Y = getTop() + getMeasuredHeight() / 2;
                        int absX = Math.abs(center1X - center2X);
                        int absY = Math.abs(center1Y - center2Y);
                        double sqrt = Math.sqrt(absX * absX + absY * absY);
                        //中心距离不超过两者宽度之和的一半时视为重叠
                        if (sqrt <= (getMeasuredWidth() + deleteView.getMeasuredWidth()) / 2) {
                            // Each move event over the delete area starts a 500 ms vibration.
                            // Leaving the area, or having no delete area, cancels it.
                            vibrator.vibrate(500);
                        } else {
                            vibrator.cancel();
                        }
                    }else {
                        vibrator.cancel();
                    }


                    lastRawX = nowRawX;
                    lastRawY = nowRawY;
                }

                // Pinch zoom needs exactly two pointers and canZoom set. One-finger dragging is
                // skipped meanwhile because it needs a single pointer.
                if (event.getPointerCount() == 2 && canZoom) {
                    pinchZoom(event);
                }


                break;
            default:
                break;
        }
        return true;
    }

    public void setOnSectorViewDragListener(DragListener listener) {
        this.sectorListener = listener;
    }

    //ABCD四点
    private int computeDirection(int x, int y, int nx, int ny) {
        if (cutNum == 4) {
            if (x < nx && y > ny) {
                return -90;
            }
            if (x < nx && y < ny) {
                return 0;  //向下
            } else if (x > nx && y < ny) {
                return 90;
            } else if (x > nx && y > ny) {
                return 180;
            }
            return 0;
        } else if (cutNum == 2) {
            if (y > ny) {
                return 180;
            } else {
                return 0;
            }
        } else if (cutNum == 3) {
            // A touch right of center gives -90 when it is above, or when dx²/dy² > 3, meaning
            // more than 60 degrees from vertical. The mirrored case on the left gives 150, and
            // anything else gives 30. With dy 0 the double ratio is infinite, so a touch level
            // with the center and to its right gives -90.
            if (x < nx && (y > ny || Math.pow(Math.abs(x - nx), 2) / Math.pow(Math.abs(y - ny), 2) > 3)) {
                return -90;
            } else if (x > nx && (y > ny || Math.pow(Math.abs(x - nx), 2) / Math.pow(Math.abs(y - ny), 2) > 3)) {
                return 150;
            } else {
                return 30;
            }
        } else if (cutNum == 1) {
            return -90;
        }
        return 0;
    }


    public void setDragViewTouchEventListener(TouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * Receives every event of a gesture that began away from the center, with the direction
     * computed for that event; onTouchEvent ignores its return value.
     */
    public interface TouchListener {
        boolean onTouch(View view, int direction, MotionEvent event);
    }

    /**
     * Callbacks for touches that began near the center: press on down, move per drag step, zoom
     * per pinch step, release on up or cancel, and delete on a release over deleteView.
     */
    public interface DragListener {
        void onPress(ParentView v);

        void onMove(ParentView v);

        void onZoom(ParentView v);

        void onRelease(ParentView v);

        void onDelete(ParentView v);

    }

    /**
     * Changes the size by a fixed 10 px per move event, whatever the distance change: it grows
     * when the fingers spread and shrinks when they close, while an equal distance leaves the size
     * as is.
     */
    private void pinchZoom(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        pointerDistance = (float) Math.sqrt(dx * dx + dy * dy);
        if (lastDistance < 0) {
            lastDistance = pointerDistance;
            return;
        }
        FrameLayout.LayoutParams parentViewLp = (FrameLayout.LayoutParams) getLayoutParams();
        if (pointerDistance > lastDistance) {//放大
            parentViewLp.width += 10;
            parentViewLp.height += 10;
            center = parentViewLp.width / 2;

        } else if (pointerDistance < lastDistance) {//缩小

            parentViewLp.width -= 10;
            parentViewLp.height -= 10;
            center = parentViewLp.width / 2;
        }
        // Caps both sides at the smaller screen dimension: on a 1080x1920 screen a width of 1085
        // becomes 1080 by 1080.
        if (parentViewLp.width > ScreenUtils2.getScreenWidth(getContext()) || parentViewLp.height > ScreenUtils2.getScreenHeight(getContext())) {
            //等比例缩小，所以取一个最小值
            int minScreen = Math.min(ScreenUtils2.getScreenWidth(getContext()), ScreenUtils2.getScreenHeight(getContext()));
            parentViewLp.width = parentViewLp.height = minScreen;
        }
        // Lower bound for both sides, with minWidth used for width and height alike.
        if (parentViewLp.width < minWidth || parentViewLp.height < minHeight) {
            parentViewLp.width = parentViewLp.height = minWidth;
        }
        setLayoutParams(parentViewLp);
        // Stores this distance as the baseline for the next step; notifyZoom then derives radius
        // from the new center.
        lastDistance = pointerDistance;
        notifyZoom();
    }

}
