/*
 * Shows a country list in which type 1 rows carry a country name and dialing code and type 2 rows
 * carry a section letter. Every item is cast to CountryCodeBean, whatever its type, and the row's
 * view type decides which fields are written.
 */
package com.melvivan.utman.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.beans.CountryCodeBean;

import java.util.List;

public class CountryCodeAdapter extends BaseMultiItemQuickAdapter {


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        CountryCodeBean codeBean= (CountryCodeBean) item;
        bindCountryItem(helper, codeBean);
    }

    public CountryCodeAdapter(List data) {
        super(data);
        addItemType(1, R.layout.item_country_code);
        addItemType(2, R.layout.item_country_code_letter);
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  super.onCreateViewHolder(parent, viewType);
    }

    protected void bindCountryItem(BaseViewHolder holder, CountryCodeBean codeBean){
        // The holder's view type picks the fields. For example, a bean with tel 44 in a type 1 row
        // shows "+44". Rows of any other type are left unbound.
        switch (holder.getItemViewType()){
            case 1:
                holder.setText(R.id.tv_country,codeBean.getName());
                holder.setText(R.id.tv_country_number,"+"+codeBean.getTel());
                break;
            case 2:
                holder.setText(R.id.tv_letter,codeBean.getLetter());
                break;
        }
    }

}
