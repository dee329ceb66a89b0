// A small stand-in for WheelView (com.wx.wheelview), which the registry does not serve.
package com.wx.wheelview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

/**
 * A vertical wheel of WHEEL_SIZE rows whose middle row is the selection: scrolling snaps an item
 * into the middle and reports it. The style colours the rows and, with the Holo skin, draws
 * lines above and below the middle row.
 */
public class WheelView extends ListView {
    private static final int WHEEL_SIZE = 3;
    private static final int HALF = WHEEL_SIZE / 2;
    private final int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    private final Paint linePaint = new Paint();
    private BaseWheelAdapter<?> wheelAdapter;
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin;
    private OnWheelItemSelectedListener listener;
    private int currentPosition = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snapToMiddle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        invalidate();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setWheelAdapter(BaseWheelAdapter<?> adapter) {
        this.wheelAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        });
        setAdapter(new PaddedAdapter());
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Puts item position into the middle row. */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        select(position);
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        if (wheelAdapter == null || position < 0 || position >= wheelAdapter.getCount()) {
            return;
        }
        if (position != currentPosition) {
            currentPosition = position;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(position, wheelAdapter.getItem(position));
            }
        }
    }

    private void snapToMiddle() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = getFirstVisiblePosition();
        if (first.getTop() < -itemHeight / 2) {
            position++;
        }
        setSelectionFromTop(position, 0);
        select(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            linePaint.setColor(style.holoBorderColor);
            linePaint.setStrokeWidth(2);
            canvas.drawLine(0, itemHeight * HALF, getWidth(), itemHeight * HALF, linePaint);
            canvas.drawLine(0, itemHeight * (HALF + 1), getWidth(), itemHeight * (HALF + 1), linePaint);
        }
    }

    /** The adapter's items with HALF blank rows before and after, so every item can reach the middle. */
    private class PaddedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wheelAdapter.getCount() + HALF * 2;
        }

        @Override
        public Object getItem(int position) {
            int index = position - HALF;
            return index >= 0 && index < wheelAdapter.getCount() ? wheelAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - HALF;
            View row;
            if (getItemViewType(position) == 1) {
                row = convertView != null ? convertView : new FrameLayout(parent.getContext());
            } else {
                row = wheelAdapter.getView(index, convertView, parent);
                if (row instanceof TextView) {
                    boolean selected = index == currentPosition;
                    ((TextView) row).setTextColor(selected ? style.selectedTextColor : style.textColor);
                    float zoom = selected ? style.selectedTextZoom : 1f;
                    row.setScaleX(zoom);
                    row.setScaleY(zoom);
                }
            }
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return row;
        }
    }

    /** Colours of the wheel and of its rows, and the zoom of the middle row's text. */
    public static class WheelViewStyle {
        public int backgroundColor;
        public int holoBorderColor;
        public int textColor;
        public int selectedTextColor;
        public float selectedTextZoom = 1f;
    }

    /** Holo draws a line above and below the middle row. */
    public enum Skin {
        Holo
    }

    /** Told the item now in the middle row and its position. */
    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }
}
