/*
 * Wraps one URL string and makes it Parcelable: writeToParcel writes that single string and the
 * Parcel constructor reads it back, null included.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class QrcodeUrlBean implements Parcelable {

    private String qrcodeUrl;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qrcodeUrl);
    }

    public QrcodeUrlBean() {
    }

    protected QrcodeUrlBean(Parcel in) {
        this.qrcodeUrl = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static field by the name CREATOR, and it rebuilds
     * instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<QrcodeUrlBean> CREATOR = new Parcelable.Creator<QrcodeUrlBean>() {
        @Override
        public QrcodeUrlBean createFromParcel(Parcel source) {
            return new QrcodeUrlBean(source);
        }

        @Override
        public QrcodeUrlBean[] newArray(int size) {
            return new QrcodeUrlBean[size];
        }
    };
}
