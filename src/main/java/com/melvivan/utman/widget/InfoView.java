/*
 * Shows a settings-style row: an icon, a name, an alert badge, content text, an optional switch,
 * an end icon, an optional chevron and optional top and bottom dividers. The constructor reads
 * SettingItemView attributes into fields, onFinishInflate finds the child views and pushes those
 * values into them, and onDraw paints the chevron and dividers. Any click on the row notifies the
 * self-click listener, toggles the switch and, when menu items are set, shows a dropdown popup.
 * The popup is built lazily, placed above or below the row depending on the space left on screen,
 * and reports the picked position.
 */
package com.melvivan.utman.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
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

public class InfoView extends RelativeLayout {
    private static final String logTag = "InfoView";
    /**
     * Fallback colour for both the divider lines and the chevron when the attributes don't set
     * them.
     */
    private static final int defaultTextColor = Color.parseColor("#999999");
    /**
     * attrs
     */
    private Drawable iconDrawable;
    private Drawable endDrawable;
    private String nameText;
    private String alertText;
    private String contentText;
    private boolean arrowVisible;
    private boolean showTopLine;
    private boolean showBottomLine;
    private boolean switchVisible;
    private boolean switchChecked;
    private int dividerHeight;
    private int dividerColor;

    /**
     * custom
     */
    private Drawable alertBackground;
    /**
     * Derived from arrowInset at a 5:3 ratio and used as the chevron's total height.
     */
    private int arrowHeight;
    private int arrowInset;
    private int arrowColor;
    private Path arrowPath;
    private Paint arrowPaint;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private SelfClickListener selfClickListener;
    /**
     * views
     */
    private ImageView iconView;
    private ImageView endIconView;
    private TextView nameView;
    private TextView alertView;
    private TextView contentView;
    private Switch switchView;

    /**
     * Screen y used to decide whether the menu fits below the row. A value of zero or less means
     * it is unset, and isAboveAnchor then fills it with the screen height.
     */
    private int screenBottomCoordinate;
    // 下拉菜单 popwindow
    protected PopDownMenuWindow popupWindow;
    private View menuView;
    private RecyclerView menuRecyclerView;
    private WindowBgView menuBgView;

    /**
     * Items for the dropdown menu; when this is null or empty, clicking the row shows no menu.
     */
    private ArrayList<SimpleTextRvAdapter.Item> menuItems;
    private SimpleTextRvAdapter menuAdapter;

    public void setOnSelfClickListener(SelfClickListener listener) {
        this.selfClickListener = listener;
    }

    private MenuItemListener menuItemListener;

    public void setOnMenuItemSelectedListener(MenuItemListener listener) {
        this.menuItemListener = listener;
    }

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.info_view, this, true);

        // InfoView reads the SettingItemView attributes; it has no styleable of its own.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, defStyleAttr, 0);

        iconDrawable = array.getDrawable(R.styleable.SettingItemView_icon);
        endDrawable = array.getDrawable(R.styleable.SettingItemView_end_drawable);
        alertBackground = array.getDrawable(R.styleable.SettingItemView_alert_background);
        nameText = array.getString(R.styleable.SettingItemView_item_name);
        alertText = array.getString(R.styleable.SettingItemView_alert_name);
        contentText = array.getString(R.styleable.SettingItemView_content_text);
        arrowVisible = array.getBoolean(R.styleable.SettingItemView_arrow_visible, false);
        showTopLine = array.getBoolean(R.styleable.SettingItemView_top_line_visible, false);
        showBottomLine = array.getBoolean(R.styleable.SettingItemView_bottom_line_visible, false);
        switchVisible = array.getBoolean(R.styleable.SettingItemView_switch_visible, false);
        switchChecked = array.getBoolean(R.styleable.SettingItemView_switch_check, false);
        arrowInset = array.getDimensionPixelOffset(R.styleable.SettingItemView_arrow_margin, DensityUtils.dp2px(6));
        dividerColor = array.getColor(R.styleable.SettingItemView_line_color, defaultTextColor);
        arrowColor = array.getColor(R.styleable.SettingItemView_arrowColor, defaultTextColor);
        dividerHeight = array.getDimensionPixelOffset(R.styleable.SettingItemView_line_width, DensityUtils.dp2px(1));
        array.recycle();

        // For example, an inset of 12px gives a height of 20px, so the chevron is 12px wide and
        // 20px tall.
        arrowHeight = (int) (arrowInset * (5f / 3));
        arrowPath = new Path();
        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);

        // The whole row is the click target, so a tap anywhere also toggles the switch and opens
        // the menu.
        setOnClickListener(v -> showMenu(v));
    }

    private void showMenu(View view) {
        notifySelfClicked(view);
        if (switchView != null) {
            // The switch is toggled through performClick, so its checked-change callback reaches
            // notifyCheckedChanged.
            switchView.performClick();
        }
        if (menuItems == null || menuItems.size() <= 0) {
            return;
        }
        int popWindowWidth;
        int popWindowHeight;
        // The popup is rebuilt when any piece is missing, which includes after setData has cleared
        // the adapter, so new items get a new adapter.
        if (popupWindow == null || menuView == null || menuAdapter == null) {
            menuView = LayoutInflater.from(getContext()).inflate(R.layout.keys_map_menu, null);
            menuBgView = (WindowBgView) menuView.findViewById(R.id.km_menu_bg);
            menuBgView.setStroked(true);
            menuBgView.setBgColor(getContext().getResources().getColor(R.color.dev_fw_ver_change_popup_window_bg));
            menuRecyclerView = (RecyclerView) menuView.findViewById(R.id.km_menu_listv);
            menuRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
            menuAdapter = new SimpleTextRvAdapter(getContext(), menuItems,
                    8,
                    24,
                    getResources().getDimensionPixelOffset(R.dimen.device_info_pop_up_win_text_size),
                    48, Gravity.START);
            menuAdapter.setOnItemClickListener(position -> onMenuItemPicked(position));
            menuRecyclerView.setAdapter(menuAdapter);
            // Measuring with 0 for both specs means unspecified, so the menu takes its natural
            // size; 2dp is then added on each axis.
            menuView.measure(0, 0);
            popWindowWidth = menuView.getMeasuredWidth() + DensityUtils.dp2px(2);
            popWindowHeight = menuView.getMeasuredHeight() + DensityUtils.dp2px(2);
            popupWindow = new PopDownMenuWindow(menuView, popWindowWidth, popWindowHeight, true);
        } else {
            // On reuse the size comes from the menu view's laid-out dimensions from the last
            // showing.
            popWindowWidth = menuView.getWidth();
            popWindowHeight = menuView.getHeight();
            menuAdapter.notifyDataSetChanged();
        }
        int lineMeasureWidth = DensityUtils.dp2px(0.5F);
        if (isAboveAnchor(popWindowHeight, lineMeasureWidth)) {
            // arrow pointing down, menu shown above the anchor
            menuBgView.setArrowDirection(2);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuRecyclerView.getLayoutParams();
            // The bottom margin makes room for the arrow drawn under the list; the other branch
            // puts the same space at the top.
            lp.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height));
        } else {
            // arrow pointing up, menu shown below the anchor
            menuBgView.setArrowDirection(1);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuRecyclerView.getLayoutParams();
            lp.setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height), 0, 0);
        }
        // Shifts the popup four fifths of the spare width toward the row's end: with a row width
        // of 1000 and a popup width of 300, dX is 560.
        int dX = (int) (4.0f * (getWidth() - popWindowWidth) / 5);
        popupWindow.showAsDropDown(this, dX, lineMeasureWidth, Gravity.CENTER);
    }

    private void onMenuItemPicked(int position) {
        // Dismisses the popup before notifying the listener, so a listener that opens new UI
        // doesn't compete with the open popup.
        popupWindow.dismiss();
        if (menuItemListener != null) {
            menuItemListener.onMenuItemSelected(position);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Expects the switch to have been found in onFinishInflate.
     */
    public void setCheck(boolean isCheck) {
        switchView.setChecked(isCheck);
    }

    public void setEndDrawable(Drawable endDrawable) {
        if (endIconView != null) {
            endIconView.setImageDrawable(endDrawable);
            endIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Setting menuAdapter to null makes the next click rebuild the popup from the new list.
     */
    public void setData(ArrayList<SimpleTextRvAdapter.Item> data) {
        menuItems = data;
        menuAdapter = null;
    }

    protected void notifySelfClicked(View view) {
        if (selfClickListener != null) {
            selfClickListener.onSelfClicked(view);
        }
    }

    public void setScreenBottCoordi(int coordinate) {
        this.screenBottomCoordinate = coordinate;
    }

    public int getScreenBottCoordi() {
        return this.screenBottomCoordinate;
    }

    /**
     * Returns true when the row's bottom plus the popup height and offset reach the screen bottom.
     * For example, a row at y=1500 with height 120, a popup of 400 and an offset of 1 totals 2021,
     * which is at least a 1920 screen, so the popup goes above.
     */
    private boolean isAboveAnchor(int popupWinHeight, int offset) {
        boolean aboveAnchor = false;
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (screenBottomCoordinate <= 0) {
            // The screen height is cached here, so later calls reuse it unless setScreenBottCoordi
            // changes it.
            screenBottomCoordinate = ScreenUtils.getScreenSize(getContext())[1];
        }
        MelvivanLog.info(logTag, "isAboveAnchor, bott(%d + %d + %d) screen height:%d.", getHeight(), location[1], popupWinHeight, screenBottomCoordinate);
        if (getHeight() + location[1] + popupWinHeight + offset >= screenBottomCoordinate) {
            aboveAnchor = true;
        }
        return aboveAnchor;
    }

    public void setArrowVisible(boolean visible) {
        // The view is only invalidated when visibility actually changes.
        if ((visible && !arrowVisible) || !visible && arrowVisible) {
            arrowVisible = visible;
            invalidate();
        }
    }

    /**
     * A null argument leaves that field alone, and an empty alert clears both the badge text and
     * its background. Each view is touched only when its value differs from the stored one.
     */
    public void setTexts(String name, String alert, String content) {
        // Returns early when all three values match what is stored.
        if (TextUtils.equals(name, nameText) && TextUtils.equals(alert, alertText) && TextUtils.equals(content, contentText)) {
            return;
        }

        if (name != null && nameView != null && !TextUtils.equals(name, nameText)) {
            nameText = name;
            nameView.setText(nameText);
        }
        if (alert != null && alertView != null) {
            if (TextUtils.isEmpty(alert)) {
                alertText = alert;
                alertView.setText(null);
                alertView.setBackground(null);
            } else if (!TextUtils.equals(alert, alertText)) {
                alertText = alert;
                alertView.setText(alertText);
                alertView.setBackground(alertBackground);
            }
        }
        if (content != null && contentView != null && !TextUtils.equals(content, contentText)) {
            contentText = content;
            contentView.setText(contentText);
        }
    }

    public float getContentTextSize() {
        return contentView.getTextSize();
    }

    public int getContentWidth() {
        return contentView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        iconView = (ImageView) findViewById(R.id.item_icon_iv);
        nameView = (TextView) findViewById(R.id.item_name_tv);
        alertView = (TextView) findViewById(R.id.item_alert_tv);
        contentView = (TextView) findViewById(R.id.item_content_tv);
        switchView = (Switch) findViewById(R.id.item_switch);
        endIconView = (ImageView) findViewById(R.id.iv_end);
        if (switchView != null) {
            if (switchVisible) {
                switchView.setVisibility(VISIBLE);
                switchView.setChecked(switchChecked);
            } else {
                switchView.setVisibility(GONE);
            }

            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> notifyCheckedChanged(buttonView, isChecked));
        }

        // Text and end icon are applied only when all three text views exist. endIconView is used
        // here without its own check.
        if (nameView != null && alertView != null && contentView != null) {
            if (endDrawable != null) {
                endIconView.setVisibility(VISIBLE);
                endIconView.setImageDrawable(endDrawable);
            } else {
                endIconView.setVisibility(GONE);
            }
            nameView.setText(nameText);
            alertView.setText(alertText);
            contentView.setText(contentText);

            // The badge background is applied only when there is alert text, so an empty alert
            // shows no empty badge.
            if (!TextUtils.isEmpty(alertText)) {
                alertView.setBackground(alertBackground);
            }

            super.onFinishInflate();
        }
    }

    private void notifyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content text's end margin is reset on each draw to the icon's start margin plus
        // twice the inset, which keeps the text clear of the chevron.
        if (arrowVisible && contentView != null) {
            ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            lp.setMarginEnd(iconLayoutParams.getMarginStart() + 2 * arrowInset);
            contentView.setLayoutParams(lp);
            arrowPaint.setStrokeWidth(DensityUtils.dp2px(3));
            arrowPaint.setColor(arrowColor);
            arrowPath.reset();
            // The three points form a chevron pointing toward the end. Its tip sits one icon-start
            // margin in from the right edge at mid-height, and its two arms lie arrowInset further
            // in, spread arrowHeight apart.
            arrowPath.moveTo(getWidth() - arrowInset - iconLayoutParams.getMarginStart(), getHeight() / 2f - arrowHeight / 2f);
            arrowPath.lineTo(getWidth() - iconLayoutParams.getMarginStart(), getHeight() / 2f);
            arrowPath.lineTo(getWidth() - arrowInset - iconLayoutParams.getMarginStart(), getHeight() / 2f + arrowHeight / 2f);
            canvas.drawPath(arrowPath, arrowPaint);
        }
        // The dividers share the chevron's paint, so the stroke width and colour are reset here
        // before the lines are drawn.
        arrowPaint.setStrokeWidth(dividerHeight);
        arrowPaint.setColor(dividerColor);
        if (showTopLine) {
            // The top line sits one divider height below the top edge, and the bottom line sits
            // the same distance above the bottom edge.
            canvas.drawLine(0, dividerHeight, getWidth(), dividerHeight, arrowPaint);
        }
        if (showBottomLine) {
            canvas.drawLine(0, getHeight() - dividerHeight, getWidth(), getHeight() - dividerHeight, arrowPaint);
        }
    }


    public interface SelfClickListener {
        void onSelfClicked(View view);
    }

    public interface MenuItemListener {
        void onMenuItemSelected(int position);
    }
}
