package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base of the key-map toolbar buttons: it inflates the subclass's content layout and reports taps
 * on the button to its SelfClickListener. Subclasses style the title from their attributes.
 */
public abstract class HjMenuBtnBase extends FrameLayout implements View.OnClickListener {
    protected Drawable background;
    protected int titleColor;
    protected int titleSize;
    protected String title;
    protected TextView titleView;
    private SelfClickListener selfClickListener;

    public HjMenuBtnBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getContentViewResId(), this, true);
        setOnClickListener(this);
    }

    /**
     * The layout of the button's content, added as its first child.
     */
    @LayoutRes
    protected abstract int getContentViewResId();

    /**
     * null stops the button from reporting taps.
     */
    public void setOnSelfClickListener(SelfClickListener selfClickListener) {
        this.selfClickListener = selfClickListener;
    }

    protected SelfClickListener getSelfClickListener() {
        return selfClickListener;
    }

    @Override
    public void onClick(View v) {
        if (selfClickListener != null) {
            selfClickListener.onSelfClick(this);
        }
    }

    public interface SelfClickListener {
        void onSelfClick(View v);
    }
}
