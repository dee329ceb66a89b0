/*
 * Provides a draggable FrameLayout base that wraps a subclass-built content view and turns raw
 * touch input into dragging, pinch resizing, tap, double tap, long press, drop-to-delete and
 * snapping to a screen edge. onTouchEvent is the hub: it forwards each event to an optional unite
 * view and listener, records the down point, moves the view with layout() while mirroring the
 * position into FrameLayout margins, and sorts the gesture out on release. Subclasses supply the
 * content and the canMove/canZoom/shouldSnapToEdge/isOverDeleteView decisions, and get results
 * through empty hook methods. The down and last touch points, tap timing, pinch span and the
 * single snap animator persist between events; a pinch sets resetAnchor so the next one-finger
 * move starts from the current point.
 */
package com.melvivan.utman.drag.views.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.Releasable;
import com.sdsmdg.tastytoast.TastyToast;

import app.touch.EventBus2;
import app.touch.IdleTimer;

public abstract class DragView extends FrameLayout {
    private static final String TAG = DragView.class.getSimpleName();

    public static final int ICON_SIZE = DensityUtils.dp(48.0F);

    /**
     * The running snap-to-edge animation, kept so that the next ACTION_DOWN can cancel it and the
     * finger takes over.
     */
    private ValueAnimator animator = null;
    private boolean sizeMeasured = false;
    /**
     * Lower size limit for pinch resizing; starts from the dimension resources and is replaced by
     * the first measured size or by setItemSize.
     */
    private int itemWidth = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);
    private int itemHeight = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
    /**
     * Screen size in pixels, used as the move bounds when there is no parent, as the pinch maximum
     * and as the snap targets.
     */
    private int screenWidth;
    private int screenHeight;
    private View deleteView; // 删除区
    private View uniteView;
    /**
     * Returned from onInterceptTouchEvent; while true (the default) this view takes every gesture
     * and its children receive no touches.
     */
    private boolean needInterceptTouch = true;
    private boolean recordGesture = false;
    private Vibrator vibrator;
    private int touchSlop; // 滑动过程中的最小间距

    private int key = -1;
    private int devType;
    /**
     * Set by a two-finger move so that the first one-finger move afterwards re-anchors instead of
     * applying a stale delta.
     */
    private boolean resetAnchor = false;
    /**
     * Raw screen coordinates: downX/downY at ACTION_DOWN for the tap/drag distance, lastX/lastY at
     * the previous event for the per-event move delta.
     */
    private int downX = -1;
    private int downY = -1;
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Pinch finger distances in pixels; lastSpan of -1 means no baseline yet and is reset on every
     * ACTION_DOWN.
     */
    private float currentSpan = -1;
    private float lastSpan = -1;

    /**
     * Millisecond timestamps from System.currentTimeMillis; lastTapTime 0 means no pending first
     * tap.
     */
    private double downTime = 0;
    private double lastTapTime = 0;
    /**
     * Message 100 is the delayed single tap posted on a short release; it reaches onSingleTap
     * after 200 ms unless a double tap or long press removes it first. The handler is bound to the
     * looper of the thread that constructs the view.
     */
    private Handler clickHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 100) {
                onSingleTap();
            }
            // Passing every message to super keeps normal Handler dispatch, including for message
            // 100 after the hook has run.
            super.dispatchMessage(msg);
        }
    };

    private FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private DragTouchListener touchListener;
    protected View contentView;

    protected Releasable parentLifeListener;

    /**
     * Called from the DragView constructor, before any subclass field initializers have run, so it
     * must not rely on the subclass's own fields; a null result adds no child.
     */
    protected abstract View createContentView(Context context);

    protected DragView(Context context) {
        this(context, null);
    }

    protected DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        contentView = createContentView(context);
        if (null != contentView)
            addView(contentView, matchParentParams);
        // Platform distance in pixels below which finger movement still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        screenWidth = ScreenUtils2.getScreenWidth(getContext());
        screenHeight = ScreenUtils2.getScreenHeight(getContext());

        // Runs once, on the first pre-draw after measurement: the measured size replaces
        // itemWidth/itemHeight (including any earlier setItemSize value), onSizeReady fires, and
        // the listener removes itself. Returning true lets that frame draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!sizeMeasured) {
                    itemWidth = getMeasuredWidth();
                    itemHeight = getMeasuredHeight();
                    onSizeReady();
                    sizeMeasured = true;
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        // Used only to buzz while a dragged finger is over the delete area.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Hook called once from the first pre-draw, when getMeasuredWidth/Height already hold real
     * values.
     */
    protected void onSizeReady() {

    }

    /**
     * Hook that receives the new key before the field is updated, so getKey() inside it still
     * returns the old value.
     */
    protected void onKeyChanged(int key) {

    }

    protected void onDragTouch(MotionEvent event) {

    }

    protected void onMoved() {

    }

    protected void onDragViewZoom() {

    }

    protected abstract boolean canZoom();

    protected abstract boolean shouldSnapToEdge();

    protected void onDeleted() {

    }

    protected abstract boolean canMove();

    /**
     * When false, no delete hit test runs and vibration is cancelled on every move.
     */
    protected abstract boolean isOverDeleteView();

    /**
     * True leaves dragging unbounded; false keeps at least half of the view inside the parent (or
     * screen) on every side.
     */
    protected boolean isFreeMove() {
        return true;
    }

    protected void onPressed() {

    }

    protected void onReleased() {

    }

    protected void onSnapFinished() {

    }

    protected void onSingleTap() {

    }

    protected void onLongPress() {

    }

    protected void onDoubleTap() {

    }

    /**
     * Searches only inside the content view built by createContentView.
     */
    public <T extends View> T getChildView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Sets the minimum size for pinch resizing; a call made before the first draw is overwritten
     * by the measured size.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    protected void setNeedInterceptTouchEvent(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    public void setDeleteView(View deleteView) {
        this.deleteView = deleteView;
    }

    public void setDragViewTouchEventListener(DragTouchListener touchEventListener) {
        this.touchListener = touchEventListener;
    }

    public void setOnParentLifeStatusListener(Releasable lifeStatusListener){
        parentLifeListener = lifeStatusListener;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        onKeyChanged(key);
        this.key = key;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public View getUniteView() {
        return uniteView;
    }

    public void setUniteView(View uniteView) {
        this.uniteView = uniteView;
    }

    /**
     * Every touch is claimed from the children while needInterceptTouch is true, so this view's
     * onTouchEvent sees the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(recordGesture)
            IdleTimer.getInstance().handleMotionEvent(ev);
        return needInterceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(recordGesture)
            IdleTimer.getInstance().handleMotionEvent(event);
        // The unite view gets every event first and its result is ignored; the event is not copied
        // or re-mapped to its coordinates.
        if (uniteView != null) uniteView.onTouchEvent(event);
        // A listener can consume any event before built-in handling by returning true; with a
        // listener set, ACTION_CANCEL also stops here.
        if (touchListener != null) {
            // Cancelled events and events consumed by the listener end here.
            if(MotionEvent.ACTION_CANCEL == event.getAction()
                    || touchListener.onDragViewTouch(this, event))
                return true;
        }

        // Raw screen coordinates are used because view-local coordinates would shift as this view
        // itself moves under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        onDragTouch(event);

        // getAction() keeps the pointer index bits, so secondary ACTION_POINTER_DOWN/UP events
        // match no case and just return true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raises the touched view above its siblings so it draws on top while dragged.
                bringToFront();
                lastX = downX = (int) event.getRawX();
                lastY = downY = (int) event.getRawY();
                MelvivanLog.info(TAG, "action_down, (%d, %d)[%s]", downX, downY, this);
                downTime = System.currentTimeMillis();
                lastSpan = -1;
                // A new touch stops any snap still animating; its end listener still runs and
                // commits the position at that moment.
                if (animator != null) animator.cancel();
                onPressed();
                break;
            case MotionEvent.ACTION_UP:
                int dx, dy;
                onReleased();

                // Copies the current layout position into the margins and reapplies them so the
                // next layout pass keeps the view where it was dropped; non-FrameLayout params
                // throw and are only logged.
                try {
                    FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                    layoutParams.leftMargin = getLeft();
                    layoutParams.topMargin = getTop();
                    setLayoutParams(layoutParams);
                } catch (Exception e) {
                    MelvivanLog.info(TAG, e.toString());
                }

                // Total displacement since ACTION_DOWN decides tap versus drag. Example: touchSlop
                // 24, release 10 px right and 10 px down gives sqrt(200) ≈ 14.1 < 24, so the tap
                // branch runs.
                dx = x - downX;
                dy = y - downY;
                double distanceSquare = dx * dx + dy * dy;
                // 滑动单位太小时认为是点击事件，并屏蔽所有触摸相应
                if (Math.sqrt(distanceSquare) < touchSlop) {
                    // long press event
                    if ((System.currentTimeMillis() - downTime) >= 1500) {
                        clickHandler.removeMessages(100);
                        onLongPress();
                        return true;
                    }

                    // double tap event
                    if (lastTapTime > 0 && (System.currentTimeMillis() - lastTapTime) <= 200) {
                        lastTapTime = 0;
                        clickHandler.removeMessages(100);
                        onDoubleTap();
                        return true;
                    }

                    // Otherwise this release may be the first of a double tap, so the single tap
                    // is only delivered if nothing follows within 200 ms.
                    lastTapTime = System.currentTimeMillis();
                    clickHandler.sendEmptyMessageDelayed(100, 200);
                    return true;
                }
                // 滑动距离过大才需要判断是否拖到删除区域
                if (isOverDeleteView() && deleteView != null && Math.sqrt(distanceSquare) > touchSlop) {
                    int[] topLeftLocation = new int[2];
                    deleteView.getLocationOnScreen(topLeftLocation);
                    int topLeftX = topLeftLocation[0];
                    int topLeftY = topLeftLocation[1];
                    if (x > topLeftX && x < topLeftX + deleteView.getMeasuredWidth()
                            && y > topLeftY && y < topLeftY + deleteView.getMeasuredHeight()) {
                        // A drop inside the delete area stops the vibration, calls onDeleted,
                        // posts EventBus2 event 15 and skips snapping.
                        vibrator.cancel();
                        onDeleted();
                        EventBus2.getInstance().dispatchEvent(new EventBus2.Event(15));
                        return true;
                    }
                    // With the delete check active, a drop outside the area ends here, so
                    // shouldSnapToEdge is not consulted.
                    break;
                }
                if (shouldSnapToEdge()) {
                    animateToEdge(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dx = x - downX;
                dy = y - downY;
                // One finger only moves the view once it is farther than the slop from the down
                // point; before that the last point is just tracked.
                if (event.getPointerCount() == 1 && Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                    // When movement is refused the event is still consumed and nothing is updated.
                    if (!canMove()) return true;
                    // 单指移动
                    if (resetAnchor) {
                        lastX = x;
                        lastY = y;
                        resetAnchor = false;
                    }
                    int left = getLeft();
                    int right = getRight();
                    int top = getTop();
                    int bottom = getBottom();
                    // The delta since the previous event shifts all four edges equally, so the
                    // size stays unchanged.
                    int moveX = x - lastX;
                    int moveY = y - lastY;
                    left += moveX;
                    top += moveY;
                    right += moveX;
                    bottom += moveY;

                    // Movement bounds are the parent's measured size when attached, otherwise the
                    // screen size.
                    int maxRight = screenWidth;
                    int maxBottom = screenHeight;
                    if (getParent() != null) {
                        maxRight = ((ViewGroup) getParent()).getMeasuredWidth();
                        maxBottom = ((ViewGroup) getParent()).getMeasuredHeight();
                    }

                    // Clamps so at most half the view leaves any edge. Example: width 100 in a
                    // 1080 px parent gives left ≥ -50 and right ≤ 1130.
                    if (!isFreeMove()) {
                        int minLeft = -getMeasuredWidth() / 2;
                        int maxLeft = maxRight + getMeasuredWidth() / 2;
                        int minTop = -getMeasuredHeight() / 2;
                        int maxTop = maxBottom + getMeasuredHeight() / 2;

                        if (left < minLeft) {
                            left = minLeft;
                            right = left + getMeasuredWidth();
                        }
                        if (right > maxLeft) {
                            right = maxLeft;
                            left = right - getMeasuredWidth();
                        }
                        if (top < minTop) {
                            top = minTop;
                            bottom = top + getMeasuredHeight();
                        }
                        if (bottom > maxTop) {
                            bottom = maxTop;
                            top = bottom - getMeasuredHeight();
                        }
                    }

                    // layout() moves the view at once, without waiting for a layout pass.
                    layout(left, top, right, bottom);

                    // Margins are updated in place to mirror the new position, right and bottom as
                    // distances from the parent's far edges; they take effect at ACTION_UP's
                    // setLayoutParams.
                    try {
                        FrameLayout.LayoutParams layoutParams =
                                (FrameLayout.LayoutParams) getLayoutParams();
                        layoutParams.leftMargin = left;
                        layoutParams.rightMargin = maxRight - right;
                        layoutParams.topMargin = top;
                        layoutParams.bottomMargin = maxBottom - bottom;
                    } catch (Exception e) {
                        MelvivanLog.info(TAG, e.toString());
                    }

                    // vibrate(500) is restarted on each move event inside the delete rectangle, so
                    // the buzz lasts while the finger moves there and is cancelled anywhere else.
                    if (isOverDeleteView()) {
                        if (deleteView == null) {
                            vibrator.cancel();
                        } else {
                            int[] topLeftLocation = new int[2];
                            deleteView.getLocationOnScreen(topLeftLocation);
                            int topLeftX = topLeftLocation[0];
                            int topLeftY = topLeftLocation[1];
                            if (x > topLeftX && x < topLeftX + deleteView.getMeasuredWidth()
                                    && y > topLeftY && y < topLeftY + deleteView.getMeasuredHeight()) {
                                // 可以删除
                                vibrator.vibrate(500);
                            } else {
                                vibrator.cancel();
                            }
                        }
                    } else {
                        vibrator.cancel();
                    }

                    lastX = x;
                    lastY = y;
                    onMoved();
                } else if (event.getPointerCount() == 2) {
                    // 双指缩放
                    MelvivanLog.error(TAG, "getPointerCount == 2");
                    // During a two-finger move the last point keeps following index 0, and
                    // resetAnchor marks the next single-finger move to re-anchor.
                    lastX = x;
                    lastY = y;
                    resetAnchor = true;
                    if (!canZoom()) return true;
                    handlePinchZoom(event);
                } else {
                    // 滑动单位太小
                    lastX = x;
                    // Moves still within the slop, or with three or more fingers, only track the
                    // last point.
                    lastY = y;
                }
                break;
        }
        return true;
    }

    /**
     * Resizes by a fixed step per move event rather than in proportion to the fingers: growing
     * adds 10 px to width and height and pulls each margin in by 5, so the view grows around its
     * centre; shrinking does the reverse.
     */
    private void handlePinchZoom(MotionEvent event) {
        int x0 = (int) event.getX(0);
        int y0 = (int) event.getY(0);
        int x1 = (int) event.getX(1);
        int y1 = (int) event.getY(1);
        // Distance between the first two pointers. Example: pointers at (0,0) and (30,40) give a
        // span of 50.
        currentSpan = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        // The first two-finger event after a down only sets the baseline, so no resize happens on
        // it.
        if (lastSpan < 0) {
            lastSpan = currentSpan;
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int lastLeftMargin = layoutParams.leftMargin;
        int lastRightMargin = layoutParams.rightMargin;
        int lastTopMargin = layoutParams.topMargin;
        int lastBottomMargin = layoutParams.bottomMargin;
        int lastWidth = layoutParams.width;
        int lastHeight = layoutParams.height;
        if (currentSpan > lastSpan) {
            // 放大
            layoutParams.width += 10;
            layoutParams.height += 10;
            layoutParams.leftMargin -= 5;
            layoutParams.rightMargin -= 5;
            layoutParams.topMargin -= 5;
            layoutParams.bottomMargin -= 5;
        } else if (currentSpan < lastSpan) {
            // 缩小
            layoutParams.width -= 10;
            layoutParams.height -= 10;
            layoutParams.leftMargin += 5;
            layoutParams.rightMargin += 5;
            layoutParams.topMargin += 5;
            layoutParams.bottomMargin += 5;
        }

        // Too large in either direction resets to a square of the smaller screen dimension.
        if (layoutParams.width > screenWidth || layoutParams.height > screenHeight) {
            layoutParams.width = layoutParams.height = Math.min(screenWidth, screenHeight);
        }

        // Too small resets to a square of the smaller item dimension. Example: item 200×150 and
        // width shrinking to 190 gives a 150×150 square.
        if (layoutParams.width < itemWidth || layoutParams.height < itemHeight) {
            layoutParams.width = layoutParams.height = Math.min(itemWidth, itemHeight);
        }

        // When the width did not change, for example while pinned at a limit, all previous values
        // are restored so the margins do not keep drifting by 5 px each event.
        if (lastWidth == layoutParams.width) {
            layoutParams.height = lastHeight;
            layoutParams.width = lastWidth;
            layoutParams.leftMargin = lastLeftMargin;
            layoutParams.rightMargin = lastRightMargin;
            layoutParams.topMargin = lastTopMargin;
            layoutParams.rightMargin = lastRightMargin;
            layoutParams.bottomMargin = lastBottomMargin;
        }

        MelvivanLog.info(TAG, "cur w :" + layoutParams.width + " cur h:" + layoutParams.height);
        setLayoutParams(layoutParams);
        // The baseline moves every event, so each step compares only against the previous event's
        // span.
        lastSpan = currentSpan;
        onDragViewZoom();
    }

    @Override
    public float getX() {
        // Logs the device model on every call and returns the platform value unchanged.
        MelvivanLog.info(TAG, "getX(), model:%s.", Build.MODEL);
        return super.getX();
    }

    /**
     * 吸附到屏幕边上
     */
    private void animateToEdge(MotionEvent event) {
        // Edges are captured once; the animation listeners below keep the edges that are not
        // moving fixed at these values.
        final int left = getLeft();
        final int right = getRight();
        final int top = getTop();
        final int bottom = getBottom();

        // A view already touching any screen edge is not snapped.
        if (left == 0 || right == screenWidth || top == 0 || bottom == screenHeight) {
            return;
        }

        MelvivanLog.info(TAG, "开始移动到边界");
        final int mLeftDistance = getLeft();
        final int mTopDistabce = getTop();
        final int mRigtDistannce = screenWidth - getRight();
        final int mBottomDistance = screenHeight - getBottom();
        final int lr = Math.min(mLeftDistance, mRigtDistannce);
        final int tb = Math.min(mTopDistabce, mBottomDistance);
        MelvivanLog.info(TAG, "mScreenHeight:" + screenHeight + " mScreenWidth:" + screenWidth);
        MelvivanLog.info(TAG, "lr:" + lr + " tb:" + tb + " mLeftDistance:" + mLeftDistance + " mTopDistabce:" + mTopDistabce
                + " mRigtDistannce:" + mRigtDistannce + " mBottomDistance");

        // Chooses the nearest screen edge; ties between horizontal and vertical go horizontal, and
        // ties within an axis go to left or top. Example on a 1080×1920 screen, view at left 100,
        // right 300, top 800, bottom 1000: lr = min(100, 780) = 100, tb = min(800, 920) = 800, lr
        // > tb is false and lr equals the left distance, so align 2 slides to left 0.
        int align = (lr > tb) ?
                (tb == mTopDistabce ? 0 : 1) : (lr == mLeftDistance ? 2 : 3);

        switch (align) {
            case 0:
                // Align 0 animates the top edge to 0, keeping the measured height below it.
                animator = ValueAnimator.ofInt(top, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (int) animation.getAnimatedValue();
                        MelvivanLog.info(TAG, " left:" + getLeft() + " top:" + currentValue
                                + " right:" + getRight() + " bottom:" + (getMeasuredHeight() + currentValue));
                        layout(left, currentValue, right, currentValue + getMeasuredHeight());
                    }
                });
                break;
            case 1:
                // Align 1 animates the bottom edge to the screen height, placing the top one
                // measured height above it.
                animator = ValueAnimator.ofInt(getBottom(), screenHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (int) animation.getAnimatedValue();
                        MelvivanLog.info(TAG, " left:" + getLeft()
                                + " top:" + (currentValue - getMeasuredHeight())
                                + " right:" + getRight() + " bottom:" + currentValue);
                        layout(left, currentValue - getMeasuredHeight(), right, currentValue);
                    }
                });
                break;
            case 2:
                // Align 2 animates the left edge to 0, keeping the measured width to its right.
                animator = ValueAnimator.ofInt(getLeft(), 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (int) animation.getAnimatedValue();
                        MelvivanLog.info(TAG, " left:" + currentValue
                                + " top:" + getTop()
                                + " right:" + currentValue + getMeasuredWidth()
                                + " bottom:" + getBottom());
                        layout(currentValue, top, currentValue + getMeasuredWidth(), bottom);
                    }
                });
                break;
            case 3:
                // Align 3 animates the right edge to the screen width, placing the left one
                // measured width before it.
                animator = ValueAnimator.ofInt(getRight(), screenWidth);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentValue = (int) animation.getAnimatedValue();
                        MelvivanLog.info(TAG, " left:" + (currentValue - getMeasuredWidth())
                                + " top:" + getTop()
                                + " right:" + currentValue + " bottom:" + getBottom());
                        layout(currentValue - getMeasuredWidth(), top, currentValue, bottom);
                    }
                });
                break;
            default:
                break;
        }

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end listener also runs after cancel(), so a snap interrupted by a new touch
                // still commits the reached position to the margins and still calls
                // onSnapFinished.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.leftMargin = getLeft();
                layoutParams.topMargin = getTop();
                setLayoutParams(layoutParams);
                onSnapFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (animator != null) {
            MelvivanLog.info(TAG, "开始动画");
            // Every snap lasts 300 ms, whatever the distance.
            animator.setDuration(300);
            if (!animator.isRunning()) {
                animator.start();
            } else {
                animator.cancel();
                animator.start();
            }
        }
    }


    /**
     * Implementations see every touch first; returning true stops DragView's own handling of that
     * event.
     */
    public interface DragTouchListener {
        boolean onDragViewTouch(View view, MotionEvent event);
    }

    public void showToast(String text, int type) {
        // Returns without showing anything when there is no context; 0 is passed as the duration
        // argument.
        if (getContext() == null) return;
        TastyToast.makeText(getContext(), text, 0, type);
    }

    public void showToastRes(@StringRes int id, int type) {
        if (getContext() == null) return;
        // Resolves the string resource through the view's context before passing it on, in the
        // same way as showToast.
        TastyToast.makeText(getContext(), getContext().getResources().getString(id), 0, type);
    }

}
