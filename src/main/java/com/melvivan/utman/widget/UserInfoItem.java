/*
 * Shows one key/value row: the constructor inflates the row's children into this layout and reads
 * colours, flags, key, value text and value drawable from XML attributes. onFinishInflate looks up
 * the children and shows either the value text or the value image, and the setValue overloads
 * switch between them afterwards. onSizeChanged sizes a chevron arrow from the content height.
 * onDraw paints that arrow only while the row is clickable, which is why setClickable forces a
 * redraw, and then paints the optional top and bottom separator lines.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

public class UserInfoItem extends RelativeLayout {
    private static final String logTag = UserInfoItem.class.getSimpleName();

    /**
     * Colour for the separators; defaults to opaque grey 0xffcccccc when the attribute is absent.
     */
    private int separatorColor;
    private int arrowColor;
    /**
     * Arrow size in pixels, set in onSizeChanged and zero until the first size change.
     */
    private int arrowHeight;
    private int arrowWidth;

    /**
     * Top separator defaults to hidden and the bottom one defaults to shown.
     */
    private boolean showTopLine;
    private boolean showBottomLine;

    private Path arrowPath;
    private Paint paint;

    private ImageView valueImage;
    private TextView valueText;
    private TextView keyText;

    private String key;
    private String value;
    private Drawable valueDrawable;

    public UserInfoItem(Context context) {
        this(context, null);
    }

    public UserInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this layout as root and attachToRoot true adds the row's children
        // directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.user_info_item, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserInfoItem, defStyleAttr, 0);

        // Each lookup uses a fixed index into the UserInfoItem styleable array, so the indices
        // must follow that array's order.
        separatorColor = ta.getColor(5, 0xffcccccc);
        arrowColor = ta.getColor(0, 0xff888888);

        showTopLine = ta.getBoolean(2, false);
        showBottomLine = ta.getBoolean(1, true);

        key = ta.getString(4);
        value = ta.getString(6);

        valueDrawable = ta.getDrawable(3);

        ta.recycle();
        MelvivanLog.info(logTag, "constructor, key:%s; separator:%x.", key, separatorColor);

        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        arrowPath = new Path();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Forces onDraw to run again so the arrow is added or removed to match the new state.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Arrow height is the content height divided by 3.5; for example, a 140 px row with no
        // padding gives 40 px high and 24 px wide.
        arrowHeight = (int)((getHeight()-getPaddingBottom()-getPaddingTop())/3.5f);
        arrowWidth = (int)(arrowHeight*0.6f);
        MelvivanLog.info(logTag, "onSizeChanged, h:%d, arrow w:%d.", getHeight(), arrowWidth);
    }

    @Override
    protected void onFinishInflate() {
        valueImage = findViewById(R.id.img_value);
        valueText = findViewById(R.id.text_value);
        keyText = findViewById(R.id.key);

        // An empty key leaves the text that the inflated layout already supplies.
        if(!TextUtils.isEmpty(key)) {
            keyText.setText(key);
        }

        // A drawable takes priority: when one was given, the value text is hidden even if a value
        // string was also set.
        if(valueDrawable == null) {
            valueText.setVisibility(View.VISIBLE);
            valueText.setText(TextUtils.isEmpty(value) ? "" : value);
            valueImage.setVisibility(View.GONE);
        } else {
            valueImage.setVisibility(View.VISIBLE);
            valueImage.setImageDrawable(valueDrawable);
            valueText.setVisibility(View.GONE);
        }

        super.onFinishInflate();
    }

    /**
     * 设置用户信息项的值
     * @param resID 值资源ID
     */
    public void setValue(int resID) {
        // Throws if the id is not a string resource.
        setValue(getContext().getString(resID));
    }

    /**
     * 设置用户信息项的值
     * @param value 值
     */
    public void setValue(String value) {
        // Null or empty strings are ignored entirely, so the current text or image stays as it is.
        if(!TextUtils.isEmpty(value)) {
            this.value = value;
            valueDrawable = null;

            valueText.setVisibility(View.VISIBLE);
            valueText.setText(TextUtils.isEmpty(this.value) ? "" : this.value);
            valueImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置用户信息项的值
     * @param valueDrawable 值图片
     */
    public void setValue(Drawable valueDrawable) {
        // The field is always overwritten, but the views only change for a non-null drawable, so
        // passing null leaves the image showing.
        this.valueDrawable = valueDrawable;

        if(valueDrawable != null) {
            valueImage.setVisibility(View.VISIBLE);
            valueImage.setImageDrawable(this.valueDrawable);
            valueText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arrow is drawn only for clickable rows; isClickable reflects setClickable or any
        // click listener that enabled it.
        if(isClickable()) {
            LayoutParams params = (LayoutParams) keyText.getLayoutParams();
            View view = valueImage.getVisibility() == VISIBLE ? valueImage : valueText;
            LayoutParams vParams = (LayoutParams) view.getLayoutParams();

            // Reserves room for the arrow: the visible value view's end margin becomes the key's
            // start margin plus twice the arrow width, e.g. 16 + 2×24 = 64 px.
            vParams.setMarginEnd(params.getMarginStart()+arrowWidth*2);
            view.setLayoutParams(vParams);

            paint.setStrokeWidth(DensityUtils.dp2pix(2f));
            paint.setColor(arrowColor);

            arrowPath.reset();
            // Chevron whose tip sits the key's start margin in from the right edge at mid-height,
            // with both arms one arrow width to the left and half the arrow height above and
            // below.
            arrowPath.moveTo(getWidth()-arrowWidth-params.getMarginStart(), getHeight()/2f-arrowHeight/2f);
            arrowPath.lineTo(getWidth()-params.getMarginStart(), getHeight()/2f);
            arrowPath.lineTo(getWidth()-arrowWidth-params.getMarginStart(), getHeight()/2f+arrowHeight/2f);
            canvas.drawPath(arrowPath, paint);
        }

        // The stroke is centred on the line, so offsetting by one stroke width keeps both
        // separators inside the view's bounds.
        float sw = DensityUtils.dp2pix(1f);
        paint.setStrokeWidth(sw);
        paint.setColor(separatorColor);
        if(showTopLine) {
            canvas.drawLine(0, sw, getWidth(), sw, paint);
        }

        if(showBottomLine) {
            canvas.drawLine(0, getHeight()-sw, getWidth(), getHeight()-sw, paint);
        }
    }
}
