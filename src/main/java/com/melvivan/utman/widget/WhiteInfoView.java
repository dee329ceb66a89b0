/*
 * A settings-style row built from an inflated layout: a title, alert text, content text, an
 * optional end icon and an optional switch, with an arrow and top and bottom dividers painted in
 * onDraw. Its look comes from SettingItemView attributes read in the constructor, and the child
 * views are bound in onFinishInflate. A tap notifies the self-click listener, toggles the switch
 * if there is one and, when setData has supplied items, shows a list in a PopDownMenuWindow whose
 * WindowBgView points its arrow at the row. Picking an item dismisses the popup and reports its
 * position to the menu listener.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;

import java.util.ArrayList;

import me.jessyan.autosize.utils.ScreenUtils;

public class WhiteInfoView extends RelativeLayout {
    private static final String TAG = "WhiteInfoView";
    /**
     * Fallback for both the divider color and the arrow color when those attributes are absent.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#999999");

    private ImageView iconView, endIconView;
    private TextView nameView, alertView, contentView;
    private Switch switchView;
    private Drawable startDrawable, endDrawable, alertBackground;
    private String title, alertText, content;
    private boolean arrowVisible, topDividerVisible, bottomDividerVisible, switchVisible, switchChecked;
    private int arrowMargin, dividerColor, arrowColor, dividerWidth;
    private int arrowHeight;

    private Paint paint;
    private Path arrowPath;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private OnMenuItemSelectedListener menuItemListener;
    private OnSelfClickListener selfClickListener;
    /**
     * Bottom bound of the screen in screen coordinates. 0 means unset; isAboveAnchor then fills it
     * with the screen height and keeps that value.
     */
    private int screenBottCoordi;
    /**
     * The popup and its menu views are built on the first tap that has items. They are reused
     * afterwards until setData clears menuAdapter.
     */
    protected PopDownMenuWindow popupWindow;
    private WindowBgView menuBg;
    private RecyclerView menuList;
    private View menuView;
    private ArrayList<SimpleTextRvAdapter.Item> items;
    private SimpleTextRvAdapter menuAdapter;

    public void setOnSelfClickListener(OnSelfClickListener listener) {
        this.selfClickListener = listener;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.menuItemListener = listener;
    }

    public WhiteInfoView(Context context) {
        this(context, null);
    }

    public WhiteInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WhiteInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.white_info_view, this, true);
        // Values are read from the SettingItemView styleable, so this row takes those XML
        // attributes. The TypedArray is recycled only after every value has been copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, defStyleAttr, 0);
        startDrawable = typedArray.getDrawable(R.styleable.SettingItemView_item_start_drawable);
        endDrawable = typedArray.getDrawable(R.styleable.SettingItemView_item_end_drawable);
        alertBackground = typedArray.getDrawable(R.styleable.SettingItemView_item_alert_bg);
        title = typedArray.getString(R.styleable.SettingItemView_item_title);
        alertText = typedArray.getString(R.styleable.SettingItemView_item_alert_text);
        content = typedArray.getString(R.styleable.SettingItemView_item_content);
        arrowVisible = typedArray.getBoolean(R.styleable.SettingItemView_enable_arrow, false);
        topDividerVisible = typedArray.getBoolean(R.styleable.SettingItemView_enable_top_divider, false);
        bottomDividerVisible = typedArray.getBoolean(R.styleable.SettingItemView_enable_bottom_divider, false);
        switchVisible = typedArray.getBoolean(R.styleable.SettingItemView_enable_switch, false);
        switchChecked = typedArray.getBoolean(R.styleable.SettingItemView_item_switch_on, false);
        arrowMargin = typedArray.getDimensionPixelOffset(R.styleable.SettingItemView_arrow_marginEnd, DensityUtils.dp(6));
        dividerColor = typedArray.getColor(R.styleable.SettingItemView_divider_color, DEFAULT_COLOR);
        arrowColor = typedArray.getColor(R.styleable.SettingItemView_arrow_color, DEFAULT_COLOR);
        dividerWidth = typedArray.getDimensionPixelOffset(R.styleable.SettingItemView_divider_width, DensityUtils.dp(1));
        typedArray.recycle();
        // The chevron height follows the margin. For example, a margin of 18px gives (int)(18 *
        // 5/3) = 30px.
        arrowHeight = (int) (arrowMargin * (5.f / 3));
        arrowPath = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips onDraw by default; without this the arrow and dividers would never be
        // painted.
        setWillNotDraw(false);
        setOnClickListener(view -> showMenu(view));
    }

    private void showMenu(View view) {
        // Order on every tap: the self-click listener first, then the switch, then the menu. A row
        // with no items and no switch only notifies the listener.
        dispatchSelfClick(view);
        if (switchView != null) {
            // performClick toggles the switch, which fires its checked listener and so reaches
            // dispatchCheckedChanged. This happens even when the switch is GONE, since only its
            // existence is checked.
            switchView.performClick();
        }
        if (items != null && (items.size() > 0)) {
            int pw, ph;
            // On reuse the size comes from the menu view's laid-out size. The adapter is told to
            // rebind because the list it shows may have changed in place.
            if (popupWindow != null && menuView != null && menuAdapter != null) {
                ph = menuView.getHeight();
                pw = menuView.getWidth();
                menuAdapter.notifyDataSetChanged();
            } else {
                menuView = LayoutInflater.from(getContext()).inflate(R.layout.keys_map_menu, null);
                menuBg = menuView.findViewById(R.id.km_menu_bg);
                menuBg.setStroked(true);
                menuBg.setBgColor(getContext().getResources().getColor(R.color.dev_fw_ver_change_popup_window_bg));
                menuList = menuView.findViewById(R.id.km_menu_listv);
                menuList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
                menuAdapter = new SimpleTextRvAdapter(getContext(), items, 8, 24,
                        getResources().getDimensionPixelOffset(R.dimen.device_info_pop_up_win_text_size), 48, Gravity.START);
                menuAdapter.setOnItemClickListener((position) -> dispatchMenuItemSelected(position));
                menuList.setAdapter(menuAdapter);
                // measure(0, 0) passes UNSPECIFIED specs for both axes, so the menu reports its
                // natural size. 2dp is then added to each dimension to give the popup's width and
                // height.
                menuView.measure(0, 0);
                pw = DensityUtils.dp(2) + menuView.getMeasuredWidth();
                ph = DensityUtils.dp(2) + menuView.getMeasuredHeight();
                popupWindow = new PopDownMenuWindow(menuView, pw, ph, true);
            }

            // The same 0.5dp gap is used both in the fit test and as the drop-down's vertical
            // offset, so the two agree.
            int anchorVertOffset = DensityUtils.dp(0.5f);
            // If the menu would run past the screen bottom, the bubble's arrow moves to its bottom
            // and the list gets a bottom margin of the arrow height so items stay clear of it.
            // Otherwise that margin goes on top.
            if (isAboveAnchor(ph, anchorVertOffset)) {
                menuBg.setArrowDirection(WindowBgView.ARROW_BOTTOM);
                ((FrameLayout.LayoutParams) menuList.getLayoutParams()).setMargins(0, 0, 0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height));
            } else {
                menuBg.setArrowDirection(WindowBgView.ARROW_TOP);
                ((FrameLayout.LayoutParams) menuList.getLayoutParams()).setMargins(0,
                        getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height), 0, 0);
            }
            // The x offset is four fifths of the spare width: a 1000px row and a 300px menu give 4
            // * 700 / 5 = 560px. A menu wider than the row gives a negative offset.
            popupWindow.showAsDropDown(this, (int) (4.f * (getWidth() - pw) / 5), anchorVertOffset, Gravity.CENTER);
        }
    }

    private void dispatchMenuItemSelected(int position) {
        // The popup is dismissed before the listener runs. popupWindow is non-null here because
        // the adapter that calls this is created together with it.
        popupWindow.dismiss();
        if (menuItemListener != null) {
            menuItemListener.onItemSelected(position);
        }
    }

    public interface OnMenuItemSelectedListener {
        void onItemSelected(int position);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setCheck(boolean on) {
        // Needs the switch bound by onFinishInflate. A change made here also fires the switch's
        // listener, so the checked listener hears about it.
        switchView.setChecked(on);
    }

    public void setEndDrawable(Drawable drawable) {
        // Before the end icon is bound this does nothing and the drawable is dropped.
        if (endIconView != null) {
            endIconView.setImageDrawable(drawable);
            endIconView.setVisibility(VISIBLE);
        }
    }

    public void setData(ArrayList<SimpleTextRvAdapter.Item> list) {
        this.items = list;
        // Clearing the adapter makes the next tap build a new menu view, adapter and popup for the
        // new list instead of reusing the old ones.
        this.menuAdapter = null;
    }

    public interface OnSelfClickListener {
        void onSelfClicked(View view);
    }

    protected void dispatchSelfClick(View view) {
        if (selfClickListener != null) {
            selfClickListener.onSelfClicked(view);
        }
    }

    public void setScreenBottCoordi(int coordi) {
        // Any value above 0 is used as-is as the bottom bound in the fit test.
        this.screenBottCoordi = coordi;
    }

    public int getScreenBottCoordi() {
        return screenBottCoordi;
    }

    // True when the popup would not fit below this view on screen.
    private boolean isAboveAnchor(int popupHeight, int anchorVertOffset) {
        int[] location = new int[2];
        int y;
        this.getLocationOnScreen(location);
        // Zero or negative means unset. The screen height is cached then, so later calls skip the
        // lookup.
        if (screenBottCoordi > 0) {
            y = screenBottCoordi;
        } else {
            y = ScreenUtils.getScreenSize(this.getContext())[1];
            screenBottCoordi = y;
        }
        MelvivanLog.info(TAG, "isAboveAnchor, bott(%d + %d + %d) screen height:%d.",
                this.getHeight(), location[1], popupHeight, y);
        // Worked case in screen pixels: top 1500, height 100, popup 400, gap 1 and a 1920px bound
        // give 2001 >= 1920, so it returns true. Reaching the bound exactly also counts as not
        // fitting.
        return location[1] + this.getHeight() + popupHeight + anchorVertOffset >= y;
    }

    public void setArrowVisible(boolean visible) {
        // Redraws only when the value changes; the condition is the same as visible !=
        // arrowVisible.
        if ((visible && !arrowVisible) || (!visible && arrowVisible)) {
            arrowVisible = visible;
            invalidate();
        }
    }

    public void setContent(String content) {
        // Null and unchanged text are ignored. Before the content view is bound the call is
        // ignored as well, and the attribute value stays in place.
        if (content != null && contentView != null && !TextUtils.equals(content, this.content)) {
            this.content = content;
            contentView.setText(content);
        }
    }

    public float getContentTextSize() {
        // Text size in pixels; needs the content view bound.
        return contentView.getTextSize();
    }

    public int getContentWidth() {
        // Returns 0 until the row has been laid out.
        return contentView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up here, not in the constructor. Until this runs every view field
        // is null, which the null checks in the setters and in onDraw depend on.
        iconView = findViewById(R.id.item_icon_iv);
        nameView = findViewById(R.id.item_name_tv);
        alertView = findViewById(R.id.item_alert_tv);
        contentView = findViewById(R.id.item_content_tv);
        switchView = findViewById(R.id.item_switch);
        endIconView = findViewById(R.id.iv_end);
        if (switchView != null) {
            if (switchVisible) {
                switchView.setVisibility(VISIBLE);
                switchView.setChecked(switchChecked);
            } else {
                switchView.setVisibility(GONE);
            }
            // The listener is attached whether or not the switch is visible, so toggles caused by
            // tapping the row are still reported.
            switchView.setOnCheckedChangeListener((compoundButton, b) -> dispatchCheckedChanged(compoundButton, b));
        }
        // Texts, the end icon and the alert background are applied only when all three text views
        // exist; otherwise super.onFinishInflate is skipped too.
        if (nameView != null && alertView != null && contentView != null) {
            if (endDrawable != null) {
                endIconView.setVisibility(VISIBLE);
                endIconView.setImageDrawable(endDrawable);
            } else {
                endIconView.setVisibility(GONE);
            }
            nameView.setText(title);
            alertView.setText(alertText);
            contentView.setText(content);
            // The alert background is applied only when there is alert text, so an empty alert
            // shows no background.
            if (!TextUtils.isEmpty(alertText)) {
                alertView.setBackground(alertBackground);
            }
            super.onFinishInflate();
        }
    }

    private void dispatchCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(compoundButton, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowVisible && contentView != null) {
            ConstraintLayout.LayoutParams iconParam = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            ConstraintLayout.LayoutParams contentParam = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            // To make room for the arrow, the content's end margin becomes twice the arrow margin
            // plus the icon's start margin.
            contentParam.setMarginEnd(arrowMargin * 2 + iconParam.getMarginStart());
            contentView.setLayoutParams(contentParam);

            paint.setStrokeWidth(DensityUtils.dp(3));
            paint.setColor(arrowColor);
            arrowPath.reset();
            // The chevron points at the end edge, inset by the icon's start margin. With width
            // 1000, height 120, margin 18, arrow height 30 and inset 30, its points are (952, 45),
            // (970, 60) and (952, 75).
            arrowPath.moveTo(getWidth() - arrowMargin - iconParam.getMarginStart(), (float) getHeight() / 2 - (float) arrowHeight / 2);
            arrowPath.lineTo(getWidth() - iconParam.getMarginStart(), (float) getHeight() / 2);
            arrowPath.lineTo(getWidth() - arrowMargin - iconParam.getMarginStart(), (float) getHeight() / 2 + (float) arrowHeight / 2);
            canvas.drawPath(arrowPath, paint);
        }
        // The shared paint is switched to the divider width and color here, since the arrow branch
        // left it at 3dp and the arrow color.
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);
        if (topDividerVisible) {
            // Each line sits one divider width in from its edge. A stroke is centered on its line,
            // so a 3px divider at y 3 covers y 1.5 to 4.5.
            canvas.drawLine(0, dividerWidth, getWidth(), dividerWidth, paint);
        }
        if (bottomDividerVisible) {
            canvas.drawLine(0, getHeight() - dividerWidth, getWidth(), getHeight() - dividerWidth, paint);
        }
    }

}
