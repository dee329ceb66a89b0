/*
 * Shows a list of TextPair entries as rows, with the key in one text view and the value in the
 * other. Both the context and the list come from the second constructor. The list is stored as
 * given, so later changes to it appear once the adapter is notified.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

import java.util.List;

import app.touch.TextPair;

public class FeedbackDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = FeedbackDataAdapter.class.getSimpleName();

    private Context context;
    private List<TextPair> items;

    /**
     * Leaves context and items null, so getItemCount reports 0.
     */
    public FeedbackDataAdapter() {
    }

    public FeedbackDataAdapter(Context context, List<TextPair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dragv_feedback_item_view, parent, false);
        FeedbackItemViewHolder holder = new FeedbackItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders created by this adapter are bound, and any other holder is left unchanged.
        if (holder instanceof FeedbackItemViewHolder) {
            FeedbackItemViewHolder feedbackHolder = (FeedbackItemViewHolder) holder;
            TextView valueView = feedbackHolder.valueView;
            feedbackHolder.nameView.setText(items.get(position).key);
            valueView.setText(items.get(position).value);
        }
    }

    @Override
    public int getItemCount() {
        // Logs the count at debug level on every call, and a null list counts as empty.
        int size = null == items ? 0 : items.size();
        MelvivanLog.debug(TAG, "getItemCount:%d.", size);
        return size;
    }

    class FeedbackItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, valueView;

        public FeedbackItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.dragv_feedback_item_name);
            valueView = (TextView) itemView.findViewById(R.id.dragv_feedback_item_value);
        }
    }
}
