/*
 * Abstract RecyclerView adapter base that adds no members of its own.
 */
package com.melvivan.utman.drag.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class LoadBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
