package com.melvivan.utman.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melvivan.base.utils.MelvivanLog;

/**
 * LinearLayoutManager for lists whose data can change while a layout pass runs: the
 * "Inconsistency detected" IndexOutOfBoundsException of RecyclerView is logged instead of
 * crashing, and the next layout pass shows the new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            MelvivanLog.warn("WrapContentLinearLayoutManager", "onLayoutChildren: " + e);
        }
    }
}
