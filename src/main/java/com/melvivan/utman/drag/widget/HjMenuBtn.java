package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;

import java.util.ArrayList;

/**
 * Toolbar button with a title. Without a self-click listener, a tap opens its menu below it; a
 * picked entry goes to the menu listener with the entries and its position.
 */
public class HjMenuBtn extends HjMenuBtnBase {
    private ArrayList<SimpleTextRvAdapter.Item> menuItems;
    private OnMenuItemSelectListener menuItemSelectListener;
    private PopupWindow popupWindow;

    public HjMenuBtn(Context context) {
        this(context, null);
    }

    public HjMenuBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HjMenuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The title attributes are the ones HjTextMenuBtn declares.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HjTextMenuBtn, defStyleAttr, 0);
        background = ta.getDrawable(R.styleable.HjTextMenuBtn_background);
        titleColor = ta.getColor(R.styleable.HjTextMenuBtn_title_color, Color.WHITE);
        titleSize = ta.getDimensionPixelOffset(R.styleable.HjTextMenuBtn_title_size, DensityUtils.dp2px(11));
        title = ta.getString(R.styleable.HjTextMenuBtn_title);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.selector_name);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            titleView.setTextColor(titleColor);
        }
        View contentView = getChildAt(0);
        if (contentView != null && background != null) {
            contentView.setBackground(background);
        }
        super.onFinishInflate();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.keys_map_item_menu_btn;
    }

    /**
     * The entries of the menu this button opens.
     */
    public void setPopupWindow(ArrayList<SimpleTextRvAdapter.Item> items) {
        menuItems = items;
        popupWindow = null;
    }

    public void setOnMenuItemSelectListener(OnMenuItemSelectListener listener) {
        menuItemSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (getSelfClickListener() != null) {
            super.onClick(v);
        } else if (menuItems != null && !menuItems.isEmpty()) {
            showMenu();
        }
    }

    private void showMenu() {
        if (popupWindow == null) {
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setBackgroundColor(0xE0202020);
            SimpleTextRvAdapter adapter = new SimpleTextRvAdapter(getContext(), menuItems, 8, titleSize);
            adapter.setOnItemClickListener(this::onMenuItemClicked);
            list.setAdapter(adapter);
            popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAsDropDown(this);
    }

    private void onMenuItemClicked(int position) {
        popupWindow.dismiss();
        if (menuItemSelectListener != null) {
            menuItemSelectListener.onMenuItemSelected(menuItems, position);
        }
    }

    public interface OnMenuItemSelectListener {
        void onMenuItemSelected(ArrayList<SimpleTextRvAdapter.Item> items, int index);
    }
}
