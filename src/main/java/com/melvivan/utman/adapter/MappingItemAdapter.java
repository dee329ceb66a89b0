/*
 * Lists MappingItemBean entries as item_mapping_menu rows, with at most one entry selected.
 * selectItem posts the tapped bean on the default EventBus. If the bean was not already selected,
 * selectItem makes it the only selected bean and redraws the list. Binding shows a copy action on
 * a selected official entry, and edit and more actions on a selected non-official one. The
 * selected row also gets a divider and the selected background. createBaseViewHolder returns
 * MappingViewHolder, so convert can cast to it.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.MappingItemBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MappingItemAdapter extends BaseQuickAdapter {

    public MappingItemAdapter(@Nullable List data) {
        super(R.layout.item_mapping_menu, data);
        setup();
    }

    private void setup() {

    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MappingViewHolder costomHolder= (MappingViewHolder) helper;
        bindItem(costomHolder, (MappingItemBean) item);
    }

    public void selectItem(int position){
        // The code 10 event is posted on every call, even when the item is already selected and
        // nothing else changes.
        EventBus.getDefault().post(new BusEvent(10,this.mData.get(position)));
        if(((MappingItemBean) this.mData.get(position)).getSelected()){
            return;
        }
        // Clears every other bean. For example, selecting position 2 of 4 leaves only index 2
        // selected.
        for(int i=0;i<this.mData.size();i++){
            MappingItemBean bean= (MappingItemBean) this.mData.get(i);
            bean.setSelected(position==i);
        }
        notifyDataSetChanged();
    }


    protected void bindItem(MappingViewHolder holder, MappingItemBean item){

        // Official entries only ever show the copy action, and non-official entries only edit and
        // more. Each action shows only while its row is selected.
        if (item.getOffical()) {
            holder.copyButton.setVisibility(item.getSelected()?View.VISIBLE:View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
        }else{
            holder.editButton.setVisibility(item.getSelected()?View.VISIBLE:View.GONE);
            holder.moreButton.setVisibility(item.getSelected()?View.VISIBLE:View.GONE);
            holder.copyButton.setVisibility(View.GONE);
        }
        holder.divider.setVisibility(item.getSelected()?View.VISIBLE:View.GONE);
        holder.itemView.setSelected(item.getSelected());
        holder.setText(R.id.tv_mapping_title, item.getFileBean().title);
        holder.itemView.setBackgroundResource(item.getSelected()?R.drawable.shape_bg_mapping_selected:R.drawable.shape_bg_mapping_normal);

        // All three action ids are registered whatever their visibility, and their clicks reach
        // the adapter's child-click listener.
        holder.addOnClickListener(R.id.ll_edit);
        holder.addOnClickListener(R.id.ll_more);
        holder.addOnClickListener(R.id.ll_copy_to_local);

    }

    protected MappingViewHolder createViewHolder(View view){
        MappingViewHolder holder =new MappingViewHolder(view);
        return holder;
    }

    /**
     * Caches the divider and the three action containers once per inflated row.
     */
    class MappingViewHolder extends BaseViewHolder{

        private LinearLayout copyButton;
        private LinearLayout editButton;
        private LinearLayout moreButton;
        private View divider;

        public MappingViewHolder(View itemView) {

            super(itemView);
            divider = itemView.findViewById(R.id.divider_gray);
            copyButton = (LinearLayout) itemView.findViewById(R.id.ll_copy_to_local);
            editButton = itemView.findViewById(R.id.ll_edit);
            moreButton = itemView.findViewById(R.id.ll_more);

        }

    }
}
