/*
 * Builds a horizontal row of equal-width checkboxes, one per string in the items attribute, and
 * runs them as a single- or multi-choice selector. Clicks go through onClick: in single mode it
 * checks the clicked box, unchecks the rest and reports the clicked label, and in multi mode it
 * reports every checked label. onCheckedChanged only restyles a box, swapping background and text
 * colour by its checked state. Attributes are read once in the constructor, so setSingle only
 * changes how later clicks are handled.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * 文字按钮选择器
 */
public class TextButtonSelector extends LinearLayoutCompat implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private final static String TAG = TextButtonSelector.class.getSimpleName();

    /**
     * 是否单选,默认为:false
     */
    private boolean singleSelect;
    private Drawable defaultBackground;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private int normalTextColor;
    private int selectedTextColor;
    private int defaultTextColor;
    private int textSize;

    private int itemMargin; /// 分隔
    /**
     * The position checked when the boxes are built; it is 0 unless set.
     */
    private int defaultCheckedIndex;

    private CharSequence[] items;
    private AppCompatCheckBox[] buttons;
    private OnButtonSelectedListener listener;

    public TextButtonSelector(Context context) {
        this(context, null);
    }

    public TextButtonSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes by position in R.styleable.TextButtonSelector. The normal and selected text
     * colours fall back to the default colour, which itself defaults to 0xff444444.
     */
    public TextButtonSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextButtonSelector, defStyleAttr, 0);
        singleSelect = array.getBoolean(6, false);
        defaultTextColor = array.getColor(7, 0xff444444);
        normalTextColor = array.getColor(8, defaultTextColor);
        selectedTextColor = array.getColor(9, defaultTextColor);
        textSize = array.getDimensionPixelSize(10, spToPx(12));
        defaultBackground = array.getDrawable(4);
        selectedBackground = array.getDrawable(3);
        normalBackground = array.getDrawable(2);
        items = array.getTextArray(0);
        itemMargin = array.getDimensionPixelOffset(1, dpToPx(8));
        defaultCheckedIndex = array.getInteger(5, 0);
        array.recycle();

        setOrientation(HORIZONTAL);
        buildButtons();
    }

    /**
     * 监听点击
     */
    public void setOnButtonSelectedListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }

    public void setSingle(boolean isSingle) {
        this.singleSelect = isSingle;
    }

    /**
     * 设置默认选择的选项
     */
    public void setDefaultCheckedIndex(int defaultIndex) {
        // Ignores an index at or past the end. An unchecked box is clicked for real, which toggles
        // it on and runs onClick. An already checked box is not toggled: single mode reports it
        // directly as selected, while multi mode unchecks every other box and reports a list
        // holding only this item.
        if (defaultIndex >= this.buttons.length) {
            return;
        }

        if (!this.buttons[defaultIndex].isChecked()) {
            this.buttons[defaultIndex].performClick();
        } else {
            if (listener != null) {
                if (singleSelect) {
                    listener.onSingleSelected(items[defaultIndex].toString(), true);
                } else {
                    for(int i=0; i<this.buttons.length; i++) {
                        if (i != defaultIndex) {
                            this.buttons[i].setChecked(false);
                        }
                    }
                    ArrayList<String> data = new ArrayList<>();
                    data.add(items[defaultIndex].toString());
                    listener.onMultiSelected(data);
                }
            }
        }
    }

    /**
     * Does nothing when items is absent or empty, which leaves buttons null. Ids start at 1 so
     * that onClick can match the clicked box by id.
     */
    private void buildButtons() {
        int i;
        if (items == null || items.length <= 0) {
            return;
        }

        buttons = new AppCompatCheckBox[items.length];
        for(i=0; i<items.length; i++) {
            CharSequence text = items[i];

            AppCompatCheckBox button = new AppCompatCheckBox(getContext());
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setTextColor(this.normalTextColor);
            button.setBackground(this.normalBackground);
            button.setButtonDrawable(null);
            button.setId(i+1);

            buttons[i] = button;
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            button.setOnCheckedChangeListener(this);
            button.setOnClickListener(this);

            // Styles and checks the default box during construction; the listener is still null
            // then, so no selection is reported.
            if (this.defaultCheckedIndex == i) {
                onCheckedChanged(button, true);
                button.setChecked(true);
            }

            // With a positive margin, each box, the first included, gets that left margin and 5 dp
            // side padding. Otherwise each box gets 16 dp side padding and no margin.
            if (itemMargin > 0) {
                int px5 = dpToPx(5);
                button.setPadding(px5, 0, px5, 0);
                params.leftMargin = itemMargin;
                addView(button, params);
            } else {
                int px16 = dpToPx(16);
                button.setPadding(px16, 0, px16, 0);
                addView(button, params);
            }
        }
    }

    /**
     * 设置默认选项
     */
    public void setFocusIndex(int index) {
        // Calls onClick directly instead of clicking, so the box is not toggled. Single mode
        // forces it checked and reports its prior state, while multi mode just reports the current
        // selection.
        if (buttons != null && buttons.length > 0) {
            onClick(buttons[index]);
        }
    }

    /**
     * Focuses each item equal to the text in turn, so with duplicate labels the last match wins.
     */
    public void setFocusText(String text) {
        if (items != null) {
            for(int i=0; i<items.length; i++) {
                if (items[i].equals(text)) {
                    setFocusIndex(i);
                }
            }
        }
    }

    public List<String> getData() {
        if (items == null) {
            return new ArrayList<>();
        }
        // Runs a synchronous conversion, so blockingGet returns the labels as strings at once.
        return Observable.fromArray(items).map(CharSequence::toString).toList().blockingGet();
    }

    /**
     * Uses the system display metrics and truncates toward zero; for example, 8 dp at density 2.75
     * gives 22.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }


    public static int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MelvivanLog.info(TAG, "onCheckedChanged, id;%d; checked:%b.", buttonView.getId(), isChecked);
        buttonView.setBackground(isChecked ? selectedBackground : normalBackground);
        buttonView.setTextColor(isChecked ? selectedTextColor : normalTextColor);
    }

    @Override
    public void onClick(View v) {
        MelvivanLog.info(TAG, "onClick:%d.", v.getId());
        ArrayList<String> selectedItems = new ArrayList<>();
        for(AppCompatCheckBox button : buttons) {
            if (button.getId() == v.getId()) {
                // For a checkbox the click has already toggled it, so isChecked is its new state.
                // The box is then forced checked, so in single mode clicking it again cannot
                // deselect it.
                if (singleSelect) {
                    if (listener != null) {
                        listener.onSingleSelected(button.getText().toString(), button.isChecked());
                    }
                    if (singleSelect) {
                        button.setChecked(true);
                    }
                }
            } else {
                // Unchecking the other boxes restyles each of them through onCheckedChanged.
                if (singleSelect) {
                    MelvivanLog.info(TAG, "onCheckedChanged, id:%d; unselect", button.getId());
                    button.setChecked(false);
                }
            }

            if (button.isChecked()) {
                selectedItems.add(button.getText().toString());
            }
        }

        // Multi mode reports the full set of checked labels after every click; single mode has
        // already reported above.
        if (listener != null && !singleSelect) {
            listener.onMultiSelected(selectedItems);
        }
    }

    /**
     * 按钮点击事件
     */
    public interface OnButtonSelectedListener {
        void onSingleSelected(String item, boolean selected);
        void onMultiSelected(ArrayList<String> selectedItems);
    }
}
