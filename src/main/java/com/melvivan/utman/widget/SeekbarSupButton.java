/*
 * Draws a plus or minus sign centred on a button, sized from the button height, and switches the
 * sign and background colours with the enabled state. updateColors applies either the enabled or
 * the disabled colour pair. initPaint, setEnabled and each colour setter all go through it. A
 * colour changed for the state not currently shown is stored and appears once the button enters
 * that state.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.android.dx.util.Hex;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;

public class SeekbarSupButton extends AppCompatButton {

    private Paint linePaint;
    private int supType = 0;    //按钮类型, 0-加号(额外画竖线), 其他-减号

    private int enableColor = 0xffff0000;       //激活时
    private int enableColorBg = Color.parseColor("#3B3B3B");

    private int disableColor = 0xff000000;      //未激活
    private int disableColorBg = 0xff888888;
    private float lineRatio = 0.6f;     //线条长度占button高度的比例
    private float strokeRatio = 0.08f;  //线条宽度占button高度的比例

    public SeekbarSupButton(Context context) {
        super(context);
        initPaint();
    }

    public SeekbarSupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        linePaint = new Paint();
        // Starting stroke width; onSizeChanged replaces it with a fraction of the height.
        linePaint.setStrokeWidth(DensityUtils.dpToPx(5f));
        updateColors(isEnabled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 50 px tall button gets a 4 px stroke.
        linePaint.setStrokeWidth(h * strokeRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the length of each stroke: a 50 px tall button gets 15 px, so each line spans 30 px
        // through the centre.
        float length = getHeight() * lineRatio / 2;
        canvas.drawLine(getWidth() / 2f - length, getHeight() / 2f,
                getWidth() / 2f + length, getHeight() / 2f, linePaint);
        // Only type 0 adds the vertical stroke that turns the minus into a plus.
        if(getSuptype() == 0){
            MelvivanLog.info("画竖");
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f - length,
                    getWidth() / 2f, getHeight() / 2f + length, linePaint);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Colours are refreshed on every enable change so the paint and background match the new
        // state. The superclass constructor already calls this for a layout's enabled attribute,
        // before initPaint has made the paint; initPaint then applies that state's colours.
        if (linePaint != null) {
            updateColors(enabled);
        }
    }

    private void updateColors(boolean enabled){
        //激活态时
        if(enabled){
            linePaint.setColor(enableColor);
            setBackgroundColor(enableColorBg);
            // Hex.u4 writes each colour as eight hex digits for the log.
            MelvivanLog.info("maincolor:" + Hex.u4(linePaint.getColor()) + ",bgColor:" + Hex.u4(enableColorBg));
        }else{
            //未激活时
            linePaint.setColor(disableColor);
            setBackgroundColor(disableColorBg);
            MelvivanLog.info("id:" + getId() + ",maincolor:" + Hex.u4(linePaint.getColor()) + ",bgColor:" +  Hex.u4(disableColorBg));
        }
    }

    public int getSuptype() {
        return supType;
    }

    /**
     * The type is read on each draw, so the new sign shows when the button next redraws; nothing
     * here requests a redraw.
     */
    public void setSuptype(int supType) {
        this.supType = supType;
    }

    public int getEnableColor() {
        return enableColor;
    }

    /**
     * Re-applies the colours for the current state, so the paint and background stay in step with
     * the stored values.
     */
    public void setEnableColor(int enableColor) {
        this.enableColor = enableColor;
        updateColors(isEnabled());
    }

    public int getEnableColorBg() {
        return enableColorBg;
    }

    public void setEnableColorBg(int enableColorBg) {
        this.enableColorBg = enableColorBg;
        updateColors(isEnabled());
    }

    public int getDisableColor() {
        return disableColor;
    }

    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
        updateColors(isEnabled());
    }

    public int getDisableColorBg() {
        return disableColorBg;
    }

    public void setDisableColorBg(int disableColorBg) {
        this.disableColorBg = disableColorBg;
        updateColors(isEnabled());
    }
}
