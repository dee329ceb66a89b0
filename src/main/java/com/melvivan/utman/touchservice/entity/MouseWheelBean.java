/*
 * Describes a mouse wheel binding as a flat set of ints plus a description, with no screen
 * scaling. It can be passed through an Android Parcel and copied field by field through clone.
 * writeToParcel, the Parcel constructor, clone and toString each list all ten fields by hand, so a
 * new field must be added to each of them, keeping the write and read order identical.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MouseWheelBean implements Parcelable {
    /**
     * The TYPE_ constants name values of type; a bean from the no-argument constructor has type 0,
     * which is TYPE_CLICK.
     */
    public static final int TYPE_CLICK = 0;
    public static final int TYPE_SCROLL = 1;
    public static final int TYPE_SCROLL_NEAR_MOUSE = 2;

    public static final int DEFALT_WHEEL_SPEED = 20;
    //垂直方向
    public static final int ORIENTATION_VERTICAL = 0;
    //水平方向
    public static final int ORIENTATION_HORIZONTAL = 1;
    /**
     * The ORIENTATION_ constants name values of ori; it starts at 0, the vertical one.
     */
    private int type;
    private int speed;
    private int ori;

    private int upx;
    private int upy;
    private int downx;
    private int downy;
    private int viewKeyCode;
    private int devType;
    private String desc;

    /**
     * Sets only the four point coordinates; type, speed, ori, viewKeyCode and devType stay 0 and
     * desc stays null.
     */
    public MouseWheelBean(int upx, int upy, int downx, int downy) {
        this.upx = upx;
        this.upy = upy;
        this.downx = downx;
        this.downy = downy;
    }

    public MouseWheelBean() {
    }

    public int getViewKeyCode() {
        return viewKeyCode;
    }

    public void setViewKeyCode(int viewKeyCode) {
        this.viewKeyCode = viewKeyCode;
    }

    public int getUpx() {
        return upx;
    }

    public void setUpx(int upx) {
        this.upx = upx;
    }

    public int getUpy() {
        return upy;
    }

    public void setUpy(int upy) {
        this.upy = upy;
    }

    public int getDownx() {
        return downx;
    }

    public void setDownx(int downx) {
        this.downx = downx;
    }

    public int getDowny() {
        return downy;
    }

    public void setDowny(int downy) {
        this.downy = downy;
    }

    @Override
    public String toString() {
        return "MouseWheelBean{" +
                "type=" + type +
                ", speed=" + speed +
                ", ori=" + ori +
                ", upx=" + upx +
                ", upy=" + upy +
                ", downx=" + downx +
                ", downy=" + downy +
                ", viewKeyCode=" + viewKeyCode +
                ", devType=" + devType +
                ", desc='" + desc + '\'' +
                '}';
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public MouseWheelBean clone() {
        // Builds the copy through the four-argument constructor and then assigns the other six
        // fields, so all ten are copied; desc is shared, which needs no deep copy because Strings
        // are immutable. super.clone is not called, so Cloneable is not needed.
        MouseWheelBean mouseWheelBean = new MouseWheelBean(upx, upy, downx, downy);
        mouseWheelBean.devType = devType;
        mouseWheelBean.desc = desc;
        mouseWheelBean.type = type;
        mouseWheelBean.ori = ori;
        mouseWheelBean.speed = speed;
        mouseWheelBean.viewKeyCode = viewKeyCode;
        return mouseWheelBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly, since a Parcel
        // carries values by position and not by name.
        dest.writeInt(this.type);
        dest.writeInt(this.speed);
        dest.writeInt(this.ori);
        dest.writeInt(this.upx);
        dest.writeInt(this.upy);
        dest.writeInt(this.downx);
        dest.writeInt(this.downy);
        dest.writeInt(this.viewKeyCode);
        dest.writeInt(this.devType);
        // writeString accepts a null desc, and readString hands it back as null.
        dest.writeString(this.desc);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected MouseWheelBean(Parcel in) {
        this.type = in.readInt();
        this.speed = in.readInt();
        this.ori = in.readInt();
        this.upx = in.readInt();
        this.upy = in.readInt();
        this.downx = in.readInt();
        this.downy = in.readInt();
        this.viewKeyCode = in.readInt();
        this.devType = in.readInt();
        this.desc = in.readString();
    }

    /**
     * The Android framework looks up this static CREATOR to rebuild instances from a Parcel;
     * newArray supplies typed arrays when a list or array is read.
     */
    public static final Creator<MouseWheelBean> CREATOR = new Creator<MouseWheelBean>() {
        @Override
        public MouseWheelBean createFromParcel(Parcel source) {
            return new MouseWheelBean(source);
        }

        @Override
        public MouseWheelBean[] newArray(int size) {
            return new MouseWheelBean[size];
        }
    };
}
