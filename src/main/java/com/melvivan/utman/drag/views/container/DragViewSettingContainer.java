/*
 * Hosts a settings panel with a selectable list on one side, a content area showing the page for
 * the chosen index, and a close button. The constructor inflates the layout and wires the list
 * adapter so that a selection calls showContent. It then opens page 0 at once. selectedIndex
 * remembers the page on screen, so choosing it again does nothing. Closing only notifies the exit
 * listener set through setOnExitListener, and removing the panel is left to that listener.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragViewSettingAdapter;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;
import com.melvivan.utman.drag.views.setting.DragViewTipsShowContainer;

public class DragViewSettingContainer extends ViewGroup implements View.OnClickListener {
    private static final String TAG = "DragViewSettingContainer";
    private RecyclerView selectList;
    private FrameLayout contentContainer;
    private DragViewSettingAdapter adapter;
    /**
     * -1 means no page is shown yet, so the showContent(0) call in initViews passes the same-index
     * guard.
     */
    private int selectedIndex = -1;
    private DragViewSaveContainer.OnExitListener exitListener;

    public DragViewSettingContainer(Context context) {
        this(context, null);
    }

    public DragViewSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated without a parent; the full-size params are supplied by the addView call below.
        View view = LayoutInflater.from(context).inflate(R.layout.dragv_setting_container, null);
        addView(view, params);
        initLayout();
        initViews(view);
    }

    private void initLayout() {
    }

    public void setOnExitListener(DragViewSaveContainer.OnExitListener listener) {
        exitListener = listener;
    }

    private void initViews(View view) {
        selectList = (RecyclerView) view.findViewById(R.id.setting_select_list);
        contentContainer = (FrameLayout) view.findViewById(R.id.setting_content);
        view.findViewById(R.id.setting_btn_close).setOnClickListener(this);

        adapter = new DragViewSettingAdapter(getContext());
        adapter.setRecyclerView(selectList);
        adapter.setOnSettingSelectedListener((selectIndex -> showContent(selectIndex)));
        selectList.setAdapter(adapter);
        selectList.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        showContent(0);
    }

    private void showContent(int selectIndex) {
        // Skips the rebuild when the page already on screen is selected again, so that page keeps
        // its state.
        if (selectIndex == selectedIndex) return;
        View view = null;
        // Only index 0 has a page. Any other index leaves view null, so the old page and
        // selectedIndex stay as they were.
        switch (selectIndex) {
            case 0:
                view = new DragViewTipsShowContainer(getContext());
                break;
        }
        if (view != null) {
            contentContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(view, params);
            selectedIndex = selectIndex;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Each child gets the parent's own specs, so children are sized exactly as this
            // container is offered.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Every child is laid out over the whole area, with coordinates relative to this view.
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn_close:
                dismiss();
                break;
        }
    }

    /**
     * With no listener set, closing does nothing.
     */
    public void dismiss() {
        if (exitListener != null) {
            exitListener.onExit();
        }
    }
}
