/*
 * Spacing and divider drawing for a RecyclerView laid out by a GridLayoutManager, configured
 * through the nested Builder. getItemOffsets splits the horizontal spacing across columns and adds
 * vertical spacing under each row. onDrawOver then paints a coloured strip into those same gaps:
 * one below each item and one to the right of each item that is not in the last column.
 * includeEdge decides whether the last row also gets bottom spacing and a divider. Both passes
 * need a grid layout manager and a non-null adapter.
 */
package com.melvivan.utman.drag.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PopMenuItemDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private int horizontalSpacing;
    private Drawable divider;
    /**
     * When true, the last row keeps its bottom offset and its divider; the Builder defaults it to
     * true.
     */
    private boolean includeEdge;

    private PopMenuItemDecoration(int verticalSpacing, int horizontalSpacing, @ColorInt int dividerColor, boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
        this.horizontalSpacing = horizontalSpacing;
        this.divider = new ColorDrawable(dividerColor);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int itemCount = parent.getAdapter().getItemCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            int adapterPosition = parent.getChildViewHolder(child).getAdapterPosition();
            // The last row is found from the adapter position and the adapter's item count. The
            // strip covers the child width plus its margins and starts just below the bottom
            // margin.
            if (!isLastRowForGrid(parent, adapterPosition, getSpanCount2(parent), itemCount) || includeEdge) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                final int right = child.getRight() + params.rightMargin;
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + verticalSpacing;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildViewHolder(child).getAdapterPosition();
            int spanCount = getSpanCount2(parent);

            // (position + 1) % spanCount is 0 only in the last column, so with 3 spans positions
            // 2, 5 and 8 get no strip. The strip extends verticalSpacing lower so it meets the
            // horizontal strip beneath.
            if ((adapterPosition + 1) % spanCount != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin + verticalSpacing;
                final int left = child.getRight() + params.rightMargin;
                final int right = left + horizontalSpacing;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount2(parent);
        int childCount = parent.getAdapter().getItemCount();
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

        // A negative layout position leaves the offsets untouched.
        if (itemPosition < 0)
            return;

        int column = itemPosition % spanCount;

        // Each column takes a share, so neighbouring gaps add up to horizontalSpacing and the
        // outer edges get none. With spacing 30 and 3 spans, column 0 gets 0 left and 20 right,
        // column 1 gets 10 and 10, and column 2 gets 20 and 0.
        int left = horizontalSpacing * column / spanCount;
        int right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        int bottom = isLastRowForGrid(parent, itemPosition, spanCount, childCount) ? (includeEdge ? verticalSpacing : 0) : verticalSpacing;
        outRect.set(left, 0, right, bottom);
    }

    /**
     * Span count of a GridLayoutManager, or -1 for any other layout manager.
     */
    private int getSpanCount2(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            return gridLayoutManager.getSpanCount();
        } else
            return -1;
    }

    private boolean isLastRowForGrid(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager)
            return isLastRow(itemPosition, spanCount, childCount);
        return false;
    }

    /**
     * The last row holds the final childCount % spanCount items, or a full row when that remainder
     * is 0. With 7 items and 3 spans only position 6 is in the last row; with 6 items positions 3
     * to 5 are.
     */
    private boolean isLastRow(int itemPosition, int spanCount, int childCount) {
        int residue = childCount % spanCount;
        if (residue == 0) {
            if (itemPosition >= childCount - spanCount)
                return true;
        } else {
            if (itemPosition >= childCount - residue)
                return true;
        }
        return false;
    }

    public static class Builder {
        private Context context;
        private Resources resources;
        private boolean includeEdge;
        private int verticalSpacing;
        private int horizontalSpacing;
        private int dividerColor;

        public Builder(Context context) {
            this.context = context;
            this.resources = context.getResources();
            // Defaults are edge spacing on, no spacing and white dividers.
            includeEdge = true;
            verticalSpacing = 0;
            horizontalSpacing = 0;
            dividerColor = Color.WHITE;
        }

        public Builder setDividerColor(@ColorInt int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public PopMenuItemDecoration build() {
            return new PopMenuItemDecoration(verticalSpacing, horizontalSpacing, dividerColor, includeEdge);
        }
    }
}
