/*
 * One option in a group of mutually exclusive choices that coordinate through Integer posts on
 * RxBus. Each attached item subscribes on the main thread: 0 selects it and shows its tag view,
 * and 1 deselects it and hides the tag. requestSelect posts 1 so every attached item deselects,
 * this one included, then reselects only this item 50 ms later. The subscription lasts from attach
 * to detach.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.helper.GlobalExceptionHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChoseItem extends LinearLayout {
    @BindView(R.id.stv_cur)
    SuperTextView mStvCur;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_desc)
    TextView mTvDesc;

    /**
     * Set on attach and disposed on detach, so only attached items react to posts.
     */
    Disposable subscription;

    public ChoseItem(Context context) {
        this(context, null);
    }

    public ChoseItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_chose_item, this);
        ButterKnife.bind(this);

        setBackgroundResource(R.drawable.chose_item_bg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Errors in the stream are passed to the global exception helper as the error consumer.
        subscription = RxBus.getInstance().observe(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> onStateChanged(integer), GlobalExceptionHelper.getInstance());
    }

    private void onStateChanged(Integer integer) {
        LogUtils.info("ChoseItem", "integer:%s", integer);
        // Other values are ignored; a post of 0 selects every attached item at once.
        if (integer == 0) {
            setSelected(true);
            mStvCur.setVisibility(VISIBLE);
        } else if (integer == 1) {
            setSelected(false);
            mStvCur.setVisibility(INVISIBLE);
        }
    }

    public void setTitles(@StringRes int title, @StringRes int desc) {
        // The null checks cover calls made after the bindings have been cleared.
        if (null != mTvTitle) {
            mTvTitle.setText(title);
        }
        if (null != mTvDesc) {
            mTvDesc.setText(desc);
        }
    }

    public void setTagValue(String tag) {
        if (null != mStvCur) {
            mStvCur.setText(tag);
        }
    }

    public void setTagValue(@StringRes int res) {
        if (null != mStvCur) {
            mStvCur.setText(res);
        }
    }

    public void requestSelect() {
        RxBus.getInstance().post(1);
        // The delay lets this item's own copy of the 1 post arrive first; otherwise that deselect
        // would undo the selection.
        postDelayed(() -> showSelected(), 50);
    }

    private void showSelected() {
        setSelected(true);
        mStvCur.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != subscription) {
            subscription.dispose();
        }
    }
}
