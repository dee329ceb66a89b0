/*
 * Combines a RectIntSeekBar with minus and plus buttons, inflated from a layout and styled from
 * XML attributes. initAttrs reads the range, sizes and four colours and applies the colours and
 * size to both buttons. It maps the min..max range onto the bar as an offset plus a length. Each
 * button moves the bar by one step, and bar changes are passed on to an optional
 * ProgressChangeListener. getProgress and setProgress go through the bar's offset-aware methods.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

public class HJSeekbarWrap extends LinearLayout {
    /**
     * The buttons take one colour pair when enabled and the other pair when disabled.
     */
    private int enableColor, enableBgColor, disableColor, disableBgColor;
    private int leftMargin;
    private int minProgress, maxProgress, buttonSize;
    private RectIntSeekBar seekBar;
    private SeekbarSupButton minusBtn, addBtn;
    private ProgressChangeListener progressChangeListener;

    public HJSeekbarWrap(Context context) {
        this(context, null);
    }

    public HJSeekbarWrap(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HJSeekbarWrap(Context context, @Nullable AttributeSet attributeSet, int theme) {
        super(context, attributeSet, theme);
        initAttrs(attributeSet);
    }


    private void initAttrs(@Nullable AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.HJSeekbarWrap);
        // The attributes are read by position. The range defaults to 0..100, and the colours are
        // read as plain integers.
        minProgress = typedArray.getInteger(6, 0);
        maxProgress = typedArray.getInteger(5, 100);
        // getLayoutDimension also accepts the match_parent and wrap_content constants, and the
        // result is used as both width and height of each button.
        buttonSize = typedArray.getLayoutDimension(0, 0);
        leftMargin = typedArray.getLayoutDimension(7, 0);
        enableColor = typedArray.getInteger(3, Color.RED);
        enableBgColor = typedArray.getInteger(4, Color.GRAY);
        disableColor = typedArray.getInteger(1, Color.BLACK);
        disableBgColor = typedArray.getInteger(2, Color.GRAY);
        typedArray.recycle();

        //init
        LayoutInflater.from(getContext()).inflate(R.layout.layout_hjseekbar, this);
        seekBar = findViewById(R.id.mSeekBar);
        minusBtn = findViewById(R.id.mMinus);
        // Only the minus button gets supType 1; the plus button keeps whatever it defaults to.
        minusBtn.setSuptype(1);
        addBtn = findViewById(R.id.mAdd);

        minusBtn.getLayoutParams().width = buttonSize;
        minusBtn.getLayoutParams().height = buttonSize;
        minusBtn.setEnableColor(enableColor);
        minusBtn.setEnableColorBg(enableBgColor);
        minusBtn.setDisableColor(disableColor);
        minusBtn.setDisableColorBg(disableBgColor);

        addBtn.getLayoutParams().width = buttonSize;
        addBtn.getLayoutParams().height = buttonSize;
        addBtn.setEnableColor(enableColor);
        addBtn.setEnableColorBg(enableBgColor);
        addBtn.setDisableColor(disableColor);
        addBtn.setDisableColorBg(disableBgColor);
        // Reapplying the params asks for a new layout so the changed width and height take effect.
        addBtn.setLayoutParams(addBtn.getLayoutParams());

        // For min 10 and max 50 the bar gets offset 10 and length 40.
        seekBar.setProgressOffset(minProgress);
        seekBar.setMax(maxProgress-minProgress);
        seekBar.setBottomBarColor(enableColor);
        LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
        // The bar is as tall as the buttons, so the three line up in the row.
        layoutParams.height = buttonSize;
        // The same margin is applied to both sides of the bar.
        layoutParams.leftMargin = layoutParams.rightMargin = leftMargin;

        seekBar.setOnSeekBarChangeListener(new RectIntSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged2(SeekBar seekBar, int progress, boolean fromUser) {
                MelvivanLog.debug("onProgressChanged:"+progress);
                // The listener may never be set, so changes are dropped until setOnProgressChange
                // is called.
                if(progressChangeListener != null) {
                    progressChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch2(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch2(SeekBar seekBar) {

            }

        });

        minusBtn.setOnClickListener((view)->onMinusClick(view));
        addBtn.setOnClickListener((view)->onAddClick(view));
    }

    /**
     * Each tap moves the bar down one step; the plus handler below moves it up one.
     */
    private void onMinusClick(View view) {
        seekBar.addProgress(-1);
    }


    private void onAddClick(View view) {
        seekBar.addProgress(1);
    }


    public void setOnProgressChange(ProgressChangeListener changeListener) {
        this.progressChangeListener = changeListener ;
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is passed to the bar and both buttons, which switch to their disabled
        // colours.
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        minusBtn.setEnabled(enabled);
        addBtn.setEnabled(enabled);
    }

    public int getProgress() {
        return seekBar.getCorrectProgress() ;
    }

    public void setProgress(int value) {
        seekBar.setCorrectProgress(value);
    }

    public interface ProgressChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) ;
    }


}
