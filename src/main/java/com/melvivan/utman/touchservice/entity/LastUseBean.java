/*
 * A small record of a last-used selection: an official flag and a title. It can be carried as a
 * JSON string through Gson or passed between Android components as a Parcelable. The Parcel
 * constructor must read the fields in the same order that writeToParcel writes them: the flag as a
 * byte first, then the title.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class LastUseBean  implements Parcelable{
    private boolean offical;
    private String title;

    public LastUseBean() {
    }

    /**
     * Fills both fields directly. The no-argument constructor leaves them at false and null.
     */
    public LastUseBean(boolean b, String title) {
        this.offical = b;
        this.title = title;
    }

    public String toJsonString() {
        Gson mGson = new Gson();
        return mGson.toJson(this);
    }

    /**
     * Static and stateless: it builds a new Gson and maps the JSON keys "offical" and "title" back
     * onto the fields.
     */
    public static LastUseBean fromJsonString(String json) {
        Gson mGson = new Gson();
        LastUseBean temp = mGson.fromJson(json, LastUseBean.class);
        return temp;
    }

    public boolean getOffical() {
        return offical;
    }

    public void setOffical(boolean offical) {
        this.offical = offical;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is written as one byte, 1 or 0. The Parcel constructor treats any non-zero
        // byte as true.
        dest.writeByte(this.offical ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
    }

    /**
     * Reads in the same order as writeToParcel; reordering either method breaks unmarshalling.
     */
    protected LastUseBean(Parcel in) {
        this.offical = in.readByte() != 0;
        this.title = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LastUseBean> CREATOR = new Creator<LastUseBean>() {
        @Override
        public LastUseBean createFromParcel(Parcel source) {
            return new LastUseBean(source);
        }

        @Override
        public LastUseBean[] newArray(int size) {
            return new LastUseBean[size];
        }
    };

    @Override
    public String toString() {
        return "LastUseBean{" +
                "offical=" + offical +
                ", title='" + title + '\'' +
                '}';
    }
}
