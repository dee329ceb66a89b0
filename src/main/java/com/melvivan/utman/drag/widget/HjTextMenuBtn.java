/*
 * Styled menu button that shows a title and a value text, built on HjMenuBtnBase. The constructor
 * reads colours, sizes, backgrounds and the title from the HjTextMenuBtn styleable attributes into
 * fields, some of them inherited from the base class. onFinishInflate later applies those fields
 * to the title and value TextViews found among its children. setValue works only after that lookup
 * has run.
 */
package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

public class HjTextMenuBtn extends HjMenuBtnBase {
    private static final String TAG = "HjTextMenuBtn";

    private int valueTextSize, valueColor;
    private Drawable valueBackground;
    private TextView valueView;

    public HjTextMenuBtn(Context context) {
        this(context, null);
    }

    public HjTextMenuBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjTextMenuBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // defStyleAttr is passed so theme defaults apply where the XML omits an attribute; the
        // TypedArray is recycled below once every value has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HjTextMenuBtn, defStyleAttr, 0);

        valueBackground = ta.getDrawable(R.styleable.HjTextMenuBtn_value_background);
        background = ta.getDrawable(R.styleable.HjTextMenuBtn_background);

        valueColor = ta.getColor(R.styleable.HjTextMenuBtn_value_color, Color.BLACK);

        titleColor = ta.getColor(R.styleable.HjTextMenuBtn_title_color, Color.WHITE);
        titleSize = ta.getDimensionPixelOffset(R.styleable.HjTextMenuBtn_title_size,
                DensityUtils.dp2px(11));

        title = ta.getString(R.styleable.HjTextMenuBtn_title);
        ta.recycle();

        // The value text is kept 2dp smaller than the title, so with the default 11dp title it is
        // 9dp, stored in pixels.
        valueTextSize = titleSize - DensityUtils.dp2px(2);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.selector_name);
        valueView = (TextView) findViewById(R.id.selected_value);
        // Without both views nothing is styled, and the method returns before calling
        // super.onFinishInflate.
        if (titleView == null || valueView == null)
            return;

        titleView.setText(title);
        // titleSize is already in pixels from getDimensionPixelOffset, so the px unit stops it
        // from being scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(titleColor);

        valueView.setTextColor(valueColor);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        if (valueBackground != null)
            valueView.setBackground(valueBackground);

        View contentView = getChildAt(0);
        if (contentView != null && background != null) {
            contentView.setBackground(background);
        }
        super.onFinishInflate();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.keys_map_item_value_selector;
    }
}
