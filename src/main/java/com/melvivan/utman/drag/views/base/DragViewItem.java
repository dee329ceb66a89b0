/*
 * A draggable, round key item that inflates its own layout, records where each touch starts in
 * screen coordinates, and passes gestures from the DragView hooks (press, drag, zoom, release,
 * delete, tap, long press, double tap) to one optional DragItemListener. Size and position change
 * by rewriting the FrameLayout.LayoutParams width, height and margins inside ValueAnimator
 * updates, so the item must have FrameLayout.LayoutParams. Coordinates and radii are first
 * rescaled when the parent is a SimpleDragViewContainer or TipsDragViewContainer. A tap is
 * hit-tested against a fixed square around the item's screen center, and falls back to a sibling
 * item under the same point. A DragKeyState theme styles the bound child views, and a shade view
 * shows edit mode.
 */
package com.melvivan.utman.drag.views.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.SimpleDragViewContainer;
import com.melvivan.utman.drag.floattips.TipsDragViewContainer;

import app.touch.DragKeyState;

public class DragViewItem extends DragView  {
    private static final String TAG2 = "DragViewItem";

    /** Whether the view can be moved. */
    private boolean canDrag = true;
    /** Whether the view can be deleted. */
    private boolean canDelete = true;
    /** 是否可以缩放 */
    private boolean canZoom = true;

    /**  是否在编辑状态*/
    private boolean setting = false;

    /** Bound user data. */
    protected Object data;
    /** Whether the user data is bound to the view. */
    private boolean dataBound = false;

    /**
     * Duration in milliseconds shared by the radius animation and both move animations; when a
     * caller asks for no animation, the animator still runs with duration 0.
     */
    private int animDuration = 300;

    protected DragKeyState theme;

    /**
     * Half of the measured width after onSizeReady or onDragViewZoom, or the scaled target radius
     * set by animateRadius; getRadius returns it.
     */
    private int radius;

    public DragViewItem(Context context) {
        super(context);
    }

    public DragViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.drag_item_view, null);
        bindViews(view);
        return view;
    }

    /**
     * Screen position of the last ACTION_DOWN, read by onSingleTap for hit testing; it stays null
     * until the first down event.
     */
    private Point touchPoint;
    /**
     * -1 means the container's screen x has not been measured yet; after it is measured, it is
     * cached for the view's lifetime.
     */
    private int screenOffsetX = -1;

    /**
     * 是否可以拖动。
     * @return flag result
     */
    @Override
    protected boolean canMove() {
        return canDrag;
    }

    /**
     * 是否可以缩放
     * @return flag result
     */
    @Override
    protected boolean canZoom() {
        return canZoom;
    }

    /**
     * 是否可以对准删除区域时执行删除操作。
     * @return flag result
     */
    @Override
    protected boolean isOverDeleteView() {
        return canDelete;
    }

    /**
     * Every raw event goes to the listener first, whatever its action; only ACTION_DOWN updates
     * touchPoint.
     */
    @Override
    protected void onDragTouch(MotionEvent event) {
        if (dragListener != null) dragListener.onRawTouch(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchPoint == null) touchPoint = new Point();

            // Measured only while still -1; if the parent is not a DragViewContainer, nothing is
            // stored and the check runs again on the next down event.
            if(screenOffsetX==-1){
                //获取DragViewContainer相对于全面屏(带缺口)的偏移量
                int[] position = new int[2];
                final boolean isInContainer = getParent() instanceof DragViewContainer;
                if(isInContainer){
                    ((DragViewContainer)getParent()).getLocationOnScreen(position);
                    screenOffsetX =position[0];
                    MelvivanLog.info(TAG2,"offset>>parent position:%s,%s,model:%s",position[0],position[1],Build.MODEL);
                }
            }
            touchPoint.x = (int) event.getRawX();
            touchPoint.y = (int) event.getRawY();
            // On devices RomUtils reports as notched, the cached offset is added to the raw x
            // before isPointInside compares it with getLocationOnScreen centers.
            if(RomUtils.hasNotch())
                touchPoint.x+=screenOffsetX;
        }
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
    }

    /**
     * Gates delivery of click, long-press and double-tap callbacks only; dragging, zoom and delete
     * are not affected.
     */
    private boolean canClick = true;
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    protected void onReleased() {
        if (dragListener != null) dragListener.onItemDragEnd(this);
    }

    @Override
    protected void onPressed() {
        MelvivanLog.debug(TAG2, "onTouchBegin: ");
        if (dragListener != null) dragListener.onItemTouchBegin(this);
    }


    @Override
    protected void onMoved() {
        MelvivanLog.debug(TAG2, "onDragViewDrag: ");
        if (dragListener != null) dragListener.onItemDrag(this);
    }

    @Override
    protected void onDragViewZoom() {
        // Recomputed before the listener runs, so getRadius inside onItemZoom already returns the
        // zoomed size.
        radius = getMeasuredWidth() / 2;
        MelvivanLog.debug(TAG2, "onDragViewZoom: ");
        if (dragListener != null) dragListener.onItemZoom(this);
    }

    @Override
    protected boolean shouldSnapToEdge() {
        return false;
    }

    @Override
    protected void onSnapFinished() {
        MelvivanLog.debug(TAG2, "onMoveToBorder: ");
    }

    @Override
    protected boolean isFreeMove() {
        return false;
    }

    @Override
    public void onDeleted() {
        MelvivanLog.debug(TAG2, "onDragViewDelete: ");
        if (dragListener != null) {
            dragListener.onItemDelete(this);
        }
    }

    /**
     * A tap counts for this item only if the down point is inside its square, a listener is set
     * and canClick is true; otherwise the click is offered to the sibling item under the point.
     */
    @Override
    protected void onSingleTap() {
        boolean isInNoScaleArea = isPointInside(touchPoint);
        //NSA = no-scale area
        MelvivanLog.info(TAG2, "onDragViewClick, l:%s; nsa:%b; can click:%b.", dragListener, isInNoScaleArea, canClick);
        if (dragListener != null && isInNoScaleArea && canClick) {
            dragListener.onItemClick(this);
        } else {
            // findItemAt returns null whenever touchPoint lies inside this item, so a hit on this
            // item with clicks disabled or no listener delivers nothing to a sibling either.
            DragViewItem itemAt = findItemAt(touchPoint);
            if (itemAt != null && itemAt.getOnDragViewItemDragListener() != null)
                itemAt.getOnDragViewItemDragListener().onItemClick(itemAt);
        }

    }

    @Override
    protected void onLongPress() {
        MelvivanLog.debug(TAG2, "onDragViewLongClick: ");
        if (dragListener != null && canClick) {
            dragListener.onItemLongClick(this);
        }
    }

    @Override
    protected void onDoubleTap() {
        MelvivanLog.debug(TAG2, "onDragViewDoubleClick: ");
        if (dragListener != null && canClick) dragListener.onItemDoubleClick(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MelvivanLog.info(TAG2,"x:%s,y:%s",event.getRawX(),event.getRawY());
        return super.onTouchEvent(event);
    }

    @Override
    protected void onKeyChanged(int key) {
        MelvivanLog.error(TAG2, "onKeySet: key:" + key);
    }

    @Override
    protected void onSizeReady() {
        radius = getMeasuredWidth() / 2;
    }
    /**
     * Set user data for the view.
     * @param data user data
     */
    public void setData(@NonNull Object data) {
        this.data = data;
        if (isDataBound()) {
            resetRadius();
        } else {
            onAnimationChanged(true);
        }

    }

    /**
     * Same as setData, except that the unbound path passes the caller's animated flag to
     * onAnimationChanged; the bound path always passes true.
     */
    public void setDataAnimated(@NonNull Object data,boolean animated) {
        this.data = data;
        if (isDataBound()) {
            resetRadius();
        } else {
            onAnimationChanged(animated);
        }
    }

    /**
     * Reset the view to its default radius.
     */
    protected void resetRadius() {
        // setRadius applies defaultRadius through animateRadius with animated false, so the size
        // jump is immediate.
        onAnimationChanged(true);
        setRadius(defaultRadius);
    }

    /**
     * Get user data for the view.
     * @return user data
     */
    public Object getData() {
        return data;
    }

    /* -------- DragViewItem listener -------- */

    public interface DragItemListener {

        void onItemDrag(DragViewItem view);

        void onRawTouch(MotionEvent event);

        void onItemDelete(DragViewItem view);

        void onItemClick(DragViewItem view);

        void onItemLongClick(DragViewItem view);

        void onItemDragEnd(DragViewItem view);

        void onItemZoom(DragViewItem view);

        void onItemTouchBegin(DragViewItem view);

        void onItemDoubleClick(DragViewItem view);
    }

    /**
     * One listener at a time: a new setter call replaces the previous one, and null turns all
     * callbacks off.
     */
    private DragItemListener dragListener;

    public void setOnDragViewItemDragListener(DragItemListener dragListener) {
        this.dragListener = dragListener;
    }

    public DragItemListener getOnDragViewItemDragListener() {
        return dragListener;
    }

    /* -------- set view style -------- */

    /**
     * Dims the view to half opacity.
     * @param set whether the view is dimmed.
     */
    public void setDimmed(boolean set) {
        if (set) {
            setAlpha(0.5F);
        } else {
            setAlpha(1.0F);
        }
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    /**
     * Set the radius of the view.
     * @param radius radius
     */
    public void setRadius(int radius) {
        // Zero or negative radii are ignored, and the change is never animated.
        if (radius > 0) animateRadius(radius, false);
    }

    /**
     * Update the size of the view by animation.
     * @param  radius View的半径
     */
    public void animateRadius(int radius,boolean animated) {
        // The stored radius is the scaled value, so getRadius reflects container scaling even if
        // the layout update below returns early.
        this.radius = scaleRadius(radius);
        // Update view size
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Without layout params (not yet added to a parent), no size change is applied.
        if (params == null) return;
        final int oldWidth = params.width;
        final int oldHeight = params.height;
        final int endWidth = this.radius * 2;
        // Starts from the measured width, so an item that has not been measured yet grows from 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(getMeasuredWidth(), endWidth);
        valueAnimator.addUpdateListener(valueAnimator1 -> updateSizeAnimation(oldWidth, oldHeight, valueAnimator1));
        // Duration 0 still fires the update listener with the end value, so the final size is
        // applied either way.
        valueAnimator.setDuration(animated ? animDuration : 0);
        valueAnimator.start();
    }

    /**
     * Update size of the view.
     * @param oldWidth old width
     * @param oldHeight old height
     * @param valueAnimator ValueAnimator
     */
    private void updateSizeAnimation(int oldWidth, int oldHeight,
                                     ValueAnimator valueAnimator) {
        // Update view size
        int endWidth = (Integer) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Update view position
        int leftChange = (oldWidth - endWidth) / 2 - (oldWidth - params.width) / 2;
        int topChange = (oldHeight - endWidth) / 2 - (oldHeight - params.height) / 2;
        params.width = endWidth;
        params.height = endWidth;
        params.leftMargin += leftChange;
        params.topMargin += topChange;
        setLayoutParams(params);
    }

    /* -------- set view -------- */

    /**
     * Get the key text view.
     * @return the key view
     */
    public SuperTextView getTextViewKey() {
        return this.keyTextView;
    }

    /**
     * Scale an X coordinate to the width of a SimpleDragViewContainer parent.
     * @param x a X-position of a point
     * @return x position
     */
    protected int scaleX(int x) {
        if (getParent() instanceof SimpleDragViewContainer) {
            return x * ((SimpleDragViewContainer) getParent()).getMeasuredWidth()
                    / ScreenUtils2.getWidthWithOrientation(getContext(), true);
        }
        return x;
    }

    /**
     * Scale a Y coordinate to the height of a SimpleDragViewContainer parent.
     * @param y a Y-position of a point
     * @return y position
     */
    protected int scaleY(int y) {
        if (getParent() instanceof SimpleDragViewContainer) {
            return y * ((SimpleDragViewContainer) getParent()).getMeasuredHeight()
                    / ScreenUtils2.getHeightWithOrientation(getContext(), true);
        } else if (getParent() instanceof TipsDragViewContainer) {
            return y;
        }
        return y;
    }

    /**
     * Get the usable radius of the view.
     * @param radius a radius of the view, scaled to the height of a SimpleDragViewContainer parent
     * @return radius
     */
    protected int scaleRadius(int radius) {
        if (getParent() instanceof SimpleDragViewContainer) {
            return radius * ((SimpleDragViewContainer) getParent()).getMeasuredHeight()
                    / ScreenUtils2.getHeightWithOrientation(getContext(), true);
        } else if (getParent() instanceof TipsDragViewContainer) {
            // In a TipsDragViewContainer the argument is ignored and a fixed radius of half the
            // keys_map_tips_radius dimension is used.
            return (int) getResources().getDimension(R.dimen.keys_map_tips_radius) / 2;
        }
        return radius;
    }

    protected boolean isInSimpleContainer() {
        return getParent() instanceof SimpleDragViewContainer;
    }


    /**
     * Move DragViewItem to target position, considering the scale.
     * for Scale Position
     */
    public void moveToPosition(int targetX, int targetY,boolean animated) {
        if (getLayoutParams() == null) return;
        final int scaledTargetX = scaleX(targetX);
        final int scaledTargetY = scaleY(targetY);

        //在偏移量DragViewContainer里补上偏移量,对调试按键的位置进行数据兼容
        int _x = scaledTargetX;
        int _y = scaledTargetY;
        // Only a plain DragViewContainer is offset by its screen location; a
        // SimpleDragViewContainer already gets proportional coordinates from scaleX and scaleY.
        if(this.getParent() instanceof DragViewContainer&&!(this.getParent() instanceof  SimpleDragViewContainer)) {
            int[] position = new int[2];
            ((DragViewContainer)getParent()).getLocationOnScreen(position);
            MelvivanLog.info(TAG2,"\u6309\u952e\u504f\u79fb >> DragViewContainer position left:%s  top:%s", position[0], position[1]);
            _x-=position[0];
            _y-=position[1];
        }

        final int viewWidth = getLayoutParams().width;
        final int viewHeight = getLayoutParams().height;
        // Turns the center into a left margin; e.g. center 500 with width 120 gives leftMargin
        // 440.
        final int compensatedTargetX = _x - viewWidth / 2;
        final int compensatedTargetY = _y - viewHeight / 2;
        final int startX = (int) getX();
        final int startY = getTop();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            updatePositionAnimation2(startX, compensatedTargetX, startY, compensatedTargetY, valueAnimator1);
        });
        valueAnimator.setDuration(animated? animDuration:0);
        valueAnimator.start();
    }

    /**
     * Linear interpolation of both margins from the start to the end value by the animated
     * fraction 0..1.
     */
    private void updatePositionAnimation2(int startX, int endX, int startY,
                                         int endY, ValueAnimator valueAnimator) {
        float percentage = (float) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) (startX + (endX - startX) * percentage);
        params.topMargin = (int) (startY + (endY - startY) * percentage);
        setLayoutParams(params);
    }
    /**
     * Move DragViewItem to center with an animation.
     * @param x an x coordinate of the center
     * @param y an y coordinate of the center
     */
    public final void moveToCenter(int x, int y) {
        moveToCenter(x, y, null);
    }

    /**
     * Move DragViewItem to center with an animation.
     * @param x an x coordinate of the center
     * @param y an y coordinate of the center
     * @param listener animator's listener
     */
    public final void moveToCenter(int x, int y, Animator.AnimatorListener listener) {
        if (getLayoutParams() == null) return;
        final int viewWidth = getLayoutParams().width;
        final int viewHeight = getLayoutParams().height;
        final int compensatedTargetX = x - viewWidth / 2;
        final int compensatedTargetY = y - viewHeight / 2;
        final int startX = (int) getX();
        final int startY = getTop();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(valueAnimator1 -> updatePositionAnimation(
                startX, compensatedTargetX, startY, compensatedTargetY, valueAnimator1));
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();
    }

    /**
     * Update position of the view.
     * @param startX start position X
     * @param endX end position X
     * @param startY start position Y
     * @param endY end position Y
     * @param valueAnimator ValueAnimator
     */
    private void updatePositionAnimation(int startX, int endX, int startY,
                                         int endY, ValueAnimator valueAnimator) {
        float percentage = (float) valueAnimator.getAnimatedValue();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) (startX + (endX - startX) * percentage);
        params.topMargin = (int) (startY + (endY - startY) * percentage);
        setLayoutParams(params);
    }

    /**
     * Empty hook called from setData, setDataAnimated and resetRadius; subclasses override it to
     * react to data changes.
     */
    public void onAnimationChanged(boolean show) {}

    protected SuperTextView keyTextView;
    private View settingShade;
    protected ImageView scaleBgView;
    protected SuperTextView backgroundView;
    protected ImageView keyBgView;
    protected RelativeLayout noScaleContainer;
    /**
     * Read from keys_map_tips_radius as a pixel offset; used by resetRadius.
     */
    private int defaultRadius;

    /**
     * Bind all views for the view.
     * @param view content view of the view
     */
    private void bindViews(View view) {
        keyTextView = (SuperTextView) view.findViewById(R.id.drag_key);
        scaleBgView =(ImageView) view.findViewById(R.id.drag_bg_scale);
        backgroundView =(SuperTextView) view.findViewById(R.id.drag_bg);
        keyBgView =(ImageView) view.findViewById(R.id.drag_key_bg);
        //The unscalable background area, which is used to detect the user's click
        noScaleContainer = (RelativeLayout)view.findViewById(R.id.drag_no_scale_container);
        keyTextView.setText("");
        settingShade = view.findViewById(R.id.drag_setting_shade);
        defaultRadius = getResources().getDimensionPixelOffset(R.dimen.keys_map_tips_radius);
    }

    /**
     * Screen x of the view's center, computed from getLocationOnScreen plus half the measured
     * width, then truncated to int.
     */
    public int getOriginX() {
        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);
        MelvivanLog.info(TAG2, "position:%s,%s,left:%s,top:%s", viewLocation[0] + getMeasuredWidth() / 2, viewLocation[1] + getMeasuredHeight() / 2, getLeft(), getTop());
        int centerX = (int) (viewLocation[0] + getMeasuredWidth() / 2f);
        return centerX;
    }

    public void setTheme(DragKeyState theme) {
        this.theme = theme;
        applyTheme(theme);
    }
    /**
     * Creates a default DragKeyState on first access, so callers never get null; this does not
     * call applyTheme.
     */
    public DragKeyState getTheme() {
        if (theme == null) {
            this.theme = new DragKeyState();
        }
        return this.theme;
    }
    public DragKeyState getThemeByCurData() {
        return getTheme();
    }

    protected void applyTheme(DragKeyState theme) {
        theme.applyToViews(scaleBgView, keyBgView, keyTextView, backgroundView);
    }
    public int getOriginY() {
        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);
        return viewLocation[1] + getMeasuredHeight() / 2;
    }

    public int getRadius() {
        return radius;
    }

    public void setTextViewKey(String key) {
        keyTextView.setText(key);
    }

    public boolean isSetting(){
        return setting;
    }
    /**
     * Only toggles the shade between VISIBLE and GONE; the flag itself does not change touch
     * handling in this class.
     */
    public void setSetting(boolean set) {
        setting = set;
        if (set) {
            settingShade.setVisibility(View.VISIBLE);
        } else {
            settingShade.setVisibility(View.GONE);
        }
    }

    public boolean isDataBound() {
        return dataBound;
    }

    /**
     * Only stores the flag and returns this for chaining; setData and setDataAnimated read it to
     * pick the resize path.
     */
    public DragViewItem setDataBound(boolean dataBound) {
        this.dataBound = dataBound;
        return this;
    }

    /**
     * Returns false when noScaleContainer is null, i.e. before bindViews. The square's size comes
     * from the drag_item_view_width dimension, not the current radius, so zooming does not change
     * the tap area.
     */
    public boolean isPointInside(Point point){
        if(noScaleContainer == null) return false;
        int x = getOriginX();
        int y = getOriginY();
        int viewWidth = getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width) / 2;
        // hit test against a square of half the item width around the view's center
        return (point.x > x - viewWidth && point.x < x + viewWidth && point.y < y + viewWidth && point.y > y - viewWidth);
    }

    /**
     * search item view at point postion
     * @param point touch point in screen
     * @return item View
     */
    private DragViewItem findItemAt(Point point) {
        // Returns null at once if the point falls inside this item, so a caller only ever gets a
        // different item.
        if(isPointInside(point)) return null;
        ViewGroup parent = (ViewGroup) getParent();
        if(parent == null) return null;
        DragViewItem result = null;
        // Checks every shown DragViewItem child of the parent; a later match overwrites an earlier
        // one, so the last matching child in child order wins.
        for (int i1 = 0, count = parent.getChildCount(); i1 < count; i1++) {
            View childAt = parent.getChildAt(i1);
            if (childAt instanceof DragViewItem && childAt.isShown()) {
                DragViewItem dragItem = (DragViewItem) childAt;
                //在isPointInside方法内对内容区做了校验判断
                if (dragItem.isPointInside(point)) {
                    result = dragItem;
                }
            }
        }
        return result;
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    public void onPositionChanged(int startLeft, int endLeft, int startTop, int endTop) {

    }

    public void onPositionChangedWithKeys(int startLeft, int endLeft, int startTop, int endTop, String... keyConfigs) {

    }
}
