/*
 * Wraps a ParamsFileBean for display in a list of mappings, together with official and selected
 * flags. getParams turns the file bean's params JSON text into a ParamsBean through Gson. The bean
 * is Parcelable: the two flags are written as bytes, followed by the nested file bean.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

public class MappingItemBean implements Parcelable {
    private boolean offical; // 是否官方

    private boolean selected;

    private ParamsFileBean fileBean;



    /**
     * Parses the text again on every call, so edits to the returned ParamsBean are not stored
     * back. fileBean must be non-null, and Gson returns null when params is null.
     */
    public ParamsBean getParams() {
        return new Gson().fromJson(fileBean.params, ParamsBean.class);
    }

    public MappingItemBean(boolean offical, boolean selected, ParamsFileBean params) {
        this.offical = offical;
        this.selected = selected;
        this.fileBean = params;
    }

    public boolean getOffical() {
        return offical;
    }

    public void setOffical(boolean offical) {
        this.offical = offical;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Returns this so the call can be chained or used inline when building a list.
     */
    public MappingItemBean setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public ParamsFileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(ParamsFileBean fileBean) {
        this.fileBean = fileBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.offical ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        // The order is offical, then selected, then fileBean, matching the Parcel constructor. On
        // reading, ParamsFileBean's class loader is used to find its CREATOR.
        dest.writeParcelable(this.fileBean, flags);
    }

    protected MappingItemBean(Parcel in) {
        this.offical = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.fileBean = in.readParcelable(ParamsFileBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<MappingItemBean> CREATOR = new Parcelable.Creator<MappingItemBean>() {
        @Override
        public MappingItemBean createFromParcel(Parcel source) {
            return new MappingItemBean(source);
        }

        @Override
        public MappingItemBean[] newArray(int size) {
            return new MappingItemBean[size];
        }
    };
}
