/*
 * Equal left, right and bottom spacing around every RecyclerView item, with top spacing only on
 * the first.
 */
package com.melvivan.utman.drag.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView item间隔线
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //左右及底部留下间隔
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Rows below the first get their top gap from the bottom offset of the item above.
        if (parent.getChildPosition(view) == 0) {
            //顶部留有间隔
            outRect.top = spacing;
        }
    }
}
