/*
 * Holds one scheme's result as a title, mapping data text, macro data text and a full-match flag,
 * and implements Android's Parcelable so it can travel between components inside a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: the three
 * strings, then one byte for the flag. CREATOR is how the framework rebuilds instances on the
 * receiving side.
 */
package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ExchangeDataResultBean implements Parcelable {

    private String title;//方案名称

    private String mapData;//映射数据

    private String macroData;//宏数据

    /**
     * Sent as a single byte, 1 for true and 0 for false; on reading, any nonzero byte counts as
     * true.
     */
    private boolean completeMatch;//是否完美匹配

    public ExchangeDataResultBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMapData() {
        return mapData;
    }

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public String getMacroData() {
        return macroData;
    }

    public void setMacroData(String macroData) {
        this.macroData = macroData;
    }

    public boolean isCompleteMatch() {
        return completeMatch;
    }

    public void setCompleteMatch(boolean completeMatch) {
        this.completeMatch = completeMatch;
    }

    @Override
    public String toString() {
        return "ExchangeDataResultBean{" +
                "title='" + title + '\'' +
                ", mapData='" + mapData + '\'' +
                ", macroData='" + macroData + '\'' +
                ", completeMatch=" + completeMatch +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly; a new field has to go at the
        // same position in both, or every later read picks up the wrong value.
        dest.writeString(this.title);
        dest.writeString(this.mapData);
        dest.writeString(this.macroData);
        dest.writeByte(this.completeMatch ? (byte) 1 : (byte) 0);
    }

    protected ExchangeDataResultBean(Parcel in) {
        this.title = in.readString();
        this.mapData = in.readString();
        this.macroData = in.readString();
        this.completeMatch = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild beans; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<ExchangeDataResultBean> CREATOR = new Creator<ExchangeDataResultBean>() {
        @Override
        public ExchangeDataResultBean createFromParcel(Parcel source) {
            return new ExchangeDataResultBean(source);
        }

        @Override
        public ExchangeDataResultBean[] newArray(int size) {
            return new ExchangeDataResultBean[size];
        }
    };
}
