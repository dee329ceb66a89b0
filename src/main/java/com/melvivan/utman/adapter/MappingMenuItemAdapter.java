/*
 * Binds each ConfigMenuBean to an item_mappingitem_menu row, showing its name and icon resources.
 * Unlike ConfigMenuAdapter, it sets no click listener on the row. setup is called from the
 * constructor and does nothing.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.ConfigMenuBean;

import java.util.List;

public class MappingMenuItemAdapter extends BaseQuickAdapter<ConfigMenuBean, BaseViewHolder> {
    public MappingMenuItemAdapter(@Nullable List<ConfigMenuBean> data) {
        super(R.layout.item_mappingitem_menu,data);
        setup();
    }

    private void setup() {

    }

    @Override
    protected void convert(BaseViewHolder holder, ConfigMenuBean item) {
        holder.setText(R.id.tv_menu, item.getNameRes());
        holder.setImageResource(R.id.img_menu_icon, item.getIconRes());
    }


}
