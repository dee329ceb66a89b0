/*
 * Lists app records with their label and an uninstall button, graying the button text for records
 * marked as deleted. Button clicks go through BaseQuickAdapter's child-click mechanism.
 */
package com.melvivan.utman.adapter;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.db.entity.AppInfo;

import java.util.List;

public class UninstallAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    /**
     * Captured from the first bound button before any gray is applied, so it holds the layout's
     * original colors even if the first item is deleted.
     */
    private ColorStateList defaultTextColors;

    public UninstallAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.uninstall_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        helper.setText(R.id.tv_uninstall_title, item.getAppLabel());
        Button button = helper.getView(R.id.btn_uninstall);
        if (defaultTextColors == null) {
            defaultTextColors = button.getTextColors();
        }
        if (item.isDelete()){
            button.setTextColor(button.getResources().getColor(R.color.gray0));
        } else {
            // Restores the original colors, because a recycled button may still be gray.
            button.setTextColor(defaultTextColors);
        }
        // Registers the button so its clicks reach the adapter's item-child click listener.
        helper.addOnClickListener(R.id.btn_uninstall);
    }
}
