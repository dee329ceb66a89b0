/*
 * Shows the labels of a string-array resource as a one-choice list in which the first label starts
 * selected. A row click clears the selected flag of every item, restyling visible rows and
 * rebinding the rest. It then marks the clicked row, reports its position and draws its highlight.
 * The recycler view used for the holder lookup must be passed in through setRecyclerView before
 * the first click.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import java.util.ArrayList;

public class DragViewSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    /**
     * Holds the row items, not a callback; listener2 holds the selection callback.
     */
    private ArrayList<SettingItem> listener;
    private OnSettingSelectedListener listener2;

    private RecyclerView recyclerView;

    public DragViewSettingAdapter(Context context) {
        this.context = context;
        String[] supportedSettings = context.getResources().getStringArray(R.array.supported_settings);
        listener = new ArrayList<>();
        for(int i=0; i<supportedSettings.length; i++){
            String label = supportedSettings[i];
            // Only index 0 starts selected; an empty array gives no rows.
            listener.add(new SettingItem(label, i == 0 ));
        }
    }

    public void setOnSettingSelectedListener(OnSettingSelectedListener listener){
        this.listener2 = listener;
    }

    /**
     * Needed because the click handler looks up holders by layout position and this adapter does
     * not capture the view when it is attached.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drag_config_item_view, parent, false);
        SettingViewHolder settingViewHolder = new SettingViewHolder(view);
        return settingViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SettingViewHolder) {
            final SettingViewHolder settingHolder = (SettingViewHolder) holder;
            SettingItem settingItem = listener.get(position);
            settingHolder.nameView.setText(settingItem.label);
            updateItemState(settingHolder, settingItem.selected);
            settingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every selected item, including the clicked one when it is already
                    // selected, so clicking the current row still reports it again. Holders found
                    // on screen are restyled directly, and rows without one are rebound by
                    // notifyItemChanged.
                    for(int i=0; i<listener.size(); i++){
                        SettingItem settingItem = listener.get(i);
                        if(settingItem.selected){
                            SettingViewHolder iterHolder = (SettingViewHolder)recyclerView.findViewHolderForLayoutPosition(i);
                            if (iterHolder != null) {
                                updateItemState(iterHolder, false);
                            } else {
                                notifyItemChanged(i);
                            }
                            settingItem.selected = false;
                            listener.set(i, settingItem);
                        }
                    }
                    // position is the one captured at bind time. The items are fixed after
                    // construction, so it still names the same label.
                    listener.get(position).selected = true;
                    if(listener2 != null){
                        listener2.onItemSelected(position);
                    }
                    updateItemState(settingHolder, true);
                }
            });
        }
    }

    /**
     * Selected rows get the focus drawable, and unselected rows have their drawable removed.
     */
    private void updateItemState(SettingViewHolder settingHolder, boolean b) {
        if(b){
            settingHolder.nameView.setDrawable(R.drawable.drag_config_item_foc);
        }else{
            settingHolder.nameView.setDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return listener == null ? 0 : listener.size();
    }

    private class SettingViewHolder extends RecyclerView.ViewHolder {
        private SuperTextView nameView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (SuperTextView) itemView.findViewById(R.id.img_name);
        }
    }

    private class SettingItem{
        private String label;
        private boolean selected;
        SettingItem(String label, boolean selected){
            this.label = label;
            this.selected = selected;
        }
    }

    public interface OnSettingSelectedListener{
        void onItemSelected(int pos);
    }
}
