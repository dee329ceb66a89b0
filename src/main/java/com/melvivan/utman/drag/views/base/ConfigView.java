/*
 * Provides a fixed panel, built on DragView, that inflates a subclass layout and reacts to an
 * optional SwitchButton toggle. Subclasses supply getLayoutId and refreshView; the toggle is
 * hooked up only if toggleView is non-null once initHandler has run on the inflated view. A
 * touch-down on the toggle marks the next checked change as user-made, and onCheckedChanged passes
 * that flag to onConfigChanged before clearing it. When the first child is an HjScrollView, the
 * panel measures its content once after layout. It then shows a scroll-down hint image while
 * content remains below and removes the hint near the end.
 */
package com.melvivan.utman.drag.views.base;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.suke.widget.SwitchButton;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConfigView extends DragView implements SwitchButton.OnCheckedChangeListener {
    protected static final String TAG7 = "ConfigView";
    private final boolean interceptTouch = true;
    protected boolean ignoreTouch = false;
    protected SwitchButton toggleView;
    private Object data;
    protected OnDataChangedListener dataChangedListener;
    private DragViewItem curItem;
    private boolean manualMode;
    private AtomicBoolean scrollHintShown = new AtomicBoolean(false);
    private ImageView scrollHintView;
    private int contentHeight;
    private int scrollY = 0;
    private Handler handler;

    /**
     * All four behaviour hooks return false, so this panel cannot be zoomed, moved or snapped to
     * an edge, and it never reports being over the delete view.
     */
    @Override
    protected boolean canZoom() {
        return false;
    }

    @Override
    protected boolean shouldSnapToEdge() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    protected boolean isOverDeleteView() {
        return false;
    }

    public ConfigView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context) {
        setNeedInterceptTouchEvent(false);
        // Inflating with a null root means the layout's root parameters are not applied here.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // initHandler receives the inflated view, and the default version only creates the Handler
        // that onScrolled later posts to.
        initHandler(view);
        if (toggleView != null) {
            toggleView.setOnCheckedChangeListener(this);
            toggleView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the switch still handles the touch. manualMode stays true
                    // until the next onCheckedChanged clears it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        manualMode = true;
                        MelvivanLog.debug(TAG7, "设置为手动");
                    }
                    return false;
                }
            });
        }
        return view;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    protected void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Also replaces data with the item's own data, so curItem must be non-null.
     */
    public void setCurConfigView(DragViewItem curItem) {
        this.curItem = curItem;
        setData(curItem.getData());
    }

    public DragViewItem getCurConfigView() {
        return curItem;
    }

    public SwitchButton getToggleView() {
        return toggleView;
    }

    protected abstract void refreshView(boolean save, boolean init);

    protected abstract int getLayoutId();

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * The default version ignores fromUser and always calls refreshView(true, true).
     */
    protected void onConfigChanged(boolean fromUser) {
        refreshView(true, true);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        MelvivanLog.debug(TAG7, isChecked + "");
        // Passing the flag before clearing it means a later programmatic change reports fromUser
        // as false.
        onConfigChanged(manualMode);
        manualMode = false;
    }

    public void onClear() {

    }


    public void onPositionChanged(int offsetX, int offsetY) {

    }

    public void onItemSelected(int viewType, int index, int keyCode) {
    }

    public void resetScrollHint() {
        // The hint can appear again only when a later layout listener runs, and such a listener is
        // registered only in onAttachedToWindow.
        scrollHintShown.set(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child instanceof HjScrollView) {
                HjScrollView nsv = (HjScrollView) child;
                nsv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so content is measured
                        // once per attach.
                        nsv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (nsv.getChildCount() < 1) {
                            return;
                        }
                        LinearLayout contentView = (LinearLayout) nsv.getChildAt(0);
                        // The content height includes the scroll view's top and bottom padding.
                        contentHeight = contentView.getHeight() + nsv.getPaddingTop() + nsv.getPaddingBottom();
                        MelvivanLog.info(TAG7, "height:%d; dcH:%d; padding(%d,%d); contentH:%d;", getHeight(), contentView.getHeight(), nsv.getPaddingTop(), nsv.getPaddingBottom(),
                                contentHeight);
                        // The hint is shown only if content is taller than the panel and the
                        // visible bottom is more than 8 dp from its end. For example, height 400,
                        // contentHeight 1000 and scrollY 0 qualify. compareAndSet allows this once
                        // until resetScrollHint.
                        if (contentHeight > getHeight() && (scrollY + getHeight()) < (contentHeight - DensityUtils.dp2px(8.0F)) &&
                                scrollHintShown.compareAndSet(false, true)) {
                            if (scrollHintView == null) {
                                scrollHintView = new ImageView(getContext());
                                scrollHintView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                scrollHintView.setImageResource(R.drawable.keys_config_scroll_down);
                            }
                            if (scrollHintView.getParent() == null) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                // Measuring with 0 (UNSPECIFIED) gives the image's natural height,
                                // which is then used as the bottom margin to lift the hint by its
                                // own height.
                                scrollHintView.measure(0, 0);
                                layoutParams.bottomMargin = scrollHintView.getMeasuredHeight();
                                addView(scrollHintView, layoutParams);
                            }

                            scrollHintView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                nsv.setOnScrollListener(new HjScrollView.ScrollListener() {
                    @Override
                    public void onScrolled(int scrollX, int scrollY, int oldX, int oldY) {
                        ConfigView.this.scrollY = scrollY;
                        // Once the visible bottom reaches within 8 dp of the content end, the hint
                        // is hidden and removed in a runnable posted to handler rather than inside
                        // the scroll callback.
                        if ((scrollY + getHeight()) >= (contentHeight - DensityUtils.dp2px(8.0F)) &&
                                scrollHintView != null && scrollHintView.getParent() != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollHintView.setVisibility(View.GONE);
                                    removeView(scrollHintView);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    protected void initHandler(View view) {
        handler = new Handler();
    }

    /**
     * Subtracts a fixed offset chosen by the tag, so "TAG_DIVIDE_ONE" turns 20005 into 5. A null
     * or unrecognised tag returns keyCode unchanged.
     */
    public int applyTagOffset(int keyCode, String tag) {
        if (tag != null) {
            if ("TAG_DOUBLE_ONE".equals(tag)) {
                keyCode -= 23000;
            } else if ("TAG_DOUBLE_TWO".equals(tag)) {
                keyCode -= 24000;
            } else if ("TAG_DIVIDE_ONE".equals(tag)) {
                keyCode -= 20000;
            } else if ("TAG_DIVIDE_TWO".equals(tag)) {
                keyCode -= 21000;
            } else if ("TAG_DIVIDE_THREE".equals(tag)) {
                keyCode -= 22000;
            } else if ("TAG_DOUBLE_AUTO_START".equals(tag)) {
                keyCode -= 25000;
            } else if ("TAG_DOUBLE_AUTO_END".equals(tag)) {
                keyCode -= 26000;
            }
        }
        return keyCode;
    }

    public interface OnDataChangedListener {
        public void onDataChanged();
    }
}
