/*
 * Wraps an AppInfo as a row for the BaseRecyclerViewAdapterHelper multi-type adapter, which reads
 * getItemType to choose a layout. Instances come only from the two factories: TYPE_ITEM rows for
 * real apps, and one TYPE_ADD row holding a placeholder AppInfo. Both factories start the span
 * size at 1, and setSpanSize can change it afterwards.
 */
package com.melvivan.utman.beans;

import com.melvivan.utman.db.entity.AppInfo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MainMultiDataWrapper implements MultiItemEntity {

    public static final int ITEM_SPAN_SIZE = 1;

    /**
     * The adapter gets these values back from getItemType; type 1 is not defined here.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_ADD = 2;

    private int mType;
    private AppInfo mAppInfo;
    private int mSpanSize;

    public static MainMultiDataWrapper createItem(AppInfo appInfo) {
        return new MainMultiDataWrapper(appInfo, TYPE_ITEM, ITEM_SPAN_SIZE);
    }

    public static MainMultiDataWrapper createAddMenu() {
        // The add row gets a placeholder AppInfo made from two empty strings and null rather than
        // no AppInfo, so getAppInfo returns a non-null object for it.
        return new MainMultiDataWrapper(new AppInfo("","",null), TYPE_ADD, ITEM_SPAN_SIZE);
    }

    private MainMultiDataWrapper(AppInfo info, int type, int spanSize) {
        mAppInfo = info;
        mType = type;
        mSpanSize = spanSize;
    }

    @Override
    public int getItemType() {
        return mType;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setSpanSize(int spanSize) {
        mSpanSize = spanSize;
    }

    @Override
    public String toString() {
        return "MainMultiDataWrapper{" +
                "mType=" + mType +
                ", mAppInfo=" + mAppInfo +
                ", mSpanSize=" + mSpanSize +
                '}';
    }
}
