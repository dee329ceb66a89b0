/*
 * Builds a settings row from an inflated layout: the icon, name, alert badge, content text,
 * optional switch and end icon come from XML attributes, while the chevron and divider lines are
 * drawn here. The constructor stores the attributes in fields; onFinishInflate then binds the
 * child views and applies those fields, so methods touching contentView or switchView need that
 * step first. A click notifies the self-click listener, toggles the switch through performClick
 * and, once setData has supplied items, opens a drop-down menu whose arrow side depends on whether
 * the menu would reach the screen bottom. Picking an entry dismisses the popup, then reports the
 * position.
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

public class SettingItemView extends RelativeLayout {
    private static final String TAG = "SettingItemView";

    /**
     * Grey used for the divider and arrow when the layout sets no colour.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#999999");

    private ImageView iconView, endIconView;
    private TextView nameView, alertView, contentView;
    private Switch switchView;
    private Drawable iconDrawable, alertBackground, endDrawable;

    private String name, alertText, contentText;

    private boolean arrowVisible, topLineVisible, bottomLineVisible, switchVisible, switchChecked;

    /**
     * Pixel sizes: arrowMargin is the chevron's width, arrowHeight its height and lineWidth the
     * divider stroke.
     */
    private int arrowMargin, arrowHeight, lineWidth, lineColor, arrowColor;

    private Paint linePaint;
    private Path arrowPath;
    private SelfClickListener selfClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private MenuSelectListener menuSelectListener;
    private ArrayList<SimpleTextRvAdapter.Item> menuItems;
    private View popupContentView;
    protected PopDownMenuWindow popupWindow;
    private WindowBgView popupBgView;
    private RecyclerView popupRecyclerView;
    private SimpleTextRvAdapter popupAdapter;
    /**
     * Screen y used as the bottom when placing the menu; a value of 0 or less means it is read
     * from the screen size on first use.
     */
    private int screenBottomCoordinate;

    public interface SelfClickListener {
        void notifySelfClick(View v);
    }
    public interface MenuSelectListener {
        void onMenuItemSelected(int position);
    }

    public void setOnSelfClickListener(SelfClickListener listener) {
        selfClickListener = listener;
    }
    public void setOnMenuItemSelectedListener(MenuSelectListener listener) {
        menuSelectListener = listener;
    }

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot, so the layout's views become children of this row; they are
        // bound later in onFinishInflate.
        LayoutInflater.from(getContext()).inflate(R.layout.hj_setting_item_view, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView, defStyleAttr, 0);
        name = a.getString(R.styleable.SettingItemView_item_name);
        alertText = a.getString(R.styleable.SettingItemView_alert_name);
        contentText = a.getString(R.styleable.SettingItemView_content_text);
        arrowVisible = a.getBoolean(R.styleable.SettingItemView_arrow_visible, false);
        topLineVisible = a.getBoolean(R.styleable.SettingItemView_top_line_visible, false);
        // Only the bottom divider is on by default.
        bottomLineVisible = a.getBoolean(R.styleable.SettingItemView_bottom_line_visible, true);
        arrowMargin = a.getDimensionPixelOffset(R.styleable.SettingItemView_arrow_margin, DensityUtils.dpToPx(6.0f));
        lineColor = a.getColor(R.styleable.SettingItemView_line_color, DEFAULT_COLOR);
        arrowColor = a.getColor(R.styleable.SettingItemView_arrowColor, DEFAULT_COLOR);
        lineWidth = a.getDimensionPixelOffset(R.styleable.SettingItemView_line_width, DensityUtils.dpToPx(1.0f));
        iconDrawable = a.getDrawable(R.styleable.SettingItemView_icon);
        endDrawable = a.getDrawable(R.styleable.SettingItemView_end_drawable);
        alertBackground = a.getDrawable(R.styleable.SettingItemView_alert_background);
        switchVisible = a.getBoolean(R.styleable.SettingItemView_switch_visible, false);
        switchChecked = a.getBoolean(R.styleable.SettingItemView_switch_check, false);
        a.recycle();

        // The height is 5/3 of the width: the 6 dp default margin gives a 10 dp tall chevron, and
        // 18 px gives 30 px.
        arrowHeight = (int) (arrowMargin * (5f / 3));

        arrowPath = new Path();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // A layout group skips onDraw by default; this turns drawing on so the arrow and dividers
        // appear.
        setWillNotDraw(false);
        this.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View v) {
        // Order matters: the listener hears the click before the switch toggles and fires its own
        // checked callback.
        notifySelfClick(v);
        if(switchView != null){
            // This runs whenever the switch view exists, whether it is shown or gone.
            switchView.performClick();
        }

        if(menuItems != null && menuItems.size() > 0){
            int popupWinHeight = 0;
            int popupWinWidth = 0;
            // The popup is built lazily on the first menu click and built again after setData
            // clears the adapter.
            if (popupWindow == null || popupContentView == null || popupAdapter == null) {
                popupContentView = LayoutInflater.from(getContext()).inflate(R.layout.keys_map_menu, null);
                popupBgView = popupContentView.findViewById(R.id.km_menu_bg);
                popupBgView.setStroked(true);
                popupBgView.setBgColor(getContext().getResources().getColor(R.color.dev_fw_ver_change_popup_window_bg));
                popupRecyclerView = popupContentView.findViewById(R.id.km_menu_listv);
                popupRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
                int textSize = getResources().getDimensionPixelOffset(R.dimen.device_info_pop_up_win_text_size);
                popupAdapter = new SimpleTextRvAdapter(getContext(), menuItems, 8, 24,
                        textSize, Gravity.TOP, Gravity.START);
                popupAdapter.setOnItemClickListener(this::onMenuItemSelected);
                popupRecyclerView.setAdapter(popupAdapter);

                // Measured with no constraints to get the content's natural size, then 2 dp is
                // added to the width and to the height.
                popupContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWinWidth = popupContentView.getMeasuredWidth() + DensityUtils.dpToPx(2.0f);
                popupWinHeight = popupContentView.getMeasuredHeight();
                popupWinHeight += DensityUtils.dpToPx(2.0f);
                popupWindow = new PopDownMenuWindow(popupContentView, popupWinWidth, popupWinHeight, true);
            } else {
                // A reused popup takes the size its content view was last laid out at, and the
                // adapter rereads the current item list.
                popupWinHeight = popupContentView.getHeight();
                popupWinWidth = popupContentView.getWidth();
                popupAdapter.notifyDataSetChanged();
            }

            // Half-dp gap between the row and the menu, which is also counted in the fit test.
            int offsetPixels = DensityUtils.dpToPx(0.5f);
            // 2: arrow at the bottom, 1: arrow at the top
            if (isAboveAnchor(popupWinHeight, offsetPixels)) {
                // The menu goes above the row, so the list gets a bottom margin of one arrow
                // height to keep it off the arrow.
                popupBgView.setArrowDirection(2);
                ((FrameLayout.LayoutParams) popupRecyclerView.getLayoutParams()).setMargins(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height));
            } else {
                // The menu goes below the row, so the margin moves to the top, where the arrow now
                // sits.
                popupBgView.setArrowDirection(1);
                ((FrameLayout.LayoutParams) popupRecyclerView.getLayoutParams()).setMargins(0, getContext().getResources().getDimensionPixelOffset(R.dimen.keys_map_menu_arrow_height), 0,  0);
            }
            // The x offset puts the menu four fifths of the spare width from the row's start; a
            // 1000 px row and a 300 px menu give 560 px.
            popupWindow.showAsDropDown(this, (int) ((getWidth() - popupWinWidth) * 4.0f / 5), offsetPixels, Gravity.CENTER);
        }

    }

    private void onMenuItemSelected(int position) {
        // The menu closes on each selection, before the listener runs.
        popupWindow.dismiss();
        if (menuSelectListener != null) {
            menuSelectListener.onMenuItemSelected(position);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        checkedChangeListener = listener;
    }

    public void setCheck(boolean isCheck) {
        // Needs onFinishInflate to have bound the switch; a changed state also reaches the checked
        // listener through the switch's own callback.
        switchView.setChecked(isCheck);
    }

    public void setEndDrawable(Drawable endDrawable) {
        if (endIconView != null) {
            endIconView.setImageDrawable(endDrawable);
            endIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Clearing the adapter makes the next click build a fresh popup with the new items.
     */
    public void setData(ArrayList<SimpleTextRvAdapter.Item> items) {
        menuItems = items;
        popupAdapter = null;
    }

    protected void notifySelfClick(View v) {
        if (selfClickListener != null) {
            selfClickListener.notifySelfClick(v);
        }

    }

    /**
     * Overrides the screen bottom used by isAboveAnchor; passing 0 or less falls back to the
     * screen height.
     */
    public void setScreenBottCoordi(int i){
        screenBottomCoordinate = i;
    }

    public int getScreenBottCoordi(){
        return screenBottomCoordinate;
    }

    /**
     * True when the row's top on screen plus the row height, menu height and gap reaches the
     * bottom; top 1700, height 120, menu 300 and gap 1 give 2121, past a 1920 bottom, so the menu
     * goes above.
     */
    private boolean isAboveAnchor(int popupHeight, int popupGap) {
        int[] adminicular = new int[2];
        getLocationOnScreen(adminicular);
        if (screenBottomCoordinate <= 0) {
            // The result is cached in the field, so later calls skip the lookup.
            screenBottomCoordinate = ScreenUtils.getScreenSize(getContext())[1];
        }
        MelvivanLog.infoFormat(TAG, "isAboveAnchor, bott(%d + %d + %d) screen height:%d.", getHeight(), adminicular[1], popupHeight, screenBottomCoordinate);
        return (getHeight() + adminicular[1] + popupHeight + popupGap >= screenBottomCoordinate);
    }

    public void setArrowVisible(boolean visible) {
        // Same as visible != arrowVisible, so the row redraws only on a real change.
        if ((visible && !arrowVisible) || (!visible && arrowVisible)) {
            arrowVisible = visible;
            invalidate();
        }
    }

    public void setItemText(String nameText, String alertName, String content) {
        // Returns early when all three texts already match, with two nulls counting as a match.
        if (TextUtils.equals(nameText, name)
                && TextUtils.equals(alertName, alertText)
                && TextUtils.equals(content, contentText))  return;
        // A null argument leaves that text unchanged.
        if (nameText != null && nameView != null && !TextUtils.equals(nameText, name)) {
            name = nameText;
            nameView.setText(nameText);
        }
        if (alertName != null && alertView != null) {
            // An empty alert clears both the badge text and its background; for example
            // setItemText(null, "", null) removes only the badge.
            if (TextUtils.isEmpty(alertName)) {
                alertText = alertName;
                alertView.setText(null);
                alertView.setBackground(null);
            } else if (!TextUtils.equals(alertName, alertText)){
                alertText = alertName;
                alertView.setText(alertName);
                alertView.setBackground(alertBackground);
            }
        }
        if (content != null && contentView != null && !TextUtils.equals(content, contentText)) {
            contentText = content;
            contentView.setText(content);
        }
    }

    public float getContentTextSize() {
        return contentView.getTextSize();
    }

    /**
     * The width is 0 until the row has been laid out.
     */
    public int getContentWidth() {
        return contentView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        iconView = findViewById(R.id.item_icon_iv);
        nameView = findViewById(R.id.item_name_tv);
        alertView = findViewById(R.id.item_alert_tv);
        contentView = findViewById(R.id.item_content_tv);
        switchView = findViewById(R.id.item_switch);
        endIconView = findViewById(R.id.iv_end);

        // Switch visibility and starting state come from the switch_visible and switch_check
        // attributes, and its checked changes go to onSwitchChanged.
        if(switchView != null){
            if(switchVisible){
                switchView.setVisibility(VISIBLE);
                switchView.setChecked(switchChecked);
            }else{
                switchView.setVisibility(GONE);
            }
            switchView.setOnCheckedChangeListener((buttonView, isChecked)
                    -> onSwitchChanged(buttonView, isChecked));
        }
        // If any of these four core views is missing, the stored attribute values are not applied.
        if ((iconView == null) || (nameView == null) || (alertView == null) || (contentView == null)){
            return;
        }
        if (endDrawable != null) {
            endIconView.setVisibility(VISIBLE);
            endIconView.setImageDrawable(endDrawable);
        } else {
            endIconView.setVisibility(GONE);
        }
        if (iconDrawable == null) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageDrawable(iconDrawable);
        }
        nameView.setText(name);
        alertView.setText(alertText);
        contentView.setText(contentText);
        // The badge background is set only for non-empty alert text, so an empty alert shows no
        // badge.
        if (!TextUtils.isEmpty(alertText)) {
            alertView.setBackground(alertBackground);
        }
        super.onFinishInflate();
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked){
        if(checkedChangeListener != null){
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrowVisible && iconView != null && contentView != null) {
            // draw arrow, then add margin at end for content text
            ConstraintLayout.LayoutParams lpI = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
            ConstraintLayout.LayoutParams lpC = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
            // The end margin keeps the content text clear of the chevron: twice its width plus the
            // icon's start margin, the same inset used on the right edge below.
            lpC.setMarginEnd(arrowMargin * 2 + lpI.getMarginStart());
            contentView.setLayoutParams(lpC);

            // drawing arrow
            linePaint.setStrokeWidth(DensityUtils.dpToPx(3.0f));
            linePaint.setColor(arrowColor);
            arrowPath.reset();
            // The chevron's tip sits at the right edge minus the icon's start margin, mirroring
            // the left inset, with arms arrowMargin wide and arrowHeight tall around the vertical
            // centre.
            arrowPath.moveTo(getWidth() - arrowMargin - lpI.getMarginStart(), getHeight() / 2f - arrowHeight / 2f);
            arrowPath.lineTo(getWidth() - lpI.getMarginStart(), getHeight() / 2f);
            arrowPath.lineTo(getWidth() - arrowMargin - lpI.getMarginStart(), getHeight() / 2f + arrowHeight / 2f);
            canvas.drawPath(arrowPath, linePaint);
        }

        // linePaint is shared with the arrow, so its width and colour are reset before the
        // dividers are drawn.
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        // draw top line
        if (topLineVisible) {
            // Strokes are centred on their line, so drawing at lineWidth from each edge keeps the
            // whole divider inside the row; a width of 2 covers y 1 to 3.
            canvas.drawLine(0, lineWidth, getWidth(), lineWidth, linePaint);
        }
        // draw bottom line
        if (bottomLineVisible) {
            canvas.drawLine(0, getHeight() - lineWidth, getWidth(), getHeight() - lineWidth, linePaint);
        }

    }

}
