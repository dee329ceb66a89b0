// A small stand-in for BaseRecyclerViewAdapterHelper (com.chad.library), which the registry does not serve.
package com.chad.library.adapter.base.entity;

/**
 * An item of a BaseSectionQuickAdapter: either a header with a title, or a row holding t.
 */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
