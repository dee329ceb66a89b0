/*
 * Shows one numbered entry per stored value as a white-on-black TextView built in code, with one
 * entry highlighted as selected. Binding, adding, removing and the getters all share the selection
 * index. addItem selects the entry it adds, and removeLast always keeps at least one entry and
 * pulls the selection back into range. Taps are passed by position to an optional
 * CountClickListener.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

import java.util.ArrayList;

public class MacroCountAdapter extends RecyclerView.Adapter {

    Context context;
    String prefix;
    ArrayList<Integer> values;
    /**
     * Starts at 0, the first entry. getSelectedValue reads values at this index, so the index must
     * stay below the list size.
     */
    int selectedIndex;
    CountClickListener clickListener;

    public MacroCountAdapter(ArrayList<Integer> values, String prefix, Context context) {
        this.values = values;
        this.prefix = prefix;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCountViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CountViewHolder) holder, position);
    }

    public CountViewHolder createCountViewHolder(ViewGroup parent, int viewType) {
        TextView itemView = new TextView(context);
        itemView.setGravity(Gravity.CENTER);

        // LinearLayout params with 3dp margins on every side. The same pixel value is reused below
        // as padding.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dp2px(context, 3);
        lps.setMargins(margin, margin, margin, margin);
        itemView.setLayoutParams(lps);
        itemView.setTextColor(0xFFFFFFFF);
        itemView.setPadding(margin, margin, margin, margin);
        return new CountViewHolder(itemView);
    }

    public void bindItem(CountViewHolder holder, int position) {
        TextView itemView = (TextView) holder.itemView;
        // The label is the prefix plus the 1-based position, not the stored value. For example,
        // prefix "M" at position 2 gives "M3".
        itemView.setText(prefix+(position+1));
        if(position==selectedIndex){
            itemView.setBackgroundColor(context.getResources().getColor(R.color.half_blue));
        }else{
            itemView.setBackgroundColor(0xFF000000);
        }
        // The lambda captures the bound position. Adding, removing and changing the selection all
        // call notifyDataSetChanged, which rebinds rows so the captured positions stay current.
        itemView.setOnClickListener(v->{
            notifyItemClick(position,v);
        });
    }

    private void notifyItemClick(int position,View v) {
        if(clickListener!=null){
            clickListener.onItemClick(position);
        }
    }


    @Override
    public int getItemCount() {
        return values.size();
    }



    public boolean addItem(int values) {

        this.values.add(values);
        // Selects the new entry. For example, adding to three values gives selectedIndex 3.
        selectedIndex=this.values.size()-1;
        notifyDataSetChanged();
        return true;
    }

    public boolean removeLast() {

        // The last remaining entry is never removed; false is returned instead. If the selection
        // pointed at the removed entry, it moves to the new last one, so size 3 with selection 2
        // becomes size 2 with selection 1.
        if(this.values.size()>1){
            this.values.remove(this.values.size()-1);
            if(selectedIndex>=this.values.size())
                selectedIndex=this.values.size()-1;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    /**
     * The position is stored as given, and getSelectedValue relies on it being inside the list.
     */
    public void setSelectedPosition(int position) {
        selectedIndex=position;
        notifyDataSetChanged();
    }

    public int getSelectedValue() {
        return values.get(selectedIndex);
    }

    public void setClickListener(CountClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class CountViewHolder extends  RecyclerView.ViewHolder{
        public  CountViewHolder(View itemView){
            super(itemView);
        }
    }
    public  interface  CountClickListener {
        public void onItemClick(int position);
    }
}
