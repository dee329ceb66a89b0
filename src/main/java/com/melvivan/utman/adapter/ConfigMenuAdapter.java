/*
 * Binds each ConfigMenuBean to an item_config_menu row, showing the bean's icon and name resources
 * and using the bean's own click listener for the whole row.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.ConfigMenuBean;

import java.util.List;

public class ConfigMenuAdapter extends BaseQuickAdapter<ConfigMenuBean, BaseViewHolder> {
    public ConfigMenuAdapter(@Nullable List<ConfigMenuBean> data) {
        super(R.layout.item_config_menu,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConfigMenuBean item) {
        holder.setImageResource(R.id.img_menu_icon, item.getIconRes());
        holder.setText(R.id.tv_menu, item.getNameRes());
        // Setting the listener on every bind replaces the one a recycled row kept from its
        // previous bean.
        holder.itemView.setOnClickListener(item.getClickListener());
    }
}
