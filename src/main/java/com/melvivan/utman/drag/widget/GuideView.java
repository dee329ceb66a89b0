package com.melvivan.utman.drag.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-screen highlight over an activity: the screen is covered in the background colour except
 * for a hole around the target view, and a custom guide view sits next to the target. A tap on it
 * reports to the callback and, with click-exit, removes it.
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        TOP, BOTTOM, LEFT_BOTTOM
    }

    public enum Shape {
        CIRCULAR, RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.BOTTOM;
    private Shape shape = Shape.RECTANGULAR;
    private int bgColor;
    private boolean onClickExit;
    private int offsetX;
    private int offsetY;
    private int radius;
    private OnClickCallback onClickCallback;
    private boolean prepared;

    private GuideView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnClickListener(v -> {
            if (onClickCallback != null) {
                onClickCallback.onClickedGuideView();
            }
            if (onClickExit) {
                hide();
            }
        });
    }

    /**
     * Measures where the target is and places the guide view next to it. It needs the target laid
     * out; show() calls it when it was not called before.
     */
    public GuideView prepare() {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        hole.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
        if (customGuideView != null) {
            customGuideView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int guideWidth = customGuideView.getMeasuredWidth();
            int guideHeight = customGuideView.getMeasuredHeight();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switch (direction) {
                case TOP:
                    params.leftMargin = (int) hole.centerX() - guideWidth / 2;
                    params.topMargin = (int) hole.top - guideHeight;
                    break;
                case LEFT_BOTTOM:
                    params.leftMargin = (int) hole.left - guideWidth;
                    params.topMargin = (int) hole.bottom;
                    break;
                default:
                    params.leftMargin = (int) hole.centerX() - guideWidth / 2;
                    params.topMargin = (int) hole.bottom;
                    break;
            }
            params.leftMargin += offsetX;
            params.topMargin += offsetY;
            if (customGuideView.getParent() == null) {
                addView(customGuideView, params);
            } else {
                customGuideView.setLayoutParams(params);
            }
        }
        prepared = true;
        return this;
    }

    public void show() {
        if (!prepared) {
            prepare();
        }
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (shape == Shape.CIRCULAR) {
            float r = Math.max(hole.width(), hole.height()) / 2;
            canvas.drawCircle(hole.centerX(), hole.centerY(), r, holePaint);
        } else {
            canvas.drawRoundRect(hole, radius, radius, holePaint);
        }
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        /**
         * context must be the activity whose window the guide covers.
         */
        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(Shape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            guideView.bgColor = bgColor;
            return this;
        }

        public Builder setOnClickExit(boolean onClickExit) {
            guideView.onClickExit = onClickExit;
            return this;
        }

        /**
         * Shifts the guide view by x and y pixels.
         */
        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        /**
         * Corner radius of a rectangular hole, in pixels.
         */
        public Builder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public Builder setOnClickCallback(OnClickCallback onClickCallback) {
            guideView.onClickCallback = onClickCallback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
