/*
 * Edits a KeyBean as a movement key, type 2. onShow turns on touch interception and passes true to
 * onConfigChanged when the type is 2. refreshView sets the type, seeds the end point from the
 * start point when it is unset, and shows the key name. onTouch drags a view inside the parent and
 * turns its offset from centerHalfView into an end point clamped to the screen. onClick slides
 * centerHalfView onto centerView's bounds and snaps it back. onSingleTap posts the bean on
 * EventBus2 with what 9.
 */
package com.melvivan.utman.drag.views.config;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.KeyBean;

import app.touch.EventBus2;
import app.touch.KeyCodeNames;

/**
 * 移动按键的配置
 */
public class DragViewConfigKeyMove extends ConfigView implements View.OnClickListener, View.OnTouchListener {

    private static final String logTag = "DragViewConfigKeyMove";

    private SuperTextView centerView;
    private SuperTextView centerHalfView;
    private SuperTextView childOneView;
    private SuperTextView childTwoView;
    private SuperTextView childThreeView;
    private BubbleSeekBar centerSeekBar;
    private KeyBean keyBean;

    public DragViewConfigKeyMove(Context context) {
        super(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        setNeedInterceptTouchEvent(true);
        MelvivanLog.debug(logTag, "notifyDataChanged:" + getData());
        // Only KeyBean data is taken. A type of 2 opens the panel as active, and any other type
        // opens it as inactive.
        if (getData() instanceof KeyBean && getData() != null) {
            keyBean = ((KeyBean) getData());
            if (keyBean.getType() == 2) {
                onConfigChanged(true);
            } else {
                onConfigChanged(false);
            }
        }
    }

    /**
     * Shows the key name for keyBean's keycode on the first child view, so keyBean must already be
     * set.
     */
    private void updateKeycodeText() {
        int keycode = keyBean.getKeycode();
        childOneView.setText(KeyCodeNames.getKeyName(keycode));
    }

    @Override
    protected void initHandler(View contentView) {
        super.initHandler(contentView);

        centerView = contentView.findViewById(R.id.drag_config_container_center_stv);
        centerSeekBar = contentView.findViewById(R.id.drag_config_container_center_below_seekbar);
        centerHalfView = contentView.findViewById(R.id.drag_config_container_center_stv_haf);
        centerHalfView.setVisibility(View.VISIBLE);
        centerHalfView.setAlpha(0.8f);

        childOneView = contentView.findViewById(R.id.drag_config_container_center_child_stv_one);
        childTwoView = contentView.findViewById(R.id.drag_config_container_center_child_stv_two);
        childThreeView = contentView.findViewById(R.id.drag_config_container_center_child_stv_three);

        // Children one and three get the half-orange fill, and child three carries the entry-point
        // label.
        childThreeView.setText(R.string.drag_config_enter_point);
        childOneView.setSolid(ContextCompat.getColor(getContext(),R.color.half_orange_normal));
        childThreeView.setSolid(ContextCompat.getColor(getContext(),R.color.half_orange_normal));

        // Hides the center view, the seek bar, the half view and the second child, leaving
        // children one and three on screen.
        centerSeekBar.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        centerHalfView.setVisibility(View.GONE);
        childTwoView.setVisibility(View.GONE);
    }

    @Override
    protected void refreshView(final boolean toggleActive, final boolean toggleDeactive) {
        MelvivanLog.debug(logTag, "onToggleChanged:" + toggleActive);
        if (toggleActive) {
            keyBean.setType(2);
            // An end point of (0, 0) counts as unset and is copied from the start point. For
            // example, x = 300, y = 500 gives an end of (300, 500).
            if (keyBean.getEndX() == 0 && keyBean.getEndY() == 0) {
                keyBean.setEndX(keyBean.getX());
                keyBean.setEndY(keyBean.getY());
            }
            updateKeycodeText();
        } else if (toggleDeactive) {
            keyBean.setType(1);
        }
    }

    /**
     * Other listeners receive the bean itself through event code 9.
     */
    @Override
    protected void onSingleTap() {
        super.onSingleTap();
        EventBus2.Event event = new EventBus2.Event();
        event.what = 9;
        event.event = keyBean;
        EventBus2.getInstance().dispatchEvent(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drag_config_setting_normal_view;
    }

    /**
     * Last raw pointer position. It is reset on every move so that dx and dy stay incremental
     * rather than totals since the down event.
     */
    private Point lastTouchPoint = new Point();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay steady while the dragged view itself moves.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                lastTouchPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int dx = rawX - lastTouchPoint.x;
                int dy = rawY - lastTouchPoint.y;

                int mLeft = v.getLeft();
                int mTop = v.getTop();
                int mRight = v.getRight();
                int mBottom = v.getBottom();

                MelvivanLog.info(logTag, "dx:" + dx + " dy:" + dy + " mLeft:" + mLeft + " mRight:" + mRight + " mTop:" + mTop + " mBottom:" + mBottom);

                mLeft += dx;
                mTop += dy;
                mRight += dx;
                mBottom += dy;

                // Keeps the view 10dp inside each parent edge without changing its size. For
                // example, with a parent 1000px wide, a 30px margin and a view 100px wide, a left
                // edge of 950 gives a right edge of 1050, which is clamped to 970 and moves the
                // left edge to 870.
                int parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
                int parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();
                int marginWidth = DensityUtils.dpToPx(getContext(), 10.0f);

                if (mLeft < marginWidth) {
                    mLeft = marginWidth;
                    mRight = mLeft + v.getMeasuredWidth();
                }
                if (mRight > parentWidth - marginWidth) {
                    mRight = parentWidth - marginWidth;
                    mLeft = mRight - v.getMeasuredWidth();
                }
                if (mTop < marginWidth) {
                    mTop = marginWidth;
                    mBottom = mTop + v.getMeasuredHeight();
                }
                if (mBottom > parentHeight - marginWidth) {
                    mBottom = parentHeight - marginWidth;
                    mTop = mBottom - v.getMeasuredHeight();
                }

                v.layout(mLeft, mTop, mRight, mBottom);
                lastTouchPoint.set(rawX, rawY);

                // The view's offset from centerHalfView's top-left corner is added to the key's
                // start point. For example, x = 300 with the view 120px to the right gives nowX =
                // 420.
                int moveX = mLeft - centerHalfView.getLeft();
                int moveY = mTop - centerHalfView.getTop();

                int nowX = keyBean.getX() + moveX;
                int nowY = keyBean.getY() + moveY;

                // Clamps the end point to 0 through the screen width or height, inclusive.
                if (nowX < 0) {
                    nowX = 0;
                }
                if (nowX > ScreenUtils2.getScreenWidth(getContext())) {
                    nowX = ScreenUtils2.getScreenWidth(getContext());
                }
                if (nowY < 0) {
                    nowY = 0;
                }
                if (nowY > ScreenUtils2.getScreenHeight(getContext())) {
                    nowY = ScreenUtils2.getScreenHeight(getContext());
                }

                // Only the end point is written, and notifyDataChanged is not called here.
                keyBean.setEndX(nowX);
                keyBean.setEndY(nowY);

                break;
            // Up, cancel and every other action are consumed without a change. Returning true for
            // each action keeps the gesture stream coming to this listener.
            default:
                return true;
        }
        return true;
    }

    /**
     * Blocks a new click animation until 500ms after the current one ends.
     */
    private boolean clickAnimating;

    @Override
    public void onClick(View v) {
        if (clickAnimating) {
            return;
        }
        clickAnimating = true;
        // Runs from 0 to 1 over 300ms. Each frame interpolates centerHalfView's four edges
        // linearly toward centerView's.
        ValueAnimator animator = ObjectAnimator.ofFloat(0.0f, 1);
        animator.setDuration(300);
        int startLeft = centerHalfView.getLeft();
        int startBottom = centerHalfView.getBottom();
        int startRight = centerHalfView.getRight();
        int startTop = centerHalfView.getTop();

        // Each delta is centerView's edge minus centerHalfView's edge. At a fraction of 0.5, for
        // example, the left edge sits at startLeft + deltaLeft / 2.
        int deltaLeft = centerView.getLeft() - startLeft;
        int deltaBottom = centerView.getBottom() - startBottom;
        int deltaRight = centerView.getRight() - startRight;
        int deltaTop = centerView.getTop() - startTop;

        animator.addUpdateListener(animation -> {
            float precent = (float) animation.getAnimatedValue();

            int nowLeft = (int) (deltaLeft * precent) + startLeft;
            int nowBottom = (int) (deltaBottom * precent) + startBottom;
            int nowRight = (int) (deltaRight * precent) + startRight;
            int nowTop = (int) (deltaTop * precent) + startTop;

            centerHalfView.layout(nowLeft, nowTop, nowRight, nowBottom);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Holds at centerView's bounds for 500ms, then restores the starting bounds and
                // only then allows another click.
                centerHalfView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        centerHalfView.layout(startLeft, startTop, startRight, startBottom);
                        clickAnimating = false;
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
