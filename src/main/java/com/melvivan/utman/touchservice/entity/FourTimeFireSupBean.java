/*
 * Parcelable settings for one gun: a name and description, an id, a selected flag, a general rate,
 * per-axis rates and two lists of sections for the vertical and horizontal axes. Each section
 * holds stand, squat and down times plus a total. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. No rate is applied inside this class; SupSection
 * scales its times by a rate that the caller passes in.
 */
package com.melvivan.utman.touchservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FourTimeFireSupBean implements Parcelable {

    /**
     * All three rates default to 1, and none is used by the methods here.
     */
    public float rate = 1;//倍率

    private ArrayList<SupSection> supSectionsVer = new ArrayList<>();
    public float rateVer = 1;//垂直方向倍率

    private ArrayList<SupSection> supSectionsHor = new ArrayList<>();
    public float rateHor = 1;//水平方向倍率

    public String gunName;//枪名
    public String desc;//枪描述
    public boolean isSelected = false;//当前是否被选中
    public long id;

    public FourTimeFireSupBean() {
    }

    /**
     * Reads rate, name, description, flag byte, id, vertical rate, horizontal rate, then the
     * vertical and horizontal lists. This mirrors writeToParcel, and swapping any pair shifts
     * every later field. A list written as null comes back null.
     */
    protected FourTimeFireSupBean(Parcel in) {
        rate = in.readFloat();
        gunName = in.readString();
        desc = in.readString();
        isSelected = in.readByte() != 0;
        id = in.readLong();
        rateVer = in.readFloat();
        rateHor = in.readFloat();
        supSectionsVer = in.createTypedArrayList(SupSection.CREATOR);
        supSectionsHor = in.createTypedArrayList(SupSection.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rate);
        dest.writeString(gunName);
        dest.writeString(desc);
        // The flag goes out as one byte, and any non-zero byte reads back as true.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeLong(id);
        dest.writeFloat(rateVer);
        dest.writeFloat(rateHor);
        dest.writeTypedList(supSectionsVer);
        dest.writeTypedList(supSectionsHor);
    }


    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so the flags are 0.
        return 0;
    }


    /**
     * One time slice of stand, squat and down times plus a total time. All are ints, and no unit
     * is fixed in this class.
     */
    public static class SupSection implements Parcelable {
        private int stand;//站立时间
        private int squat;//下蹲时间
        private int down;//匍匐时间
        private int time;//总时间

        public SupSection() {
        }


        /**
         * Truncates toward zero: a stand of 45 at rate 1.5 is 67.5 and returns 67.
         */
        public int getCalStand(float rate) {
            return (int) (stand * rate);
        }

        public int getCalSquat(float rate) {
            return (int) (squat * rate);
        }

        public int getCalDown(float rate) {
            return (int) (down * rate);
        }


        public int getStand() {
            return stand;
        }

        public void setStand(int stand) {
            this.stand = stand;
        }

        public int getSquat() {
            return squat;
        }

        public void setSquat(int squat) {
            this.squat = squat;
        }

        public int getDown() {
            return down;
        }

        public void setDown(int down) {
            this.down = down;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        /**
         * Reads the four ints in the same order writeToParcel writes them.
         */
        protected SupSection(Parcel in) {
            stand = in.readInt();
            squat = in.readInt();
            down = in.readInt();
            time = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(stand);
            dest.writeInt(squat);
            dest.writeInt(down);
            dest.writeInt(time);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createTypedArrayList in the outer constructor uses this creator to rebuild each section.
         */
        public static final Creator<SupSection> CREATOR = new Creator<SupSection>() {
            @Override
            public SupSection createFromParcel(Parcel in) {
                return new SupSection(in);
            }

            @Override
            public SupSection[] newArray(int size) {
                return new SupSection[size];
            }
        };
    }

    /**
     * Returns the live list, so changes made by a caller alter this bean.
     */
    public ArrayList<SupSection> getSupSectionsVer() {
        return supSectionsVer;
    }

    public void setSupSectionsVer(ArrayList<SupSection> supSectionsVer) {
        this.supSectionsVer = supSectionsVer;
    }

    public ArrayList<SupSection> getSupSectionsHor() {
        return supSectionsHor;
    }

    public void setSupSectionsHor(ArrayList<SupSection> supSectionsHor) {
        this.supSectionsHor = supSectionsHor;
    }


    /**
     * Parcel looks for a public static field with this exact name to rebuild instances.
     */
    public static final Creator<FourTimeFireSupBean> CREATOR = new Creator<FourTimeFireSupBean>() {
        @Override
        public FourTimeFireSupBean createFromParcel(Parcel in) {
            return new FourTimeFireSupBean(in);
        }

        @Override
        public FourTimeFireSupBean[] newArray(int size) {
            return new FourTimeFireSupBean[size];
        }
    };
}
