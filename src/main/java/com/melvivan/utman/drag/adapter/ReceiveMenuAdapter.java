/*
 * List adapter that fills each item_menu_receive_by row from a MenuItemInfo, with one icon, a
 * title and a tips text.
 */
package com.melvivan.utman.drag.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;

import java.util.List;

import app.touch.MenuItemInfo;

public class ReceiveMenuAdapter extends BaseQuickAdapter<MenuItemInfo, BaseViewHolder>{
    public ReceiveMenuAdapter(@Nullable List<MenuItemInfo> data) {
        super(R.layout.item_menu_receive_by, data);
    }

    /**
     * Icon, title and tips are copied straight from the item without any fallback.
     */
    @Override
    protected void convert(BaseViewHolder helper, MenuItemInfo item) {
        helper.setImageResource(R.id.img_menu_icon,item.getIcon());
        helper.setText(R.id.tv_menu_title,item.getTitle());
        helper.setText(R.id.tv_menu_tips,item.getTips());
    }
}
