/*
 * Multi-type list adapter for MainMultiDataWrapper items. It starts with no data list, registers
 * no item types, and its convert leaves every row unbound.
 */
package com.melvivan.utman.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.beans.MainMultiDataWrapper;

public class ConfigActivityDataAdapter extends BaseMultiItemQuickAdapter<MainMultiDataWrapper, BaseViewHolder> {

    protected ConfigActivityDataAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainMultiDataWrapper item) {
    }
}
