/*
 * Draws a vertical strip of letters, each in an equal-height slot, and reports the letter under
 * the finger while it is pressed or dragged. onLayout records the size that both onDraw and
 * onTouchEvent divide by the letter count. setmLetters must supply the array before the view is
 * drawn or touched.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.base.utils.DensityUtils;

public class SideBar extends View {

    private Paint paint;
    @Nullable
    private String lastTouchedLetter;
    private OnSideBarTouchListener touchListener;
    private String[] letters;
    private int width;
    private int height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        height = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Splits the height evenly; for example, 260 px and 26 letters give 10 px per slot.
        float perLetterHeight = height / (float) letters.length;
        for(int i=0; i<letters.length; i++) {
            String c = letters[i];
            float letterWidth = paint.measureText(c);
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - letterWidth) / 2f; // 占位宽度 - 文字宽度 = 剩余空间
            // The baseline is the slot middle plus half the font's line height minus its descent,
            // which centres the glyph vertically in its slot. Letter 3 with 10 px slots is centred
            // at y = 35.
            float startY = i * perLetterHeight + perLetterHeight / 2f + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2f - paint.getFontMetrics().bottom;

            canvas.drawText(c, x, startY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Maps y to a slot by division. With 10 px slots, y = 37 gives 3, y = 300 gives 30
                // and is clamped to the last index, and y = -15 gives -1 and is raised to 0.
                int currentIndex = (int) (event.getY() / (height / (float) letters.length));
                currentIndex = currentIndex >= letters.length ? letters.length - 1 : currentIndex;
                currentIndex = currentIndex < 0 ? 0 : currentIndex;
                // Movement within the same slot returns early, so the listener fires once per
                // letter change and no redraw is requested.
                if (letters[currentIndex].equals(lastTouchedLetter)) {
                    return true;
                }
                lastTouchedLetter = letters[currentIndex];

                if (touchListener != null) {
                    touchListener.onTouch(letters[currentIndex], currentIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                // Cleared on lift so the next press reports its letter even if it matches the last
                // one.
                lastTouchedLetter = null;
                break;
            }
        }
        invalidate();
        return true;
    }

    /**
     * 设置字母触摸变化
     */
    public void setOnSideBarTouchListener(OnSideBarTouchListener listener) {
        this.touchListener = listener;
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setTextSize(DensityUtils.spToPx(14));
        paint.setColor(Color.parseColor("#4CA0FC"));
    }

    public String[] getmLetters() {
        return letters;
    }

    public void setmLetters(String[] mLetters) {
        this.letters = mLetters;
    }

    /**
     * 接口回调
     */
    public interface OnSideBarTouchListener {
        void onTouch(String letter, int index);
    }
}
