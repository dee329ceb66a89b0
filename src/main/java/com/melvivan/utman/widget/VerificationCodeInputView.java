/*
 * Collects a numeric code through a row of boxCount display boxes fed by a single transparent edit
 * field laid over them. Each typed digit is caught by a TextWatcher, written into the box at
 * currentIndex, and then cleared from the edit field; a delete key press clears the previous box.
 * After every change refreshViews highlights the current box, moves the edit field's cursor over
 * it by left padding, and reports the full code to the listener once the last box fills. onLayout
 * places the boxes and shrinks them if they do not fit the width, and the watcher is attached only
 * while the view is in a window.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.lang.reflect.Field;

/**
 * 可扩展短信验证码输入器
 */
public class VerificationCodeInputView extends RelativeLayout {
    private static final String logTag = VerificationCodeInputView.class.getSimpleName();

    /** 短信验证码输入框数目 */
    private int boxCount;
    /** 短信验证码输入框宽度 */
    private int boxWidth;
    /** 短信验证码输入框间距 */
    private int boxSpacing = 0;
    /** 短信验证码项数据 */
    private TextView boxViews[];
    /** 短信验证码输入接收器 */
    private BspResponseEditText inputView;
    /** 短信验证码输入框背景资源 */
    private Drawable normalBackground;
    private Drawable focusedBackground;
    /** 短信验证码输入框文本属性 */
    private int textColor;
    private int textSize;

    /**
     * Index of the next box to fill, from 0 to boxCount; boxCount means every box holds a digit.
     */
    private int currentIndex = 0;

    private TextWatcher textWatcher;
    private OnFillCompleteListener listener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInputView, defStyleAttr, 0);

        // Defaults are 4 boxes, 50 dp boxes, blue text and 13 sp text.
        boxCount = ta.getInteger(3, 4);
        boxWidth = ta.getDimensionPixelSize(5, dpToPx(50));

        textColor = ta.getColor(2, Color.BLUE);
        textSize = ta.getDimensionPixelSize(4, spToPx(13));

        normalBackground = ta.getDrawable(1);
        focusedBackground = ta.getDrawable(0);

        ta.recycle();
        MelvivanLog.info(logTag, "constructor, text size:%d; width:%d; count:%d.", textSize, boxWidth, boxCount);

        // When no drawable attribute is given, the built-in box backgrounds are used instead.
        if(normalBackground == null) {
            normalBackground = getResources().getDrawable(R.drawable.sms_vcode_box_rect_bg_normal);
        }

        if(focusedBackground == null) {
            focusedBackground = getResources().getDrawable(R.drawable.sms_vcode_box_rect_bg_focused);
        }

        initViews(context);
        setupWatcher();
    }

    /**
     * 监听短信验证码输入完成
     * @param listener 输入完成监听器
     */
    public void setOnFillCompleteListener(OnFillCompleteListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        boxViews = new TextView[boxCount];

        for(int i = 0; i < boxCount; ++i) {
            TextView textView = new TextView(context);
            // Width and height are both boxWidth, so every box is square.
            textView.setWidth(boxWidth);
            textView.setHeight(boxWidth);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTag(i);
            textView.setOnClickListener((v) -> onBoxClick(v));
            boxViews[i] = textView;

            // The view must be added before its LayoutParams are read, because RelativeLayout
            // assigns them when the child is added.
            addView(textView);//必须这样，否则无法通过textView.getLayoutParams()获取属性
            LayoutParams layoutParams = (LayoutParams)textView.getLayoutParams();
            layoutParams.addRule(ALIGN_PARENT_START);
            layoutParams.topMargin = dpToPx(16);
            textView.setLayoutParams(layoutParams);
        }

        inputView = new BspResponseEditText(context);
        inputView.setBackground(null);
        inputView.setGravity(Gravity.BOTTOM);
        inputView.setHeight(boxWidth);
        // The edit field takes focus at creation so keys go to it without a tap.
        inputView.requestFocus();
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Must run after inputView exists, because the reflection writes the cursor drawable into
        // that instance.
        setCursor(R.drawable.cursor);

        addView(inputView);
        LayoutParams layoutParams = (LayoutParams)inputView.getLayoutParams();
        layoutParams.addRule(ALIGN_PARENT_START);
        layoutParams.addRule(ALIGN_BOTTOM, boxViews[0].getId());
        inputView.setLayoutParams(layoutParams);

        inputView.setOnClickListener((v) -> onInputClick(v));
    }

    /**
     * Box clicks only log; the edit field over the boxes is what receives the input.
     */
    private static void onBoxClick(View view) {
        MelvivanLog.info(logTag, "displayer[%s] is clicked, width:%d.", view.getTag(), view.getWidth());
    }

    private void onInputClick(View view) {
        MelvivanLog.info(logTag, "input receiver is clicked, width:%d.", inputView.getWidth());
    }

    /*
     * 监听输入字符与删除键
     */
    private void setupWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is cleared after every change, so its content is normally just the one
                // new character.
                String key = s.toString();

                if(!TextUtils.isEmpty(key)) {
                    // Only one character at a time becomes a digit; longer text, such as a paste,
                    // is dropped when the field is cleared.
                    if(key.length() == 1) {
                        appendCode(key);
                    }

                    // Clearing calls this watcher again with empty text, which the isEmpty check
                    // ignores, so there is no loop.
                    inputView.setText("");
                }
            }
        };

        inputView.setSoftKeyListener((view, keyCode, key) -> onSoftKey(view, keyCode, key));
    }

    private boolean onSoftKey(View view, int keyCode, KeyEvent key) {
        // Only the down event of the delete key is handled and consumed; the up event and all
        // other keys fall through.
        if(keyCode == KeyEvent.KEYCODE_DEL && key.getAction() == KeyEvent.ACTION_DOWN) {
            deleteLast();
            return true;
        }

        return false;
    }

    /* 更新视图：光标位置、当前字符 */
    private void refreshViews() {
        for(int i = 0; i < boxViews.length; ++i) {
            TextView textView = boxViews[i];

            if(i == currentIndex) {
                textView.setBackground(focusedBackground);
            } else {
                textView.setBackground(normalBackground);
            }
        }
        //move InputView
        if(boxCount >= 1) {
            // While boxes remain, the cursor is placed over the centre of the current box: with
            // boxWidth 125 and spacing 25, index 2 gives 62.5 + 2×150 = 362 px of left padding,
            // plus a top padding of two fifths of the field height.
            if(currentIndex < boxViews.length) {
                inputView.setCursorVisible(true);
                float pos = boxWidth/2f+currentIndex*boxWidth+currentIndex*boxSpacing;

                inputView.setPadding((int)pos, (int)(inputView.getHeight()*2/5f), 0, 0);
            } else {
                // Checking that the cursor is still visible before hiding it means the listener
                // fires once per fill, even though onLayout also calls refreshViews; deleting a
                // digit shows the cursor again and allows another report.
                if(listener != null && inputView.isCursorVisible()) {
                    listener.onComplete(getVCode());
                }

                inputView.setCursorVisible(false);
            }
        }
    }

    private void deleteLast() {
        // Does nothing when no box is filled; otherwise it steps back first and then clears that
        // box, so currentIndex again points at the first empty box.
        if(currentIndex > 0) {
            boxViews[--currentIndex].setText("");
            refreshViews();
        }
    }

    /**
     * 将DP转换为PX
     * @param dpValue DP值
     * @return PX值
     */
    public static int dpToPx(float dpValue) {
        // Uses the system display metrics rather than a context's, so it can run before any view
        // exists.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * 将SP转换为PX
     * @param spValue SP值
     * @return PX值
     */
    public static int spToPx(float spValue) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
    }

    /*
     * 添加一个字符
     * @param str 字符串
     */
    private void appendCode(String str) {
        // Input past the last box is ignored.
        if(currentIndex >= boxCount) {
            return;
        }

        boxViews[currentIndex++].setText(str);
        refreshViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        MelvivanLog.info(logTag, "onLayout, changed:%b; pos:%d,%d,%d,%d; width:%d.", changed, l, t, r, b, getWidth());

        // When the boxes fit, the space left over is shared out among the boxCount−1 gaps between
        // them.
        int usableWidth = getWidth()-getPaddingLeft()-getPaddingRight();
        //calculate ,draw view by yourself
        if(boxCount > 1) {
            boxSpacing = (int)(((float)usableWidth-(boxWidth*boxCount))/(boxCount-1));
            boolean isFix = false;

            // When the boxes are too wide, the width is split so that each box is five gaps wide:
            // n boxes of 5s plus n−1 gaps of s fill (6n−1)s. For example, a width of 580 px with 4
            // boxes of 150 gives spacing −6, which becomes 580/23 = 25, a box width of 125 and a
            // text size of 14×125/50 = 35.
            if(boxSpacing < 0) {
                isFix = true;
                boxSpacing = (int)(usableWidth/(boxCount*6f-1));
                boxWidth = (int)(boxSpacing*5f);
                textSize = (int)(14f*boxWidth/50f);
                MelvivanLog.warn(logTag, "re-calculate, box width:%d; space:%d; text size:%d.", boxWidth, boxSpacing, textSize);
            }

            for(int i = 0; i< boxViews.length; ++i) {
                // Boxes are placed from the left at steps of box width plus spacing; this skips
                // the container's left padding.
                int x = i*(boxWidth+boxSpacing);
                boxViews[i].layout(x, 0, x+boxWidth, boxWidth);

                if(isFix) {
                    boxViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    boxViews[i].setWidth(boxWidth);
                    boxViews[i].setHeight(boxWidth);
                }
            }
        }

        // The edit field spans the whole row at box height, so taps anywhere on the boxes reach
        // it.
        inputView.layout(0, 0, usableWidth, boxWidth);

        // Runs on every layout so that the highlighting and cursor position follow the newly
        // computed sizes.
        refreshViews();
    }

    @Override
    protected void onAttachedToWindow() {
        // The watcher is registered on attach and removed on detach, so typed input is handled
        // only while the view is in a window.
        inputView.addTextChangedListener(textWatcher);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        inputView.removeTextChangedListener(textWatcher);

        super.onDetachedFromWindow();
    }

    /**
     * 设置 EditText 光标
     * 反射修改 mCursorDrawableRes 属性
     * @param resId 光标图像ID
     */
    public void setCursor(@DrawableRes int resId){
        try {
            // Reads a private TextView field by reflection; when the platform has no such field or
            // denies access, the exception is logged and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(inputView, resId);
            f.setAccessible(false);
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {
            Log.i(logTag, "set cursor failed.", e);
        }
    }

    /**
     * 获得短信验证码
     * @return 验证码
     */
    public String getVCode() {
        StringBuilder sb = new StringBuilder();

        // Concatenates the boxes in order; empty boxes add nothing, so a partly filled row gives a
        // shorter string.
        for(TextView item : boxViews) {
            sb.append(item.getText());
        }

        return sb.toString();
    }

    public interface OnFillCompleteListener {
        void onComplete(String code);
    }
}
