/*
 * Holds a firmware version as major v0, minor v1 and a git build number. It can be parsed from a
 * dotted string, compared field by field, and passed through a Parcel. toString writes
 * "v0.v1.v_git", which parse reads back.
 */
package com.melvivan.utman.hjdevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备版本
 */

public class DeviceVersionBean implements Parcelable {
    // 主版本
    private int v0;
    // 次版本
    private int v1;
    //git版本信息
    private int v_git;
    /**
     * img is not written to the Parcel, so a copy read from a Parcel has 1 again.
     */
    private int img = 1;

    public DeviceVersionBean() {
    }

    public DeviceVersionBean(int v0, int v1) {
        // The two-argument constructor masks negative values through setVersion; the
        // three-argument one stores its values unchanged.
        setVersion(v0, v1);
    }

    public DeviceVersionBean(int v0, int v1, int v_git) {
        this.v0 = v0;
        this.v1 = v1;
        this.v_git = v_git;
    }

    /**
     * 解析字符串(例: 1.2.3 or 1.5.3.1)
     *
     * @param string 版本字符串
     */
    public static DeviceVersionBean parse(String string) {
        String[] v = string.split("\\.");
        int v0, v1, git;
        v0 = Integer.valueOf(v[0]);
        v1 = Integer.valueOf(v[1]);
        git = Integer.valueOf(v[2]);
        return new DeviceVersionBean(v0, v1, git);
    }

    public void setVersion(int v0, int v1) {
        // 负数的高位被符号扩展填充为1, 只保留低8位
        if (v0 < 0 || v1 < 0) {
            // Both values are masked if either is negative; for example a byte 0x84 read as -124
            // becomes 132.
            v0 = v0 & 0xff;
            v1 = v1 & 0xff;
        }
        this.v0 = v0;
        this.v1 = v1;
    }

    public int getV_git() {
        return v_git;
    }

    public DeviceVersionBean setV_git(int v_git) {
        this.v_git = v_git;
        return this;
    }

    /**
     * 负数: 比another旧    0:一样新的版本    正数: 比another新
     */
    public int compareTo(DeviceVersionBean another) {
        // Returns the difference of the first field that differs. 8.5.900 against 8.5.884 gives
        // 16, and 8.4.999 against 8.5.0 gives -1.
        if (v0 == another.v0) {
            if (v1 == another.v1) {
                return v_git - another.v_git;
            } else {
                return v1 - another.v1;
            }
        } else {
            return v0 - another.v0;
        }
    }

    public int getV0() {
        return v0;
    }

    public int getV1() {
        return v1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d", v0, v1, v_git);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds v0, v1 then v_git, and the Parcel constructor must read them in this same
        // order.
        dest.writeInt(this.v0);
        dest.writeInt(this.v1);
        dest.writeInt(this.v_git);
    }

    protected DeviceVersionBean(Parcel in) {
        this.v0 = in.readInt();
        this.v1 = in.readInt();
        this.v_git = in.readInt();
    }

    public static final Parcelable.Creator<DeviceVersionBean> CREATOR = new Parcelable.Creator<DeviceVersionBean>() {
        @Override
        public DeviceVersionBean createFromParcel(Parcel source) {
            return new DeviceVersionBean(source);
        }

        @Override
        public DeviceVersionBean[] newArray(int size) {
            return new DeviceVersionBean[size];
        }
    };

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
