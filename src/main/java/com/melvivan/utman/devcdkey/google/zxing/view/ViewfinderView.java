/*
 * Draws a barcode-scanner overlay: a dimmed mask around the camera framing rectangle, a border
 * with corner marks, a label above it, a moving glowing line and dots for candidate points. Each
 * onDraw fetches the rectangle from the CameraManager singleton. Unless a preview bitmap is set,
 * it then schedules a redraw of just the frame area 10 ms later, so the line steps 5 px per pass.
 * Points arrive through addPossiblePoint and collect in a set that onDraw swaps out: each batch is
 * drawn at full size once, then faded on the following pass. The scan-line position lives in
 * static fields, so every instance shares it.
 */
package com.melvivan.utman.devcdkey.google.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.melvivan.utman.R;

import java.util.Collection;
import java.util.HashSet;

import app.touch.CameraManager;

public final class ViewfinderView extends View {

    private static final int[] alphaSteps = { 0, 64, 128, 192, 255, 192, 128, 64 };
    /**
     * Shared scan-line range, where 0 means not yet placed; onDraw seeds it from the framing
     * rectangle, and drawScanLine moves the top down and resets it.
     */
    public static int scanLineTop = 0;
    public static int scanLineBottom = 0;

    private final Paint paint;
    private Bitmap previewBitmap;

    private final int scanColor; //扫描线的颜色
    private final int cornerColor; //四個框的颜色
    private final int frameColor; //框的颜色
    private final int resultPointColor; //点的颜色
    private final int maskColor; // 四个框周围的颜色
    private final int previewMaskColor; //拍照后遮罩颜色

    private final int labelColor; //标题的文字颜色
    private final float labelTextSize; //标题文字大小
    private final String labelText; //标题文字

    private int placeholder  = 0;
    /**
     * Points added since the last drawn pass; onDraw replaces this with a fresh set after taking
     * it.
     */
    private Collection<ResultPoint> possiblePoints;
    /**
     * Batch drawn on the previous pass, redrawn faded once more; null when that pass had no
     * points.
     */
    private Collection<ResultPoint> lastPossiblePoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their index within the ViewfinderView styleable array, each with
        // a fallback, and the TypedArray must be recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);

        scanColor = typedArray.getColor(5, 0x0000FF00);
        cornerColor = typedArray.getColor(0, 0x0000FF00);
        frameColor = typedArray.getColor(1, 0x00FFFFFF);

        resultPointColor = typedArray.getColor(8, 0xC0FFFF00);
        maskColor = typedArray.getColor(6, 0x60000000);
        previewMaskColor = typedArray.getColor(7, 0xB0000000);

        labelColor = typedArray.getColor(3, 0x90FFFFFF);
        labelText = typedArray.getString(2);
        labelTextSize = typedArray.getFloat(4, 36);
        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);

        placeholder = 0;
        possiblePoints = new HashSet<>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance().getFramingRect();
        // With no framing rectangle nothing is drawn and no follow-up redraw is scheduled, so the
        // view stays blank until something invalidates it again.
        if (frame == null) {
            return;
        }
        // Seeds the range only while either value is 0; because the fields are static, a later
        // instance reuses the earlier range.
        if (scanLineTop == 0 || scanLineBottom == 0){
            scanLineTop = frame.top ;
            scanLineBottom = frame.bottom ;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawMask(canvas, frame, width, height);

        // With a preview bitmap the scan UI is replaced by the image at the frame's top-left, and
        // this branch schedules no further redraws.
        if (previewBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle

            paint.setAlpha(255);
            canvas.drawBitmap(previewBitmap, frame.left, frame.top, paint);

        } else {
            drawFrame(canvas, frame);
            drawCorners(canvas, frame);
            drawLabel(canvas,frame);
            drawScanLine(canvas, frame);

            // Both sets are captured before the swap, so points added after it go into the fresh
            // set and wait for the next pass.
            Collection<ResultPoint> currentPossible = possiblePoints;
            Collection<ResultPoint> currentLast = lastPossiblePoints;
            if (currentPossible.isEmpty()) {
                lastPossiblePoints = null;
            } else {
                possiblePoints = new HashSet<>(5);
                lastPossiblePoints = currentPossible;
                paint.setAlpha(255);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    // Point coordinates are relative to the framing rectangle: a point at (30, 40)
                    // in a frame with left 100 and top 200 is drawn at (130, 240).
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
                }
            }
            // The previous batch is drawn smaller (radius 3) at half alpha as a fading trail.
            if (currentLast != null) {
                paint.setAlpha(127);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0F, paint);
                }
            }

            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            this.postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * 画扫描框外的遮罩
     * @param canvas 画布
     * @param frame 位置信息
     * @param width 宽度
     * @param height 高度
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        // Four bands cover everything outside the frame, with its right and bottom edges counted
        // as inside (hence +1). For frame (100, 200, 500, 600) the top band covers y 0..200, the
        // side bands cover y 200..601 left of x 100 and from x 501, and the bottom band starts at
        // y 601.
        paint.setColor(previewBitmap != null ? previewMaskColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    /**
     * 画扫描框的边框
     * @param canvas 画布
     * @param frame 位置信息参数
     */
    private void drawFrame(Canvas canvas, Rect frame) {
        paint.setColor(frameColor);
        // Each edge is a 2 px strip lying inside the frame; the top and bottom strips reach right
        // + 1.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
    }

    /**
     * 绘画矩形四个角
     * @param canvas 画布
     * @param frame 位置信息
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        // Each corner is an L of two bars, 8 px thick and 40 px long, drawn inside the frame over
        // the border.
        paint.setColor(cornerColor);
        // 左上角
        canvas.drawRect(frame.left, frame.top, frame.left+8, frame.top+40, paint);
        canvas.drawRect(frame.left, frame.top, frame.left+40, frame.top+8, paint);
        // 右上角
        canvas.drawRect(frame.right-8, frame.top, frame.right, frame.top+40, paint);
        canvas.drawRect(frame.right-40, frame.top, frame.right, frame.top+8, paint);
        // 左下角
        canvas.drawRect(frame.left, frame.bottom-8, frame.left+40, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom-40, frame.left+8, frame.bottom, paint);
        // 右下角
        canvas.drawRect(frame.right-8, frame.bottom-40, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right-40, frame.bottom-8, frame.right, frame.bottom, paint);
    }

    /**
     * 画顶部所诉标题内容
     * @param canvas 画布
     * @param frame 位置信息
     */
    private void drawLabel(Canvas canvas, Rect frame){
        paint.setColor(labelColor);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centred on the frame's horizontal midpoint with its baseline 40 px above the
        // frame top; a frame spanning x 100..500 puts it at x 300.
        int x = frame.left + (frame.width()/2);// 宽度中心点
        canvas.drawText(labelText, x, frame.top-40,paint);
    }

    /**
     * 画扫描线的内容
     * @param canvas 画布
     * @param frame 位置信息
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        paint.setColor(scanColor);

        // The gradients are rebuilt on each pass because they are anchored to the current
        // scanLineTop.
        LinearGradient linearGradient = new LinearGradient(frame.left,
                scanLineTop, //扫描线起点坐标
                frame.left,
                scanLineTop + 10, //扫描线终点坐标
                dimColor(scanColor), //扫描线起点颜色
                scanColor, //扫描线终点颜色
                Shader.TileMode.MIRROR);
        RadialGradient radialGradient = new RadialGradient(frame.left + frame.width() / 2,
                scanLineTop + 5,
                360,
                scanColor,
                dimColor(scanColor),
                Shader.TileMode.MIRROR);
        SweepGradient sweepGradient = new SweepGradient(frame.left + frame.width() / 2,
                scanLineTop + 10,
                dimColor(scanColor),
                scanColor);
        ComposeShader composeShader = new ComposeShader(radialGradient, linearGradient, PorterDuff.Mode.ADD);
        // Only the radial gradient goes on the paint: it runs from scanColor at the centre, 5 px
        // below the line top, to dimColor(scanColor) at radius 360, and mirrors beyond that.
        paint.setShader(radialGradient);
        // While the top is at or above the bottom, a 10 px tall oval inset 20 px from each side is
        // drawn and the top advances 5 px. Past the bottom, the pass draws nothing and jumps back
        // to frame.top. With top 200 and bottom 600 that gives 81 positions and one blank pass per
        // sweep.
        if (scanLineTop <= scanLineBottom) {
            RectF mRectF = new RectF(frame.left + 20, scanLineTop, frame.right - 20, scanLineTop + 10);
            scanLineTop = scanLineTop + 5;
            canvas.drawOval(mRectF, paint);
        }else {
            scanLineTop = frame.top ;
        }
        // Clears the shader so later fills on the shared paint use plain colours.
        paint.setShader(null);
    }

    // 保留颜色的RGB，透明度改为0x20
    public int dimColor(int color) {
        // Formats the colour as eight hex digits (two's complement for negative ints) and swaps
        // the alpha pair for 20: 0xFF00FF00 becomes "ff00ff00", then "2000ff00", which parses as
        // 0x2000FF00 and fits a positive int.
        String color_value = "20" + String.format("%08x", color).substring(2);
        return Integer.valueOf(color_value, 16);
    }

    /**
     * Clears the preview bitmap so the next onDraw returns to the animated scan UI.
     */
    public void drawViewfinder() {
        previewBitmap = null;
        invalidate();
    }
    /**
     * Adds a possible result point
     *
     * @param point 插入到ViewfinderView中，用于显示单个可能的结果点
     */
    public void addPossiblePoint(ResultPoint point) {
        // Held until the next onDraw that has a framing rectangle and no preview bitmap; equal
        // points collapse in the set.
        possiblePoints.add(point);
    }

}
