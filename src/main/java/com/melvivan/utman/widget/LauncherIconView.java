/*
 * Shows an image either through ImageView's own square drawing or, for any other shape type, as a
 * disc filled by a BitmapShader, and draws a mask over it that shows progress. Image setters pass
 * through updateBitmap, which turns the drawable into a bitmap and trims transparent margins, then
 * updateShader, which fits a centre-cropping shader into the padded square. onSizeChanged calls
 * updateBounds, which works out the centre, radius and rectangles that onDraw reads.
 * setProgressAnimated chains animatePulse, animateProgress and animateRipple; each animator writes
 * a field and calls invalidate. In circle mode applyShape must run before updateShader can do any
 * work, and calls made earlier are held in pendingUpdate.
 */
package com.melvivan.utman.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.melvivan.base.utils.BitmapUtils;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

public class LauncherIconView extends AppCompatImageView {

    //形状类型
    protected static final int SHAPE_CIRCLE = 1;
    protected static final int SHAPE_SQUARE = 2;
    private final int defaultMode = SHAPE_SQUARE;
    /**
     * Set when updateShader runs before applyShape; applyShape then runs the deferred update once.
     */
    private boolean pendingUpdate;
    /**
     * When false, onDraw returns after the image and the pulse overlay, so no mask is drawn.
     */
    private boolean drawEnabled = true;
    private final int defaultSize = 168;
    /**
     * The only scale type accepted in circle mode, and the value getScaleType always reports.
     */
    private final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    /**
     * Radius of the mask disc and wedge; updateBounds overwrites it whenever it runs with a known
     * size.
     */
    private int radius;
    /**
     * Width of the red selection ring and the start value of the pulse; zero skips the pulse.
     */
    private int strokeWidth;
    private int maskColor;

    private long animDuration;//动画时长
    private Paint paint; //画笔
    private Paint bitmapPaint;

    private boolean forceSquare;//强制正方形
    /**
     * Kept in 0..100; the mask wedge sweeps 360 - progress * 3.6 degrees.
     */
    private float progress;
    /**
     * Cached size; onSizeChanged zeroes both so updateBounds reads them again.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Built lazily from centre and radius; setters null it to force a rebuild on the next draw.
     */
    private RectF arcBounds;//绘制圆弧的矩形
    private int centerX;
    private int centerY;
    /**
     * Held here instead of in View's selected state; drawStatic reads it for the red ring.
     */
    private boolean selected;

    private ValueAnimator pulseAnimator;
    private ValueAnimator progressAnimator;
    private int pulseAlpha = 0;
    /**
     * Added to the mask radius in drawStatic; the pulse animates it from strokeWidth down to 0.
     */
    private float pulseOffset;
    /**
     * Half the view's diagonal, and the end value of the ripple animation.
     */
    private float maxRadius;
    private float rippleRadius;

    private int shapeType;
    /**
     * Corner radius of the pulse overlay in square mode; defaults to 8dp.
     */
    private int cornerRadius;
    //图标相关成员变量
    private Bitmap bitmap;
    private BitmapShader shader;
    private Matrix shaderMatrix;
    private ColorFilter colorFilter;
    /**
     * Set only by applyShape, so in square mode updateShader never gets past its first check.
     */
    private boolean setupDone;

    // Draw
    private float shaderRadius;
    /**
     * Rectangle covering the whole view around the padded centre; the pulse overlay fills it in
     * square mode.
     */
    private RectF squareBounds;
    /**
     * The padded square the circular image is drawn in; created by applyShape and refilled by
     * updateShader.
     */
    private RectF bounds;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Filled behind the image only in circle mode; TRANSPARENT turns it off.
     */
    private int circleBackgroundColor = Color.TRANSPARENT;

    public LauncherIconView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public LauncherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LauncherIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes into fields and creates both paints. The TypedArray is recycled
     * in finally even if a read throws.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // The platform medium animation time sets the ripple duration.
        animDuration = getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LauncherIconView);
        try {
            progress = typedArray.getInteger(R.styleable.LauncherIconView_progress, 0);
            strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.LauncherIconView_wifiStrokeWidth, 2);
            // Default mask is black at alpha 180 of 255.
            maskColor = typedArray.getColor(R.styleable.LauncherIconView_wifiMaskColor, Color.argb(180, 0, 0, 0));
            forceSquare = typedArray.getBoolean(R.styleable.LauncherIconView_forceSquare, false);
            shapeType = typedArray.getInt(R.styleable.LauncherIconView_liv_shape_type, SHAPE_SQUARE);
            cornerRadius = typedArray.getDimensionPixelOffset(R.styleable.LauncherIconView_liv_corner_radius, DensityUtils.dp2px(8.0f));
            paint = new Paint();
            paint.setColor(maskColor);
            paint.setAntiAlias(true);
            bitmapPaint = new Paint();
        } finally {
            typedArray.recycle();
        }
        // Only non-square shapes get the circular setup, so square views leave setupDone false.
        if (shapeType != SHAPE_SQUARE) {
            applyShape();
        }
    }

    /**
     * Computes the mask geometry from the current size. It does nothing until the view has a
     * non-zero width and height.
     */
    private void updateBounds() {
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        if (viewHeight == 0) {
            viewHeight = getHeight();
        }
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (shapeType != SHAPE_SQUARE) {
            // Circle mode uses half the smaller padded side; for example 168x168 with 8px padding
            // all round gives (168 - 16) / 2 = 76.
            radius = Math.min(viewWidth - getPaddingStart() - getPaddingEnd(), viewHeight - getPaddingTop() - getPaddingBottom()) / 2;
        } else {
            // Square mode uses the larger side divided by sin 45°: 168 / 0.7071 ≈ 237, which is
            // more than the half diagonal (about 119), so the wedge reaches past every corner.
            radius = (int) (Math.max(viewWidth, viewHeight) / Math.sin(Math.PI / 4));
        }

        // This is the centre of the padded area, e.g. width 168 with left padding 8 and right
        // padding 0 gives 80 + 8 = 88.
        centerX = (int) ((viewWidth - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft());
        centerY = (int) ((viewHeight - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop());
        // Example: 168x168 gives sqrt(56448) * 0.5 ≈ 118.8. The value is kept until onSizeChanged
        // clears it.
        if (maxRadius == 0) {
            maxRadius = (float) (Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight) * 0.5);
        }

        if (arcBounds == null) {
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }

        if (squareBounds == null) {
            // The halves use integer division, so an odd width loses half a pixel on each side.
            squareBounds = new RectF(centerX - viewWidth / 2, centerY - viewHeight / 2, centerX + viewWidth / 2, centerY + viewHeight / 2);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Square mode lets ImageView draw the drawable. Circle mode draws the optional background
        // disc, then the shader-filled disc.
        if (shapeType == SHAPE_SQUARE) {
            super.onDraw(canvas);
        } else {
            // paint is shared with the mask, so its colour is set back to maskColor after the
            // background is drawn.
            if (circleBackgroundColor != Color.TRANSPARENT) {
                paint.setColor(circleBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), shaderRadius, paint);
                paint.setColor(maskColor);
            }
            if (bitmap != null) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), shaderRadius, bitmapPaint);
            }
        }

        // While the pulse alpha is non-zero, a white overlay is drawn in place of the mask, and
        // the method returns early.
        if (pulseAlpha != 0) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(pulseAlpha);
            paint.setStyle(Paint.Style.FILL);
            if (shapeType == SHAPE_SQUARE) {
                canvas.drawRoundRect(squareBounds, cornerRadius, cornerRadius, paint);
            } else {
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
            paint.setColor(maskColor);
            return;
        }
        if (!drawEnabled) {
            return;
        }
        // At zero progress the whole mask disc is drawn. Any other value draws a wedge.
        if (progress == 0) {
            drawStatic(canvas);
            return;
        }
        drawArcProgress(canvas);
    }

    /**
     * Draws the unfinished part as a pie wedge (useCenter true). Canvas angles run clockwise from
     * 3 o'clock, so -90 is 12 o'clock. For progress 25 the start is 0 and the sweep is 270, which
     * leaves the top-right quarter clear. At 100 the sweep is 0.
     */
    private void drawArcProgress(Canvas canvas) {
        // A setter may have nulled arcBounds since the last updateBounds, so it is rebuilt from
        // the current centre and radius.
        if (arcBounds == null) {
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
        canvas.drawArc(arcBounds, -90 + progress * 3.6f, 360 - progress * 3.6f, true, paint);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        setScaleX(selected ? 1.15f : 1f);
        setScaleY(selected ? 1.15f : 1f);
        invalidate();
    }

    /**
     * Draws the full mask disc, enlarged by pulseOffset. In circle mode a selected view also gets
     * a red ring strokeWidth wide. paint is reset to FILL and maskColor because the wedge drawing
     * reuses it.
     */
    private void drawStatic(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius + pulseOffset, paint);
        if (selected && shapeType == SHAPE_CIRCLE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.RED);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(maskColor);
        }
    }

    /**
     * With a zero strokeWidth there is nothing to pulse, so progress animates straight from 0 to
     * the target. A target of 0 just stops here.
     */
    private void animatePulse(final int target) {
        if (strokeWidth == 0) {
            if (target > 0) {
                animateProgress(0f, target);
            }
            return;
        }
        // Only one pulse animator writes pulseOffset at a time.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // pulseOffset shrinks from strokeWidth to 0 over the short animation time. The progress
        // animation starts only when the pulse ends.
        pulseAnimator = ValueAnimator.ofFloat(strokeWidth, 0);
        pulseAnimator.setInterpolator(new DecelerateInterpolator());
        pulseAnimator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        pulseAnimator.addUpdateListener(animation -> onPulseUpdate(animation));
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (target > 0) {
                    animateProgress(0f, target);
                }
            }
        });
        pulseAnimator.start();
    }

    private void onPulseUpdate(ValueAnimator animator) {
        // ofFloat animators report a boxed Float, so the cast is needed.
        pulseOffset = (float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Animates progress from start to end over 13 seconds with deceleration. reversed is true when
     * start > end, and a reversed run never starts the ripple.
     */
    private void animateProgress(float start, final float end) {
        final boolean reversed = start > end;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(start, end);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(13000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // Values of exactly 0 or 100 do not cause a redraw from this listener.
                if (0 < progress && progress < 100) {
                    invalidate();
                } else if (progress == 100 && !reversed) {
                    animateRipple();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Stops any progress animation, then grows rippleRadius from 0 to maxRadius over the medium
     * animation time.
     */
    private void animateRipple() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        ValueAnimator rippleAnimator = ValueAnimator.ofFloat(0, maxRadius);
        rippleAnimator.setInterpolator(new DecelerateInterpolator());
        rippleAnimator.setDuration(animDuration);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rippleRadius = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        rippleAnimator.start();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Nulling arcBounds makes drawArcProgress rebuild the rectangle on the next frame.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        arcBounds = null;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * A radius set here lasts only until the next size change, because updateBounds computes it
     * again.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        arcBounds = null;
        invalidate();
    }

    public int getMaskColor() {
        return maskColor;
    }

    /**
     * paint holds the mask colour between draws, so it is updated here as well as the field.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        paint.setColor(this.maskColor);
        invalidate();
    }

    /**
     * Truncates the float, e.g. 42.7 is returned as 42.
     */
    public int getProgress() {
        return (int) progress;
    }

    public void setProgress(int progress) {
        setProgressAnimated(progress, true);
    }

    /**
     * Clamps to 0..100 first, so 150 becomes 100 and -5 becomes 0. An animated value below 100
     * resets progress to 0, pulses, then animates up. An animated 100 clears the mask at once and
     * starts the ripple. Without animation both animators are cancelled and the value is applied
     * directly.
     */
    public void setProgressAnimated(int progress, boolean animate) {
        int p = Math.min(Math.max(progress, 0), 100);
        if (p != 100 && animate) {
            this.progress = 0f;
            animatePulse(p);
        } else if (p == 100 && animate) {
            this.progress = 100f;
            animateRipple();
        } else {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            this.progress = p;
            if (this.progress == 0) {
                // Clears any leftover pulse growth so the static disc is drawn at its base radius.
                pulseOffset = 0;
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (forceSquare) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width == 0) width = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, width);
        }
    }

    /**
     * Outlines the view as a rounded rectangle with a radius of half the width of the padded
     * square, which gives the same circle the image is drawn in.
     */
    @RequiresApi(api = 21)
    private class RoundOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            Rect bounds = new Rect();
            computeBounds().roundOut(bounds);
            outline.setRoundRect(bounds, bounds.width() / 2.0f);
        }
    }

    /**
     * Sets CENTER_CROP through super, which bypasses this class's override, marks setup as done,
     * runs any deferred shader update, and creates the bounds rectangle and the matrix.
     */
    private void applyShape() {
        super.setScaleType(ScaleType.CENTER_CROP);
        setupDone = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new RoundOutlineProvider());
        }

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }

        bounds = new RectF();
        shaderMatrix = new Matrix();
    }

    /**
     * The filter is stored here and applied only to bitmapPaint for the circular image; it is not
     * passed to ImageView. Setting the same instance again does nothing.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        updateColorFilter();
        invalidate();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    /**
     * Always reports CENTER_CROP, whatever value was set.
     */
    @Override
    public ImageView.ScaleType getScaleType() {
        return defaultScaleType;
    }

    /**
     * In circle mode only CENTER_CROP is accepted and anything else throws. CENTER_CROP itself is
     * not passed on, because applyShape has already set it.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // shapeType is still 0 while the parent constructor runs.
        if (shapeType == SHAPE_SQUARE || shapeType == 0) {
            super.setScaleType(scaleType);
            return;
        }

        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = 0;
        viewHeight = 0;
        maxRadius = 0;
        arcBounds = null;
        squareBounds = null;
        updateBounds();
        updateShader();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    /**
     * Each image setter lets ImageView store the drawable, then rebuilds the bitmap and shader
     * from getDrawable().
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    /**
     * bitmapPaint is created in initAttributes. A filter set before then is only stored, and
     * updateShader applies it later.
     */
    private void updateColorFilter() {
        if (bitmapPaint != null) bitmapPaint.setColorFilter(colorFilter);
    }

    public void setCircleBackgroundColor(@ColorInt int color) {
        if (color == circleBackgroundColor) {
            return;
        }
        circleBackgroundColor = color;
        invalidate();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A ColorDrawable is drawn into 2x2 pixels. Any
     * other drawable is drawn at its intrinsic size, and a size of zero or less makes createBitmap
     * throw, which is caught and turned into null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Square mode drops the bitmap because ImageView draws the image itself. Circle mode scans the
     * middle row and the middle column for the first pixel with alpha above 15. For example, if
     * the first such pixel is at column 10, minx becomes 11; a row with no such pixel leaves the
     * value at 0.
     */
    private void updateBitmap() {
        if (shapeType == SHAPE_SQUARE) {
            bitmap = null;
        } else {
            bitmap = drawableToBitmap(getDrawable());
            int minx = 0;
            int miny = 0;
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Find the first non-transparent pixel along the middle row and column
                for (int i = 0; i < bitmap.getWidth(); i++) {
                    int color = bitmap.getPixel(i, bitmap.getHeight() / 2);
                    // Takes the top byte as alpha, e.g. 0x80FFFFFF gives 128.
                    int a = (color & 0xff000000) >>> 24;
                    if (a > 15) {
                        minx = i + 1;
                        break;
                    }
                }
                for (int i = 0; i < bitmap.getHeight(); i++) {
                    int color = bitmap.getPixel(bitmap.getWidth() / 2, i);
                    int a = (color & 0xff000000) >>> 24;
                    if (a > 15) {
                        miny = i + 1;
                        break;
                    }
                }
                // A crop happens only when either margin is larger than half a dp converted to
                // pixels. The bitmap is then replaced by BitmapUtils.cropCenter's result for those
                // margins.
                int threshold = DensityUtils.dp2px(0.5f);
                if (minx > threshold || miny > threshold) {
                    bitmap = BitmapUtils.cropCenter(bitmap, minx, miny);
                }
            }
        }
        updateShader();
    }

    /**
     * Rebuilds the shader paint and its geometry from the current bitmap and size. Before
     * applyShape it only records a pending update.
     */
    private void updateShader() {
        if (!setupDone) {
            pendingUpdate = true;
            return;
        }

        // The view has no size before layout; onSizeChanged calls this method again once it does.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        // Without a bitmap this only redraws, and onDraw then skips the image.
        if (bitmap == null) {
            invalidate();
            return;
        }

        // CLAMP repeats the edge pixels wherever the matrix leaves the bitmap short of the disc.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        bounds.set(computeBounds());
        shaderRadius = Math.min((bounds.height() / 2f), (bounds.width() / 2f));

        updateColorFilter();
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Returns the largest square centred in the padded area. For example, 200x150 with no padding
     * gives side 150, left 25 and top 0.
     */
    private RectF computeBounds() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int sideLength = Math.min(availableWidth, availableHeight);

        float left = getPaddingLeft() + (availableWidth - sideLength) / 2f;
        float top = getPaddingTop() + (availableHeight - sideLength) / 2f;

        return new RectF(left, top, left + sideLength, top + sideLength);
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // Use matrix to correctly crop center of image with different view bounds from image size.
        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
        // height and shifted in x. For example, a 200x100 bitmap in a 100x100 square gets scale 1
        // and dx -50, so the middle half of the bitmap shows.
        if (bitmapWidth * bounds.height() > (bounds.width() * bitmapHeight)) {
            scale = bounds.height() / (float) bitmapHeight;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The shifts are rounded to whole pixels by adding 0.5 and truncating, then offset by the
        // square's top-left corner so the image sits inside the padding.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + bounds.left, (int) (dy + 0.5f) + bounds.top);

        shader.setLocalMatrix(shaderMatrix);
    }

}
