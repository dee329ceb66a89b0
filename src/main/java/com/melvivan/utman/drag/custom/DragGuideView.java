/*
 * Shows a step-by-step guide as an overlay that darkens the screen, cuts see-through holes over a
 * target view and, for confirm steps, over a second point, then draws a reminder image or hint
 * text and a rotated arrow. showNext takes the next queued step, loads its bitmaps and stores the
 * target's window position in windowLocation, which onDraw and the touch code share. onMeasure
 * must have built the full-screen mask before a step is drawn. Touches that start inside the hole
 * are forwarded to the target so the user really drags it. For a confirm step, reaching the drop
 * zone reports completion to the GuideListener and cancels the target's gesture.
 */
package com.melvivan.utman.drag.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvivan.base.utils.BitmapUtils;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.GestureUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.utman.R;

import java.util.LinkedList;

public class DragGuideView extends View {
    private static final String LOG_TAG = "DragGuideView";

    /**
     * Display size, read once in onMeasure; the mask covers this size, not the view's measured
     * size.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the hole cut over the target, set in showNext from the target's measured size; it
     * also bounds the touch hit box and places the hint text.
     */
    private int highlightWidth, highlightHeight;

    /**
     * Pending steps in display order; showNext removes from the front, and an empty queue ends the
     * guide.
     */
    private LinkedList<GuideStep> steps = new LinkedList<>();
    private GuideStep currentStep;
    private GuideListener listener;
    private View baseView;

    private Paint paint;
    /**
     * maskBitmap is built once. The highlight bitmaps are recycled and rebuilt for each step,
     * directionBitmap is decoded once and kept for later steps, and reminderBitmap is replaced per
     * step.
     */
    private Bitmap maskBitmap, highlightBitmap, secondHighlightBitmap, directionBitmap, reminderBitmap;
    /**
     * DST_OUT keeps the destination only where the source is transparent, so drawing a highlight
     * bitmap through it erases the mask under that bitmap's opaque pixels; the bitmap's colors
     * never show.
     */
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    /**
     * Target's top-left corner in window coordinates. showNext and isInHighlight rewrite it and
     * onDraw reads it, so all three use the latest position.
     */
    private int[] windowLocation = new int[2];
    private int stepIndex = 0;
    private int downX, downY;
    private int pressX = -1;
    private int pressY = -1;
    private long pressTime;
    private boolean dragging = false;
    /**
     * Becomes false once the current gesture's handler returns false; dispatchTouchEvent then
     * drops the rest of that gesture until the next ACTION_DOWN.
     */
    private boolean touchHandled = true;

    public DragGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This one paint is shared by every draw in onDraw, which changes its mode, color and text
        // settings as it goes.
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.dragv_guide_bg));
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.dragv_guide_rect_bg));
    }

    public void setOnKownEventListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The mask is created only on the first measure pass; later passes keep that first size.
        if (maskBitmap == null) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            maskBitmap = createColorBitmap(this.screenWidth, screenHeight, ContextCompat.getColor(getContext(), R.color.dragv_guide_bg));
        }
    }

    public void setBaseView(View base) {
        baseView = base;
    }

    /**
     * Moves to the next step, or, when the queue is empty, tells the listener the guide is
     * finished; both paths invalidate so onDraw shows the new state. Step types 1, 2 and 3 below
     * match STEP_TYPE_PRESS_KEY, STEP_TYPE_CONFIRM and STEP_TYPE_DRAG_MOVE_FROM.
     */
    public void showNext() {
        if (steps.size() > 0) {
            currentStep = steps.removeFirst();
            stepIndex += 1;
            int[] imgSize = new int[2];
            // The reminder image is chosen by step type, then by screen orientation, then by
            // whether the locale is Chinese; press-key steps use one image for both orientations.
            if (currentStep.stepType == 1) {
                if (SystemUtils.isNonChineseLocale()) {
                    reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_press_key_en, imgSize);
                }else {
                    reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_press_key, imgSize);
                }
            } else if (currentStep.stepType == 2) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (SystemUtils.isNonChineseLocale()) {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_port_reminder_drag_out_en, imgSize);
                    } else {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_port_reminder_drag_out, imgSize);
                    }
                }else {
                    if (SystemUtils.isNonChineseLocale()) {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_drag_out_en, imgSize);
                    } else {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_drag_out, imgSize);
                    }
                }
                // Both drag step types use the same arrow image, so it is decoded only the first
                // time either one is shown.
                if (directionBitmap == null) {
                    directionBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_direction, imgSize);
                    MelvivanLog.info(LOG_TAG, "showNext > direct bm (%d, %d) second point(%d,%d.)",
                            directionBitmap.getWidth(), directionBitmap.getHeight(), currentStep.pointX, currentStep.pointY);
                }
            } else if (currentStep.stepType == 3) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (SystemUtils.isNonChineseLocale()) {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_port_reminder_drag_back_en, imgSize);
                    } else {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_port_reminder_drag_back, imgSize);
                    }
                }else {
                    if (SystemUtils.isNonChineseLocale()) {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_drag_back_to_recycle_en, imgSize);
                    } else {
                        reminderBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_reminder_drag_back_to_recycle, imgSize);
                    }
                }

                if (directionBitmap == null) {
                    directionBitmap = BitmapUtils.decodeResourceWithSize(getContext(), R.drawable.dragv_guide_direction, imgSize);
                }
            }

            highlightWidth = currentStep.target.getMeasuredWidth();
            highlightHeight = currentStep.target.getMeasuredHeight();
            // A target that has not been measured gets a square hole the height of a key box.
            // Example: if that dimension is 48 px, a 0×0 target gets a 48×48 hole.
            if(highlightWidth <= 0){
                highlightWidth = highlightHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dragv_config_set_key_box_height);
            }
            currentStep.target.getLocationInWindow(windowLocation);
            MelvivanLog.info(LOG_TAG, "showNext > highlight size(%d, %d), loc in window(%d, %d); reminder(%d, %d.)",
                    highlightWidth, highlightHeight, windowLocation[0], windowLocation[1],
                    reminderBitmap.getWidth(), reminderBitmap.getHeight());

            int padding = DensityUtils.dpToPx(getContext(), 10.0F);

            // The old highlights are recycled before new ones are made, so no more than one pair
            // of highlight bitmaps is held at a time.
            if(highlightBitmap != null){
                highlightBitmap.recycle();
                highlightBitmap = null;
            }
            if(secondHighlightBitmap != null){
                secondHighlightBitmap.recycle();
                secondHighlightBitmap = null;
            }

            // Circle holes get 10 dp of padding on every side, and onDraw offsets them by that
            // padding so they stay centred on the target. Example: with 10 dp = 30 px, a 100×60
            // target gives a 160×120 bitmap drawn at (x − 30, y − 30).
            if(currentStep.highlightMode == GuideStep.HIGHLIGHT_MODE_CIRCLE){
                highlightBitmap = createCircleBitmap(highlightWidth + padding * 2, highlightHeight + padding * 2);
                // Only confirm steps get a second hole, the same size as the first.
                if(currentStep.stepType == 2){
                    secondHighlightBitmap = createCircleBitmap(highlightWidth + padding * 2, highlightHeight + padding * 2);
                }
            }else {
                highlightBitmap = createColorBitmap(highlightWidth, highlightHeight, 0xff66aaff);
                if(currentStep.stepType == 2){
                    secondHighlightBitmap = createColorBitmap(highlightWidth, highlightHeight, 0xff66aaff);
                }
            }
        } else if (listener != null) {
            listener.onGuideFinished();
        }
        invalidate();
    }

    /**
     * Fills a width × height ARGB_8888 bitmap with one color; it serves for the full-screen mask
     * and for rectangular holes.
     */
    static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRect(0f, 0f, width, height, paint);
        return bitmap;
    }

    /**
     * The oval is inset 5% on each side, so the bitmap's corners stay transparent and the mask
     * remains there; only the color's full alpha matters to DST_OUT.
     */
    static Bitmap createCircleBitmap(int width, int height){
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffcc44);

        RectF oval = new RectF(width * 0.05f, height * 0.05f, width * 0.95f, height * 0.95f);
        canvas.drawOval(oval, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (currentStep != null) {
            // The mask and the holes go into an offscreen layer so DST_OUT erases only the mask
            // and not the background drawn before onDraw; restoring the layer composites the
            // result.
            int savedLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(maskBitmap, 0, 0, paint); //背景
            paint.setXfermode(clearMode);
            paint.setColor(0xff00ff00);
            if (currentStep.highlightMode == GuideStep.HIGHLIGHT_MODE_RECT) {
                canvas.drawBitmap(highlightBitmap, windowLocation[0], windowLocation[1], paint); //第一个矩形区域（去除半透明部分）
                if (secondHighlightBitmap != null) {
                    // The second hole's top-left corner is the step point itself, without the
                    // padding offset used for the first circle.
                    canvas.drawBitmap(secondHighlightBitmap, currentStep.pointX, currentStep.pointY, paint); //第二个矩形区域（去除半透明部分）
                }
            } else if (currentStep.highlightMode == GuideStep.HIGHLIGHT_MODE_CIRCLE) {
                int padding = DensityUtils.dpToPx(getContext(), 10.0F);
                canvas.drawBitmap(highlightBitmap, windowLocation[0] - padding, windowLocation[1] - padding, paint); //第一个圆形区域（去除半透明部分）
                if (secondHighlightBitmap != null) {
                    canvas.drawBitmap(secondHighlightBitmap, currentStep.pointX, currentStep.pointY, paint); //第二个圆形区域（去除半透明部分）
                }
            }

            // The mode must be cleared before the reminder, the text and the arrow are drawn, or
            // they would erase pixels instead of painting them.
            paint.setXfermode(null);
            canvas.restoreToCount(savedLayer);
            paint.setColor(Color.WHITE);
            paint.setFakeBoldText(true);
            paint.setTextSize(DensityUtils.spToPx(getContext(), 16.0F));
            // Nothing is drawn here when the step has no hint, even if a reminder image was loaded
            // for it.
            if (!TextUtils.isEmpty(currentStep.hint)) {
                int margin = DensityUtils.dpToPx(getContext(), 10.0F);
                // Landscape drag steps put the reminder at the top-right. Press-key steps and
                // every portrait step put it at the bottom-left. Only other step types in
                // landscape draw the hint text 30 dp below the hole.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && (currentStep.stepType == GuideStep.STEP_TYPE_DRAG_MOVE_FROM || currentStep.stepType == GuideStep.STEP_TYPE_CONFIRM)) {
                    canvas.drawBitmap(reminderBitmap, getWidth() - reminderBitmap.getWidth(), margin, paint); //右上角
                } else if (currentStep.stepType == GuideStep.STEP_TYPE_PRESS_KEY
                        || getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    canvas.drawBitmap(reminderBitmap, 0, getHeight() - reminderBitmap.getHeight() - margin, paint); //左下角
                } else {
                    canvas.drawText(currentStep.hint, windowLocation[0], windowLocation[1] + highlightHeight + DensityUtils.dpToPx(getContext(), 30.0F), paint);
                }
            }

            if (directionBitmap != null) {
                canvas.save();
                // The angle runs from the highlight's top-left corner to the second point. atan2
                // keeps the quadrant, and dx == 0 gives ±π/2 rather than throwing. Example: dx 200
                // and dy 100 give atan2(100, 200) ≈ 0.464 rad ≈ 26.6°.
                float radians = (float) Math.atan2((float) (currentStep.pointY - windowLocation[1]),
                        (float) (currentStep.pointX - windowLocation[0]));
                // Rotating by the angle minus 90° lays the bitmap's height along the direction
                // line, and the offsets make its bottom-centre land exactly on (pointX, pointY).
                // Example: angle 0, a bitmap 40 wide and 60 high, and point (500, 300) give
                // translate(440, 320) and rotate(−90°), which maps the bitmap point (20, 60) to
                // (500, 300).
                if (currentStep.stepType == GuideStep.STEP_TYPE_CONFIRM) {
                    float x = currentStep.pointX - (float)Math.cos(radians) * directionBitmap.getHeight() - directionBitmap.getWidth() / 2f * (float)Math.sin(radians);
                    float y = currentStep.pointY - (float)Math.sin(radians) * directionBitmap.getHeight() + directionBitmap.getWidth() / 2f * (float)Math.cos(radians);
                    canvas.translate(x, y);

                    float degrees = radians * 180f / (float)Math.PI - 90f;
                    canvas.rotate(degrees);
                    MelvivanLog.info(LOG_TAG, "onDraw > move to, degree:%f; translate(%f, %f)", degrees, x, y);
                    // In portrait the arrow is shifted a further 10 dp along its own width axis
                    // and tilted 4° counterclockwise before it is drawn.
                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        canvas.translate(DensityUtils.dpToPx(getContext(), 10.0F), 0);
                        canvas.rotate(-4f);
                    }
                    canvas.drawBitmap(directionBitmap, 0, 0, paint);
                } else if (currentStep.stepType == GuideStep.STEP_TYPE_DRAG_MOVE_FROM) {
                    // The arrow starts at the hole's centre and moves out along the angle by half
                    // the hole's diagonal plus the arrow's height. Rotating by the angle plus 90°
                    // points the bitmap's top away from the centre, so its base sits on the
                    // half-diagonal circle. Example: a 60×80 hole has a half-diagonal of 50, and a
                    // 40-px-high arrow gives a length of 90, with its base 50 px out.
                    float x = highlightWidth / 2f + windowLocation[0];
                    float y = highlightHeight / 2f + windowLocation[1];

                    float length = (float) Math.sqrt(Math.pow(highlightWidth, 2) + Math.pow(highlightHeight, 2)) / 2f + directionBitmap.getHeight();

                    x = x + (float)Math.cos(radians) * length + directionBitmap.getWidth() / 2f * (float)Math.sin(radians);
                    y = y + (float)Math.sin(radians) * length - directionBitmap.getWidth() / 2f * (float)Math.cos(radians);
                    canvas.translate(x, y);

                    float degrees = radians * 180f / (float)Math.PI + 90f;
                    canvas.rotate(degrees);
                    MelvivanLog.debug(LOG_TAG,"onDraw > move from, degree:%f; translate(%f, %f)", degrees, x, y);
                    canvas.drawBitmap(directionBitmap, 0, 0, paint); //箭头方向
                }
                // Restores the transform saved above, so the rotation and translation do not carry
                // into later draws.
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
            // A new gesture always reaches onTouchEvent. Its later events do so only while the
            // previous call returned true, though ACTION_CANCEL is always passed on, and each
            // call's result becomes the new touchHandled.
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                touchHandled = true;
            }
            if(touchHandled || event.getAction() == MotionEvent.ACTION_CANCEL) {
                return touchHandled = onTouchEvent(event);
            }
        return touchHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates, which the hit tests compare against window positions.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressX = eventX;
                downX = eventX;
                pressY = eventY;
                downY = eventY;
                pressTime = System.currentTimeMillis();
                // isInHighlight also refreshes windowLocation. Only a press that starts inside the
                // hole begins a drag, and the target then receives this down event, the later
                // moves and the up.
                if(isInHighlight(event)){
                    dragging = true;
                    currentStep.target.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging){
                    currentStep.target.onTouchEvent(event);
                }
                MelvivanLog.debug(LOG_TAG, "action_up, drag:%s.", dragging);
                // The up clears dragging, so the next gesture must again start inside the hole.
                if (dragging || GestureUtils.isSwipeRight(eventX, eventY, downX, downY)){
                    if(dragging){
                        dragging = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging){
                    currentStep.target.onTouchEvent(event);
                    // When the confirm point is reached, handleDragMove returns false; that value
                    // becomes touchHandled and stops the rest of this gesture.
                    return handleDragMove(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                MelvivanLog.debug(LOG_TAG, "action_cancel, drag:%s.", dragging);
                break;
        }

        return true;
    }

    /**
     * Tests a confirm step's move against the drop zone. On a hit it reports the step, sends the
     * target a cancelled copy of the event so its own drag ends, and returns false; every other
     * case returns true.
     */
    public boolean handleDragMove(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(currentStep.stepType == GuideStep.STEP_TYPE_CONFIRM && isInNextTarget(event)){
                if (listener != null){
                    listener.onStepCompleted(GuideStep.STEP_TYPE_CONFIRM);
                }
                // obtain makes a copy, so the original move event keeps its action; the copy is
                // recycled once the target has handled it.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                currentStep.target.onTouchEvent(cancel);
                cancel.recycle();
                dragging = false;
                return false;
            }
        }
        return true;
    }

    public void notifyFinished(){
        if (listener != null){
            listener.onGuideFinished();
        }
    }

    /**
     * The hit zone is a square 2 × 15 dp wide with exclusive edges, centred half a hole plus 10 dp
     * to the right of and below the step point. Example: with 10 dp = 30 px and 15 dp = 45 px,
     * pointX 400 and a hole width of 100 give a centre x of 480, so x must lie strictly between
     * 435 and 525.
     */
    private boolean isInNextTarget(MotionEvent event){
        int margin = DensityUtils.dpToPx(getContext(), 15.0F);
        if (currentStep != null && currentStep.target != null){
            float eventX = event.getRawX();
            float eventY = event.getRawY();
            int dashPathWidth = DensityUtils.dpToPx(getContext(), 10.0F);
            int targetLeft = currentStep.pointX + highlightWidth / 2 + dashPathWidth;
            int targetTop = currentStep.pointY + highlightHeight / 2 + dashPathWidth;

            if(eventX > (targetLeft - margin) && eventX < (targetLeft + margin) && eventY > (targetTop - margin) && eventY < targetTop + margin){
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes windowLocation, then tests the touch against the hole's rectangle with all edges
     * exclusive; the circle's padding is not part of the hit box.
     */
    private boolean isInHighlight(MotionEvent event){
        if (currentStep != null && currentStep.target != null){
            float eventX = event.getRawX();
            float eventY = event.getRawY();
            currentStep.target.getLocationInWindow(windowLocation);
            if(eventX > windowLocation[0] && eventX < (windowLocation[0] + highlightWidth) && eventY > windowLocation[1] && eventY < (windowLocation[1] + highlightHeight)){
                return true;
            }
        }
        return false;
    }


    /**
     * One guide step. target is the view to highlight and forward touches to, and (pointX, pointY)
     * is the second point used for the confirm hole, the arrow angle and the drop zone. stepType
     * takes a STEP_TYPE constant, hint also gates the reminder, and highlightMode takes a
     * HIGHLIGHT_MODE constant. The enclosing view reads the private fields directly.
     */
    public class GuideStep{

        static final int STEP_TYPE_PRESS_KEY = 1;
        static final int STEP_TYPE_CONFIRM = 2;
        static final int STEP_TYPE_DRAG_MOVE_FROM = 3;
        static final int HIGHLIGHT_MODE_RECT = 1;
        static final int HIGHLIGHT_MODE_CIRCLE = 2;

        private View target;
        private int pointX;
        private int pointY;
        private int stepType;
        private String hint;
        private int highlightMode;
    }

    /**
     * In this class, onStepCompleted is called only with STEP_TYPE_CONFIRM from handleDragMove,
     * and onGuideFinished is called when showNext finds the queue empty or when notifyFinished
     * runs.
     */
    public interface GuideListener {
        void onStepCompleted(int stepType);
        void onGuideFinished();
    }
}
