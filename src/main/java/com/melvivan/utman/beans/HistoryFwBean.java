/*
 * Describes one firmware release in a history list: version, title, description, three URLs, a tag
 * and an integer devIc. It is Parcelable, so it can be passed inside a Parcel, and Comparable, so
 * sorting puts older versions first, as FirmwareUtils.isNewerVersion judges them. toString writes
 * the bean out as JSON through Gson.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.melvivan.utman.firmware.FirmwareUtils;

public class HistoryFwBean implements Parcelable, Comparable<HistoryFwBean> {

    private String version;
    private String title;
    private String desc;
    private String urla;
    private String urlb;
    private String tag;
    private String urlc;
    private int devIc;



    /**
     * Reads seven strings (version, title, desc, urla, urlb, tag, urlc) and then the devIc int,
     * the same order writeToParcel uses.
     */
    protected HistoryFwBean(Parcel in) {
        this.version = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.urla = in.readString();
        this.urlb = in.readString();
        this.tag = in.readString();
        this.urlc = in.readString();
        this.devIc = in.readInt();
    }

    /**
     * Sets only version, urla and urlb; title, desc, tag and urlc stay null and devIc stays 0.
     */
    public HistoryFwBean(String version, String urlFk, String urlUtFirst) {
        this.version = version;
        this.urla = urlFk;
        this.urlb = urlUtFirst;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrla() {
        return urla;
    }

    public void setUrla(String urla) {
        this.urla = urla;
    }

    public String getUrlb() {
        return urlb;
    }

    public void setUrlb(String urlb) {
        this.urlb = urlb;
    }

    public String getUrlc() {
        return urlc;
    }

    public void setUrlc(String urlc) {
        this.urlc = urlc;
    }

    public String getTag() {
        // Both a null tag and the literal text "null" come back as an empty string. A tag that
        // arrived as the word "null" therefore shows as blank.
        if (tag == null || tag.equals("null")) return "";

        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDevIc() {
        return devIc;
    }

    public void setDevIc(int devIc) {
        this.devIc = devIc;
    }

    @Override
    public String toString() {

        // Gson leaves static fields out by default, so CREATOR is not part of this JSON.
        return new Gson().toJson(this);

    }

    @Override
    public int compareTo(@NonNull HistoryFwBean o) {
        // Returns 1 when this version counts as newer than o's under FirmwareUtils.isNewerVersion,
        // -1 when o's counts as newer than this one, otherwise 0.
        if (FirmwareUtils.isNewerVersion(version, o.version, false)) return 1;
        // Returns 0 when neither side counts as newer, for example for two equal version strings.
        // Because a newer version gives 1, an ascending sort puts the oldest release first.
        return FirmwareUtils.isNewerVersion(o.version, version, false) ? -1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.urla);
        dest.writeString(this.urlb);
        dest.writeString(this.tag);
        dest.writeString(this.urlc);
        // devIc goes last, matching the final readInt in the Parcel constructor.
        dest.writeInt(this.devIc);
    }

    public static final Parcelable.Creator<HistoryFwBean> CREATOR = new Parcelable.Creator<HistoryFwBean>() {
        @Override
        public HistoryFwBean createFromParcel(Parcel source) {
            return new HistoryFwBean(source);
        }

        @Override
        public HistoryFwBean[] newArray(int size) {
            return new HistoryFwBean[size];
        }
    };
}
