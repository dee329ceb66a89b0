/*
 * A list row that inflates its own layout into itself, binds a title, description, image and radio
 * button, and fills them from XML attributes when it is constructed. setItem can later replace all
 * four values, and setChecked changes only the radio. Because onInterceptTouchEvent consumes every
 * touch, taps act on the row as a whole and the radio changes only through setChecked.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivan.utman.R;

public class ActiveItemView extends RelativeLayout {
    @BindView(R.id.xiaoy)
    TextView mTvTitle;
    @BindView(R.id.active_desc)
    TextView mTvDesc;
    @BindView(R.id.active_img)
    ImageView mIvPic;
    @BindView(R.id.xiaoy_radio_button)
    RadioButton mRadio;

    public ActiveItemView(Context context) {
        this(context, null);
    }

    public ActiveItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before ButterKnife.bind, because binding looks up the children
        // that inflation adds.
        LayoutInflater.from(context).inflate(R.layout.active_item_view, this);
        ButterKnife.bind(this);
        // Missing attributes fall back to null strings, the default image resource and unchecked.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActiveItemView, defStyleAttr, 0);
        // indices into R.styleable.ActiveItemView
        setItem(typedArray.getString(3),
                typedArray.getString(1),
                typedArray.getResourceId(2, R.drawable.xiaoy_active_img),
                typedArray.getBoolean(0, false)
        );
        // Recycling returns the attribute array, so it must not be read after this point.
        typedArray.recycle();
    }

    /**
     * 自定义的数据填充，자정의적 데이터 주입
     */
    public void setItem(String title, String desc, int id, boolean checked) {
        mTvTitle.setText(title);
        mTvDesc.setText(desc);
        mIvPic.setImageResource(id);
        setChecked(checked);
    }

    public void setChecked(boolean isChecked) {
        mRadio.setChecked(isChecked);
    }

    /**
     * Intercepts every touch event, so the child views, the RadioButton included, never receive them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
