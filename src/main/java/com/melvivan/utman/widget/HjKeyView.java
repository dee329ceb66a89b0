/*
 * Makes a text view that shows a key in one of two visual states, each with its own background
 * drawable and text colour. The starting state comes from the HjKeyView styleable, and setState()
 * switches state later and redraws.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

public class HjKeyView extends AppCompatTextView {
    private static final String logTag = "HjKeyView";
    private int state;
    /**
     * Horizontal padding shared by every instance; the constructor uses the same 16dp value for
     * the vertical padding too.
     */
    public static final int defaultPadding = DensityUtils.dp2px(16.0F);

    public HjKeyView(Context context) {
        this(context, null);
    }

    public HjKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HjKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HjKeyView, defStyleAttr, 0);
        // The styled attribute defaults to state 0 when it isn't set.
        state = array.getInteger(0, 0);
        array.recycle();
        // During construction no redraw is requested, because the view hasn't been drawn yet.
        applyState(state, false);

        int padding = DensityUtils.dp2px(16.0F);
        setPadding(defaultPadding, padding, defaultPadding, padding);
    }

    public void setState(int value) {
        applyState(value, true);
    }

    /**
     * Only 0 and 1 are recognised; any other value leaves the current background and text colour
     * as they are. The apply flag decides whether the view is invalidated after the change.
     */
    private void applyState(int value, boolean apply) {
        switch (value) {
            case 0:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.view_bg_key_clicked));
                setTextColor(ContextCompat.getColor(getContext(), R.color.dev_test_card_key_clicked_color));
                if (apply) {
                    invalidate();

                }
                break;
            case 1:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.view_bg_key_long_pressed));
                setTextColor(ContextCompat.getColor(getContext(), R.color.dev_test_card_key_long_pressed_color));
                if (apply) {
                    invalidate();

                }
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
