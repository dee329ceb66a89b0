/*
 * Carries one key event: a key code and an action flag, where 1 means pressed and 0 means
 * released. It can cross process boundaries as a Parcelable. The setters make instances mutable so
 * KeyEventArgsPool can reuse them. The parcel constructor must read the fields in the same order
 * writeToParcel writes them: action first, then key.
 */
package com.melvivan.utman.hjdevice.eventargs;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyEventArgs implements Parcelable {

    private int mKey = 0;
    private int mAction = 0;
    // 1 按下 0 抬起

    public KeyEventArgs(int key, int action) {
        mKey = key;
        mAction = action;
    }

    public void setmAction(int mAction) {
        this.mAction = mAction;
    }

    public void setmKey(int key) {
        mKey = key;
    }



    public int getKey(){
        return mKey;
    }

    public int getAction(){
        return mAction;
    }

    /**
     * Any action value other than 0 or 1 makes both isDown and isUp return false.
     */
    public boolean isDown(){
        return mAction == 1;
    }

    public boolean isUp(){
        return mAction == 0;
    }

    @Override
    public String toString() {
        String str = "[" + mKey + "]";
        // Any action that is not 1 is labelled UP, so key 5 with action 2 prints "[5]UP".
        str += isDown()?"DOWN":"UP";
        return str;
    }

    // ========================Parcelable===========================//
    protected KeyEventArgs(Parcel in) {
        // The read order must mirror writeToParcel; swapping either side alone would exchange key
        // and action on the receiving end.
        mAction = in.readInt();
        mKey = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAction);
        dest.writeInt(mKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyEventArgs> CREATOR = new Creator<KeyEventArgs>() {
        @Override
        public KeyEventArgs createFromParcel(Parcel in) {
            return new KeyEventArgs(in);
        }

        @Override
        public KeyEventArgs[] newArray(int size) {
            return new KeyEventArgs[size];
        }
    };
}
