// A small stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which the registry does not serve.
package com.chad.library.adapter.base.entity;

/**
 * An item of a BaseMultiItemQuickAdapter; its type picks the layout the row is inflated from.
 */
public interface MultiItemEntity {
    int getItemType();
}
