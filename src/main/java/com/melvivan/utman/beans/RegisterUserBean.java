package com.melvivan.utman.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The signed-in user as the account server returns it: {"user": {"name"}, "tokenInfo":
 * {"accessToken"}}. toString gives that JSON, which is how it is stored and parcelled.
 */
public class RegisterUserBean implements Parcelable {
    private UserBean user;
    private TokenInfoBean tokenInfo;

    public UserBean getUser() {
        return user;
    }

    public TokenInfoBean getTokenInfo() {
        return tokenInfo;
    }

    public static class UserBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class TokenInfoBean {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toString());
    }

    public static final Creator<RegisterUserBean> CREATOR = new Creator<RegisterUserBean>() {
        @Override
        public RegisterUserBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), RegisterUserBean.class);
        }

        @Override
        public RegisterUserBean[] newArray(int size) {
            return new RegisterUserBean[size];
        }
    };
}
