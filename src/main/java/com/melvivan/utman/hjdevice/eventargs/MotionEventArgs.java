/*
 * Holds one motion sample, a motion id with integer x and y coordinates, as a mutable Parcelable.
 * Being mutable, it can be pooled by MotionEventArgsPool and passed across processes. The parcel
 * constructor reads id, x, y in exactly the order writeToParcel writes them. Changing one side
 * without the other would scramble the coordinates.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionEventArgs implements Parcelable {
    private int mMotionId;
    private int mX;
    private int mY;

    public MotionEventArgs(int motionId, int eventX, int eventY) {
        mMotionId = motionId;
        mX = eventX;
        mY = eventY;
    }

    public void setmMotionId(int motionId) {
        mMotionId = motionId;
    }
    public void setmX(int eventX) {
        mX = eventX;
    }
    public void setmY(int eventY) {
        mY = eventY;
    }

    public int getMotionId() {
        return mMotionId;
    }
    public int getX() {
        return mX;
    }
    public int getY() {
        return mY;
    }

    @Override
    public String toString() {
        // Coordinates are zero-padded to three digits, so id 2 at (7,45) gives "[2](007,045)";
        // values of 1000 or more just print wider.
        return String.format("[%d](%03d,%03d)", mMotionId, mX, mY);
    }
    // ========================Parcelable===========================//
    protected MotionEventArgs(Parcel in) {
        // Must follow the writeToParcel order: id, then x, then y.
        mMotionId = in.readInt();
        mX = in.readInt();
        mY = in.readInt();
    }

    public static final Creator<MotionEventArgs> CREATOR = new Creator<MotionEventArgs>() {
        @Override
        public MotionEventArgs createFromParcel(Parcel in) {
            return new MotionEventArgs(in);
        }

        @Override
        public MotionEventArgs[] newArray(int size) {
            return new MotionEventArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mMotionId);
        parcel.writeInt(mX);
        parcel.writeInt(mY);
    }
}
