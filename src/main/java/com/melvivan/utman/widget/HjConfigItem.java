/*
 * Lays out one row from the config_item layout with flag, title and shortcut text views plus an
 * image view, and can draw a divider along its top edge, its bottom edge or both. The constructor
 * inflates the layout, binds the child fields through ButterKnife, then reads the row's texts and
 * divider settings from the HjConfigItem styleable by fixed index. draw() then paints the divider
 * over the children using the direction and paint prepared in the constructor.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

public class HjConfigItem extends LinearLayout {
    @BindView(R.id.config_item_flag)
    AppCompatTextView mAtvFlag;
    @BindView(R.id.config_item_title)
    AppCompatTextView mAtvTitle;
    @BindView(R.id.config_item_shortcut_key)
    AppCompatTextView mAtvShortcut;
    @BindView(R.id.check_box_chose)
    AppCompatImageView mAIvDoubt;
    /**
     * Selects the divider edges: 0 draws the top, 1 the bottom and 2 both. The default of -1, or
     * any other value, draws nothing and only logs.
     */
    private int mDivisionDirection;
    /**
     * Built once in the constructor and reused on every draw; the stroke width defaults to 1dp and
     * the colour to gray.
     */
    private Paint mDividerPaint;

    public HjConfigItem(Context context) {
        this(context, (AttributeSet)null);
    }

    public HjConfigItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjConfigItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.config_item, this);
        // The child fields are null until this bind runs, so the setText calls below must come
        // after it.
        ButterKnife.bind(this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HjConfigItem, defStyleAttr, 0);
        String flagText = typedArray.getString(3);
        setFlagText(flagText);
        String titleText = typedArray.getString(5);
        setTitleText(titleText);
        String shortcutText = typedArray.getString(4);
        setShortCutText(shortcutText);
        int dividerColor = typedArray.getColor(0, Color.GRAY);
        mDivisionDirection = typedArray.getInt(1, -1);
        int dividerWidth = typedArray.getDimensionPixelOffset(2, DensityUtils.dp2px(1.0F));
        // Every value the constructor needs is read before this recycle, because the array can't
        // be used afterwards.
        typedArray.recycle();
        mDividerPaint = new Paint();
        mDividerPaint.setStrokeWidth((float)dividerWidth);
        mDividerPaint.setStrokeCap(Paint.Cap.ROUND);
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setColor(dividerColor);
        mDividerPaint.setStyle(Paint.Style.STROKE);
        // A LinearLayout skips its own draw pass by default, so without this the dividers in
        // draw() would never appear.
        setWillNotDraw(false);
    }

    public void setFlagText(String text) {
        mAtvFlag.setText(text);
    }

    public void setFlagText(@StringRes int stringData) {
        mAtvFlag.setText(stringData);
    }

    public void setTitleText(String text) {
        mAtvTitle.setText(text);
    }

    public void setTitleText(@StringRes int stringData) {
        mAtvTitle.setText(stringData);
    }

    public void setShortCutText(String text) {
        mAtvShortcut.setText(text);
    }

    public void setShortCutText(@StringRes int stringData) {
        mAtvShortcut.setText(stringData);
    }

    /**
     * Returns the image view bound to check_box_chose so callers can change it directly.
     */
    public AppCompatImageView getDoubtView() {
        return mAIvDoubt;
    }

    @Override
    public void draw(Canvas canvas) {
        // Calling super first paints the children, so the divider lines land on top of them.
        super.draw(canvas);
        switch(mDivisionDirection) {
            case 0:
                // The stroke is centred on y=0, so only its lower half falls inside the view.
                canvas.drawLine(0.0F, 0.0F, (float)getMeasuredWidth(), 0.0F, mDividerPaint);
                break;
            case 1:
                // The line is lifted by one stroke width to keep it inside the bounds: with height
                // 100 and stroke 2 it is drawn at y=98 and covers 97 to 99.
                int measuredHeight = (int) (getMeasuredHeight() - mDividerPaint.getStrokeWidth());
                canvas.drawLine(0.0F, (float) measuredHeight, (float) getMeasuredWidth(), (float) measuredHeight, mDividerPaint);
                break;
            case 2:
                canvas.drawLine(0.0F, 0.0F, (float) getMeasuredWidth(), 0.0F, mDividerPaint);
                int i = (int) (getMeasuredHeight() - mDividerPaint.getStrokeWidth());
                canvas.drawLine(0.0F, (float) i, (float)getMeasuredWidth(), (float) i, mDividerPaint);
                break;
            default:
                MelvivanLog.info("HjConfigItem", "mDivisionDirection:%s",mDivisionDirection);
        }

    }
}
