/*
 * Binds each integer strategy code to a ChoseItem row, setting its titles, an optional tag and
 * whether it starts selected. Which codes are recognised depends on
 * DeviceNameUtils.isCurrentTmax().
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.widget.ChoseItem;

import java.util.List;

public class StrategyChoseAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * -3 shows the "current" tag and -4 the "recommend" tag; other values show none, and the tag
     * is only used on the non-Tmax branch.
     */
    private int tagMode;
    private boolean preferXiaoy;

    public StrategyChoseAdapter(@Nullable List<Integer> data, int tagMode, boolean preferXiaoy) {
        super(R.layout.dialog_strategy_item, data);
        this.tagMode = tagMode;
        this.preferXiaoy = preferXiaoy;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ChoseItem choseItem = (ChoseItem)helper.getView(R.id.chose_item);
        // Here only codes 1 and 0 get titles, and code 1 is always preselected.
        if (DeviceNameUtils.isCurrentTmax()){
            if (item == 1) {
                choseItem.setTitles(R.string.chose_has_xiaoy_title, R.string.chose_has_xiaoy_desc);
                choseItem.requestSelect();
            } else if (item == 0) {
                choseItem.setTitles(R.string.chose_no_xiaoy_title, R.string.chose_no_xiaoy_desc);
            }
        }else {
            if (tagMode == -3) {
                choseItem.setTagValue(R.string.current);
            } else if (tagMode == -4) {
                choseItem.setTagValue(R.string.recommend);
            }
            // Here codes 1 and 2 get titles, and preferXiaoy decides which one is preselected.
            if (item == 1) {
                choseItem.setTitles(R.string.chose_xiaoy_title, R.string.chose_xiaoy_desc);
                if (preferXiaoy) {
                    choseItem.requestSelect();
                }
            } else if (item == 2) {
                choseItem.setTitles(R.string.chose_goplay_title, R.string.chose_goplay_desc);
                if (!preferXiaoy) {
                    choseItem.requestSelect();
                }
            }
        }
    }
}
