/*
 * Shows key configuration entries as a sectioned list in which header rows and item rows share one
 * layout. Item rows display the tip text for the entry's key. They are styled by comparing the
 * entry's data index with a selected index and a focus index, and the two setters change those
 * indices and rebind every row.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.melvivan.utman.R;

import java.util.List;

import app.touch.IntegerValue;
import app.touch.KeyConfigHelper;
import com.chad.library.adapter.base.entity.SectionEntity;

public class ConfigRcvAdapter extends BaseSectionQuickAdapter {

    private Context context;
    /**
     * Both indices start at 0, so the first entry in the data list is styled as selected until a
     * setter runs.
     */
    private int selectedPosition = 0;
    private int focusPosition = 0;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (IntegerValue) item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {

        // Header rows reuse the item layout, with the text centred vertically and the view's state
        // display switched off.
        bindHeader(helper, (IntegerValue) item);
    }

    public ConfigRcvAdapter(Context context, @Nullable List data) {
        super(R.layout.drag_config_item_view, R.layout.drag_config_item_view, data);
        this.context = context;
        openLoadAnimation();
    }

    protected void bindHeader(BaseViewHolder holder, IntegerValue item) {
        SuperTextView nameView = (SuperTextView) holder.getView(R.id.img_name);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setShowState(false);
        holder.setText(R.id.img_name,item.header);
    }

    protected void bindItem(BaseViewHolder holder, IntegerValue key) {
        String name = KeyConfigHelper.getTipText(context, key.t);
        // This is the index in the data list, header entries included, not the adapter position.
        // An entry that is not found gives -1 and gets the plain style.
        int keyPosition = getData().indexOf(key);
        SuperTextView nameView = (SuperTextView) holder.getView(R.id.img_name);
        nameView.setDrawableAsBackground(true);
        // The selected check comes first, so an index equal to both gets the focus drawable with
        // grey text. Only the focus index on its own gets white text.
        if (keyPosition == selectedPosition){
            nameView.setDrawable(ContextCompat.getDrawable(context,R.drawable.drag_config_item_foc));
            nameView.setTextFillColor(ContextCompat.getColor(context,R.color.color_gray1));
        }else if (keyPosition == focusPosition){
            nameView.setTextFillColor(ContextCompat.getColor(context,R.color.color_white));
            nameView.setDrawable(ContextCompat.getDrawable(context,R.drawable.drag_config_item_foc));
        }else {
            nameView.setDrawable(ContextCompat.getDrawable(context,R.mipmap.icon_drag_btn_bg));
            nameView.setTextFillColor(ContextCompat.getColor(context,R.color.color_gray1));
        }

        // The name fills the row, so its taps are left to the row: both hosts listen for item clicks.
        holder.setText(R.id.img_name, name);
    }

    public void setSelectedPosition(int i) {
        selectedPosition = i;
        // Every row is rebound because the previous index is not tracked, so the two affected rows
        // cannot be refreshed alone.
        notifyDataSetChanged();
    }

    public void setFocusPosition(int i) {
        focusPosition = i;
        notifyDataSetChanged();
    }
}
