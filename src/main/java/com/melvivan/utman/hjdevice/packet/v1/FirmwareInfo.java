/*
 * Parcelable record of an image slot and two checksums. writeToParcel and the Parcel constructor
 * must keep the same three-int order: slot ordinal, checksumA, checksumB.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import android.os.Parcel;
import android.os.Parcelable;

public class FirmwareInfo implements Parcelable {
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERR_TIMEOUT = -1;
    public static final int STATE_ERR_ILLEGAL = -2;

    public enum ImageSlot {
        A, B, ERROR
    }

    public ImageSlot image;
    /**
     * -1 until a checksum is assigned.
     */
    public int checksumA = -1;
    public int checksumB = -1;

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "image=" + image +
                ", checksumA=" + checksumA +
                ", checksumB=" + checksumB +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null slot is written as -1 so it can be restored as null.
        dest.writeInt(this.image == null ? -1 : this.image.ordinal());
        dest.writeInt(this.checksumA);
        dest.writeInt(this.checksumB);
    }

    public FirmwareInfo() {
    }

    protected FirmwareInfo(Parcel in) {
        int tmpImage = in.readInt();
        // An ordinal outside ImageSlot's range makes values()[tmpImage] throw
        // ArrayIndexOutOfBoundsException.
        this.image = tmpImage == -1 ? null : ImageSlot.values()[tmpImage];
        this.checksumA = in.readInt();
        this.checksumB = in.readInt();
    }

    public static final Creator<FirmwareInfo> CREATOR = new Creator<FirmwareInfo>() {
        @Override
        public FirmwareInfo createFromParcel(Parcel source) {
            return new FirmwareInfo(source);
        }

        @Override
        public FirmwareInfo[] newArray(int size) {
            return new FirmwareInfo[size];
        }
    };
}
