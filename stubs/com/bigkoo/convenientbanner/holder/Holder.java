// A small stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which the registry does not serve.
package com.bigkoo.convenientbanner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One banner page: initView() looks up its views once, updateUI() shows an item.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
